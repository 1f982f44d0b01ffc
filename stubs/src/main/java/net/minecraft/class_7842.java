// Stand-in for Minecraft's text label (class_7842); nothing is drawn.
package net.minecraft;

public class class_7842 implements class_4068 {
    public class_7842(int x, int y, int width, int height, class_2561 text, class_327 textRenderer) {
    }
}
