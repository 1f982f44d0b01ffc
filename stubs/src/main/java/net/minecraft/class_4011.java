// Stand-in for Minecraft's resource reload (class_4011).
package net.minecraft;

public interface class_4011 {
    /** Whether the reload is complete. */
    boolean method_18787();
}
