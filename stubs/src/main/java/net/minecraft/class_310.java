// Stand-in for Minecraft's client (class_310), for building and trying the mod here: it only
// holds the current overlay and screen.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    private class_4071 overlay;
    private class_437 screen;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public void method_18502(class_4071 overlay) {
        this.overlay = overlay;
    }

    /**
     * Only stores it; the game also initializes the screen.
     */
    public void method_1507(class_437 screen) {
        this.screen = screen;
    }

    /** The screen last set. Stand-in only, for the example: the mod does not call it. */
    public class_437 currentScreen() {
        return screen;
    }
}
