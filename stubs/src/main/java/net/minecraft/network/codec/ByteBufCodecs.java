// Stand-in for Minecraft's ByteBufCodecs: the basic StreamCodecs (var-ints, strings, lists, maps, NBT-backed codecs).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarLong, b -> (int) readVarLong(b, 5));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, b -> readVarLong(b, 10));
    /**
     * No length limit is checked when writing or reading, unlike Minecraft's STRING_UTF8, which
     * rejects strings longer than 32767 characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarLong(b, bytes.length);
        b.writeBytes(bytes);
    }, b -> {
        byte[] bytes = new byte[(int) readVarLong(b, 5)];
        b.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTag, ByteBufCodecs::readTag);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> (CompoundTag) t, t -> t);

    // Integers are written in the var-int way: 7 bits a byte, low bits first, negative ints take 5 bytes.
    private static void writeVarLong(ByteBuf b, Number n) {
        long v = n instanceof Integer i ? i & 0xFFFFFFFFL : n.longValue();
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf b, int maxBytes) {
        long v = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("VarInt too big");
            byte x = b.readByte();
            v |= (long) (x & 0x7F) << (7 * i);
            if ((x & 0x80) == 0) return v;
        }
    }

    /**
     * The tag layout belongs to this stub alone. Int arrays, lists and compounds carry var-int
     * counts, every list element has its own id, and no end byte follows a compound, which is not
     * the NBT format Minecraft writes. Any tag kind other than numbers, strings, int arrays, lists
     * and compounds throws.
     */
    private static void writeTag(ByteBuf b, Tag t) {
        b.writeByte(t.getId());
        if (t instanceof NumericTag n) {
            switch (t.getId()) {
                case Tag.TAG_BYTE -> b.writeByte(n.getAsByte());
                case Tag.TAG_SHORT -> b.writeShort(n.getAsInt());
                case Tag.TAG_INT -> b.writeInt(n.getAsInt());
                case Tag.TAG_LONG -> b.writeLong(n.getAsLong());
                case Tag.TAG_FLOAT -> b.writeFloat(n.getAsFloat());
                default -> b.writeDouble(n.getAsDouble());
            }
        } else if (t instanceof StringTag s) STRING_UTF8.encode(b, s.value());
        else if (t instanceof IntArrayTag a) {
            writeVarLong(b, a.getAsIntArray().length);
            for (int i : a.getAsIntArray()) b.writeInt(i);
        } else if (t instanceof ListTag l) {
            writeVarLong(b, l.size());
            for (Tag e : l) writeTag(b, e);
        } else if (t instanceof CompoundTag c) {
            writeVarLong(b, c.size());
            for (String k : c.getAllKeys()) {
                STRING_UTF8.encode(b, k);
                writeTag(b, c.get(k));
            }
        } else throw new IllegalArgumentException("Unknown tag " + t);
    }

    private static Tag readTag(ByteBuf b) {
        byte id = b.readByte();
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(b.readByte());
            case Tag.TAG_SHORT: return new NumericTag(b.readShort());
            case Tag.TAG_INT: return new NumericTag(b.readInt());
            case Tag.TAG_LONG: return new NumericTag(b.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(b.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(b.readDouble());
            case Tag.TAG_STRING: return new StringTag(STRING_UTF8.decode(b));
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[(int) readVarLong(b, 5)];
                for (int i = 0; i < a.length; i++) a[i] = b.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                ListTag l = new ListTag();
                for (long n = readVarLong(b, 5); n > 0; n--) l.add(readTag(b));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (long n = readVarLong(b, 5); n > 0; n--) c.put(STRING_UTF8.decode(b), readTag(b));
                return c;
            }
            default: throw new IllegalStateException("Unknown tag id " + id);
        }
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return c -> StreamCodec.of((b, list) -> {
            writeVarLong(b, list.size());
            for (V v : list) c.encode(b, v);
        }, b -> {
            int n = (int) readVarLong(b, 5);
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(c.decode(b));
            return out;
        });
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((b, m) -> {
            writeVarLong(b, m.size());
            m.forEach((k, v) -> { keyCodec.encode(b, k); valueCodec.encode(b, v); });
        }, b -> {
            int n = (int) readVarLong(b, 5);
            M m = factory.apply(n);
            for (int i = 0; i < n; i++) {
                K k = keyCodec.decode(b);
                m.put(k, valueCodec.decode(b));
            }
            return m;
        });
    }

    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) {
        return TAG.map(t -> codec.parse(NbtOps.INSTANCE, t).getOrThrow(), v -> codec.encodeStart(NbtOps.INSTANCE, v).getOrThrow());
    }

    /**
     * Registries are ignored here: the plain NbtOps path of fromCodecTrusted is reused, while
     * Minecraft parses with registry-aware ops taken from the buffer.
     */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        StreamCodec<ByteBuf, T> c = fromCodecTrusted(codec);
        return StreamCodec.of(c::encode, c::decode);
    }
}
