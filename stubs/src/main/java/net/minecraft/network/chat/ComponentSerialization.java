// Stand-in for Minecraft's ComponentSerialization: the Codec and StreamCodec of chat components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    // {"text": s} or {"translate": key, "with": [args]}, plus "styles": [names] and "extra": [siblings].
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component c) {
            MutableComponent m = (MutableComponent) c;
            Map<String, T> map = new LinkedHashMap<>();
            if (m.key == null) map.put("text", ops.createString(m.text));
            else {
                map.put("translate", ops.createString(m.key));
                List<T> with = new ArrayList<>();
                // Non-component args become strings; Minecraft keeps numbers and booleans as
                // primitives.
                for (Object a : m.args) with.add(a instanceof Component ac ? encodeStart(ops, ac).getOrThrow() : ops.createString(String.valueOf(a)));
                if (!with.isEmpty()) map.put("with", ops.createList(with));
            }
            // Formats are saved as a styles list of enum names; Minecraft writes style fields such
            // as color and bold instead.
            if (!m.styles.isEmpty()) map.put("styles", ops.createList(m.styles.stream().map(f -> ops.createString(f.name())).toList()));
            List<T> extra = new ArrayList<>();
            for (Component s : m.siblings) extra.add(encodeStart(ops, s).getOrThrow());
            if (!extra.isEmpty()) map.put("extra", ops.createList(extra));
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                // A bare string or list fails here, while Minecraft's codec reads a plain string
                // as literal text.
                Map<String, T> map = ops.getMap(input).getOrThrow();
                MutableComponent m;
                if (map.containsKey("text")) m = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
                else if (map.containsKey("translate")) {
                    List<Object> args = new ArrayList<>();
                    if (map.containsKey("with")) for (T a : ops.getList(map.get("with")).getOrThrow()) {
                        DataResult<String> s = ops.getStringValue(a);
                        args.add(s.isSuccess() ? s.getOrThrow() : parse(ops, a).getOrThrow());
                    }
                    m = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), args.toArray());
                } else return DataResult.error(() -> "Neither text nor translate in " + input);
                if (map.containsKey("styles")) for (T s : ops.getList(map.get("styles")).getOrThrow())
                    m.withStyle(ChatFormatting.valueOf(ops.getStringValue(s).getOrThrow()));
                if (map.containsKey("extra")) for (T s : ops.getList(map.get("extra")).getOrThrow()) m.append(parse(ops, s).getOrThrow());
                return DataResult.success(m);
            } catch (IllegalStateException | IllegalArgumentException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private ComponentSerialization() {}
}
