// Stand-in for owo-lib's ButtonComponent: press listeners and a renderer.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.OwoUIDrawContext;
import io.wispforest.owo.ui.core.Sizing;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_2561;
import net.minecraft.class_339;

public class ButtonComponent extends class_339 {
    public final List<Consumer<ButtonComponent>> onPress = new ArrayList<>();
    /**
     * Null until set, where owo starts with a default vanilla-style renderer.
     */
    public Renderer renderer;

    public ButtonComponent(class_2561 message) {
        super(message, Sizing.fixed(message.getString().length() * 6 + 8), Sizing.fixed(20));
    }

    public ButtonComponent onPress(Consumer<ButtonComponent> listener) {
        onPress.add(listener);
        return this;
    }

    public ButtonComponent renderer(Renderer renderer) {
        this.renderer = renderer;
        return this;
    }

    public interface Renderer {
        void draw(OwoUIDrawContext context, ButtonComponent button, float delta);
    }
}
