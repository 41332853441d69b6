// Stand-in for Minecraft's NbtOps: the DynamicOps that turns codec values into NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private NbtOps() {}

    /**
     * Keeps the Number's own boxed type, checked by NumericTag; Minecraft's NbtOps.createNumeric
     * makes a double tag.
     */
    public Tag createNumeric(Number n) { return new NumericTag(n); }
    public Tag createBoolean(boolean b) { return NumericTag.valueOf(b); }
    public Tag createString(String s) { return new StringTag(s); }
    public Tag createList(List<Tag> list) {
        ListTag t = new ListTag();
        t.addAll(list);
        return t;
    }
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag t = new CompoundTag();
        map.forEach(t::put);
        return t;
    }
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag l ? DataResult.success(List.copyOf(l)) : DataResult.error(() -> "Not a list: " + input);
    }
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }

    // Rebuilds an NBT tree in another format and back; NBT to NBT is a plain copy.
    @SuppressWarnings("unchecked")
    public static <T> T convertTo(DynamicOps<T> ops, Tag t) {
        if (ops instanceof NbtOps) return (T) t.copy();
        if (t instanceof NumericTag n) return ops.createNumeric(n.getAsNumber());
        if (t instanceof StringTag s) return ops.createString(s.value());
        if (t instanceof IntArrayTag a) return ops.createList(java.util.Arrays.stream(a.getAsIntArray()).mapToObj(i -> ops.createNumeric(i)).toList());
        if (t instanceof ListTag l) return ops.createList(l.stream().map(e -> convertTo(ops, e)).toList());
        Map<String, T> m = new LinkedHashMap<>();
        CompoundTag c = (CompoundTag) t;
        for (String k : c.getAllKeys()) m.put(k, convertTo(ops, c.get(k)));
        return ops.createMap(m);
    }

    public static <T> Tag convertFrom(DynamicOps<T> ops, T input) {
        if (ops instanceof NbtOps) return ((Tag) input).copy();
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            CompoundTag c = new CompoundTag();
            map.getOrThrow().forEach((k, v) -> c.put(k, convertFrom(ops, v)));
            return c;
        }
        DataResult<List<T>> list = ops.getList(input);
        // A list of ints stays a ListTag here; Minecraft's NbtOps makes an int array tag, so a
        // UUID sent through another format and back no longer passes hasUUID.
        if (list.isSuccess()) return INSTANCE.createList(list.getOrThrow().stream().map(e -> convertFrom(ops, e)).toList());
        DataResult<Number> n = ops.getNumberValue(input);
        return n.isSuccess() ? new NumericTag(n.getOrThrow()) : new StringTag(ops.getStringValue(input).getOrThrow());
    }
}
