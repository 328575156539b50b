// Stand-in for Minecraft's Screen.
package net.minecraft;

public abstract class class_437 {
    /**
     * The size is fixed here, while Minecraft sets it from the window when the screen opens.
     */
    protected int field_22789 = 427;
    protected int field_22790 = 240;
    protected class_327 field_22793;
    private final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    protected void method_25426() {
    }
}
