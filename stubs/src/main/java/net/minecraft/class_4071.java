// Stand-in for Minecraft's overlay base class (class_4071).
package net.minecraft;

public abstract class class_4071 {
}
