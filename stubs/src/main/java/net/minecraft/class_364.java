// Stand-in for Minecraft's input element (class_364).
package net.minecraft;

public interface class_364 {
}
