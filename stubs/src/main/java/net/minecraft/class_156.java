// Stand-in for Minecraft's utilities (class_156): only the monotonic clock.
package net.minecraft;

public final class class_156 {
    private class_156() {}

    /** Monotonic time in milliseconds. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
