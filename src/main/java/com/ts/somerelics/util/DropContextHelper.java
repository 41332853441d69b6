package com.ts.somerelics.util;

public final class DropContextHelper {

    private DropContextHelper() {}

    // Per-thread flag marking whether the current drop is an intended one.
    private static final ThreadLocal<Boolean> INTENDED_DROP = ThreadLocal.withInitial(() -> false);

    /**
     * The value stays on this thread until set back to false, affecting later drops.
     */
    public static void setIntendedDrop(boolean intended) {
        INTENDED_DROP.set(intended);
    }

    public static boolean isIntendedDrop() {
        // Threads that never set the flag read false.
        return INTENDED_DROP.get();
    }
}
