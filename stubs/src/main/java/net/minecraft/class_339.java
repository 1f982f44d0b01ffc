// Stand-in for Minecraft's clickable widget (class_339).
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    /** Whether the widget can be pressed. */
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(class_2561 message) {
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }
}
