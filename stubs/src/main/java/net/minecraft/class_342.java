// Stand-in for Minecraft's TextFieldWidget.
package net.minecraft;

import io.wispforest.owo.ui.core.Sizing;

public class class_342 extends class_339 {
    protected class_342(Sizing horizontal) {
        super(class_2561.method_43470(""), horizontal, Sizing.fixed(20));
    }

    /**
     * The placeholder and the maximum length are ignored here.
     */
    public void method_47404(class_2561 placeholder) {
    }

    public void method_1880(int maxLength) {
    }
}
