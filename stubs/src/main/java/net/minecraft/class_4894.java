// Stand-in for Minecraft's ForgingScreen.
package net.minecraft;

public abstract class class_4894<T> extends class_465<T> {
    /**
     * The texture is dropped here.
     */
    protected class_4894(T handler, class_1661 inventory, class_2561 title, class_2960 texture) {
        super(handler, inventory, title);
    }
}
