// Stand-in for Minecraft's text formats (class_124): only the one that the mod uses.
package net.minecraft;

public enum class_124 {
    /** Gray. */
    field_1080
}
