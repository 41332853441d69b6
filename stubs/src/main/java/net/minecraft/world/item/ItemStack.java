// Stand-in for Minecraft's ItemStack: an item, a count and data components (starting from the item's defaults).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    static { Items.bootstrap(); }
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components())); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) { this.item = item; this.count = count; this.components = components; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isIn(tag, getItem()); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    /**
     * Reads the item's default here, so a changed max-stack-size component goes unseen, while
     * Minecraft reads the component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getUseDuration(net.minecraft.world.entity.LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components)); }
    public ItemStack copyWithCount(int n) { ItemStack s = copy(); s.setCount(n); return s; }
    public ItemStack copyAndClear() { ItemStack s = copy(); setCount(0); return s; }
    public ItemStack split(int n) { int k = Math.min(n, getCount()); ItemStack s = copyWithCount(k); shrink(k); return s; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T def) { T v = get(type); return v != null ? v : def; }
    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T def) { return getOrDefault(type.get(), def); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public boolean has(Supplier<? extends DataComponentType<?>> type) { return has(type.get()); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return this == EMPTY ? null : (T) (value == null ? components.remove(type) : components.put(type, value)); }
    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) { return set(type.get(), value); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) { return remove(type.get()); }

    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) { return !isEmpty() && getItem().canPerformAction(this, ability); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
    public String toString() { return getCount() + " " + getItem(); }

    private Map<DataComponentType<?>, Object> changed() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        components.forEach((k, v) -> { if (!Objects.equals(v, item.components().get(k))) out.put(k, v); });
        return out;
    }
    private List<DataComponentType<?>> removed() { return item.components().keySet().stream().filter(k -> !components.containsKey(k)).toList(); }
    private static String idOf(DataComponentType<?> t) { return BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t).toString(); }
    private static DataComponentType<?> typeOf(String id) { return BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id)); }

    public static final Codec<ItemStack> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack s) {
            Map<String, T> m = new LinkedHashMap<>(), comps = new LinkedHashMap<>();
            m.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
            // Empty stacks are encoded too, as air with count 0, while Minecraft's CODEC refuses
            // empty stacks and counts outside 1 to 99.
            m.put("count", ops.createNumeric(s.getCount()));
            if (!s.isEmpty()) {
                for (Map.Entry<DataComponentType<?>, Object> e : s.changed().entrySet()) {
                    if (e.getKey().codec() == null) continue;
                    DataResult<T> r = encode(ops, e.getKey(), e.getValue());
                    if (r.isError()) return r;
                    comps.put(idOf(e.getKey()), r.getOrThrow());
                }
                for (DataComponentType<?> t : s.removed()) comps.put("!" + idOf(t), ops.createMap(Map.of()));
            }
            if (!comps.isEmpty()) m.put("components", ops.createMap(comps));
            return DataResult.success(ops.createMap(m));
        }
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                Item item = m.containsKey("id") ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(ops.getStringValue(m.get("id")).getOrThrow())) : null;
                if (item == null) return DataResult.error(() -> "Unknown item in " + m.keySet());
                int count = m.containsKey("count") ? ops.getNumberValue(m.get("count")).getOrThrow().intValue() : 1;
                ItemStack s = new ItemStack(item, count);
                if (m.containsKey("components")) for (Map.Entry<String, T> e : ops.getMap(m.get("components")).getOrThrow().entrySet()) {
                    boolean rm = e.getKey().startsWith("!");
                    DataComponentType<?> t = typeOf(rm ? e.getKey().substring(1) : e.getKey());
                    if (t == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                    if (rm) s.components.remove(t);
                    else if (t.codec() != null) {
                        DataResult<?> r = t.codec().parse(ops, e.getValue());
                        if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                        s.components.put(t, r.getOrThrow());
                    }
                }
                // Air or a zero count comes back as EMPTY here, while Minecraft's CODEC reports
                // these as errors.
                return DataResult.success(s.isEmpty() ? EMPTY : s);
            });
        }
    };
    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encode(DynamicOps<T> ops, DataComponentType<V> type, Object v) { return type.codec().encodeStart(ops, (V) v); }

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, s) -> {
        buf.writeVarInt(s.getCount());
        // An empty stack is written as a count alone, which Minecraft allows only in
        // OPTIONAL_STREAM_CODEC, while its STREAM_CODEC rejects it.
        if (s.isEmpty()) return;
        // Item and component ids are sent as strings here, while Minecraft sends numeric registry
        // ids.
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        Map<DataComponentType<?>, Object> ch = new LinkedHashMap<>(s.changed());
        ch.keySet().removeIf(t -> t.streamCodec() == null);
        buf.writeVarInt(ch.size());
        ch.forEach((t, v) -> { buf.writeUtf(idOf(t)); write(buf, t, v); });
        List<DataComponentType<?>> rm = s.removed();
        buf.writeVarInt(rm.size());
        rm.forEach(t -> buf.writeUtf(idOf(t)));
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        for (int i = buf.readVarInt(); i > 0; i--) {
            DataComponentType<?> t = typeOf(buf.readUtf());
            s.components.put(t, t.streamCodec().decode(buf));
        }
        for (int i = buf.readVarInt(); i > 0; i--) s.components.remove(typeOf(buf.readUtf()));
        return s;
    });
    @SuppressWarnings("unchecked")
    private static <V> void write(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object v) { type.streamCodec().encode(buf, (V) v); }
}
