// Stand-in for Minecraft's loading overlay (class_425): the state that the mod's mixin shadows.
// It renders nothing; the example calls the mixin's handlers where the game's render would.
package net.minecraft;

public class class_425 extends class_4071 {
    /** Reload progress, 0 to 1. */
    private float field_17770;
    /** True for a resource reload, false at startup. */
    private final boolean field_18219;
    /** Time in ms when the fade-out began; -1 until then. */
    private long field_17771 = -1L;

    public class_425(boolean reloading) {
        this.field_18219 = reloading;
    }
}
