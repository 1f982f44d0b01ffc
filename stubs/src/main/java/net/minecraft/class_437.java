// Stand-in for Minecraft's screen (class_437): it keeps its widgets and draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Builds the widgets. */
    protected void method_25426() {
    }

    /** Sets the client and size, then builds the widgets afresh. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = new class_327();
        this.field_22789 = width;
        this.field_22790 = height;
        this.children.clear();
        method_25426();
    }

    /** Closes the screen. */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Kept nowhere here; the game adds it to the screen's drawables.
     */
    protected <T extends class_4068> T method_37060(T drawable) {
        return drawable;
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** The widgets added as children. Stand-in only, for the example: the mod does not call it. */
    public List<class_364> children() {
        return Collections.unmodifiableList(children);
    }
}
