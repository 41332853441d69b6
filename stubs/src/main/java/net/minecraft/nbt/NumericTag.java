// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final Number value;
    public NumericTag(Number value) {
        if (!(value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double))
            throw new IllegalArgumentException("Unsupported number " + value.getClass());
        this.value = value;
    }
    public static NumericTag valueOf(boolean b) { return new NumericTag((byte) (b ? 1 : 0)); }
    public Number getAsNumber() { return value; }
    public byte getAsByte() { return value.byteValue(); }
    /**
     * Floats and doubles truncate toward zero here (-1.5 gives -1); Minecraft's float and double
     * tags floor (-1.5 gives -2).
     */
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }
    public byte getId() {
        return value instanceof Byte ? TAG_BYTE : value instanceof Short ? TAG_SHORT : value instanceof Integer ? TAG_INT
                : value instanceof Long ? TAG_LONG : value instanceof Float ? TAG_FLOAT : TAG_DOUBLE;
    }
    public Tag copy() { return this; }
    public boolean equals(Object o) { return o instanceof NumericTag t && t.value.equals(value); }
    public int hashCode() { return value.hashCode(); }
    public String toString() {
        return switch (getId()) { case TAG_BYTE -> value + "b"; case TAG_SHORT -> value + "s"; case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f"; case TAG_DOUBLE -> value + "d"; default -> value.toString(); };
    }
}
