// Stand-in for owo-lib's Components.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Sizing;
import java.util.function.Consumer;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public class Components {
    public static LabelComponent label(class_2561 text) {
        return new LabelComponent(text);
    }

    public static ButtonComponent button(class_2561 message, Consumer<ButtonComponent> onPress) {
        return new ButtonComponent(message).onPress(onPress);
    }

    public static TextBoxComponent textBox(Sizing horizontal) {
        return new TextBoxComponent(horizontal);
    }

    public static ItemComponent item(class_1799 stack) {
        return new ItemComponent(stack);
    }
}
