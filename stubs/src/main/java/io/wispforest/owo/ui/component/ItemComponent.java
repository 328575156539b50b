// Stand-in for owo-lib's ItemComponent.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Component;
import io.wispforest.owo.ui.core.Sizing;
import net.minecraft.class_1799;

public class ItemComponent extends Component {
    public final class_1799 stack;

    public ItemComponent(class_1799 stack) {
        super(Sizing.fixed(16), Sizing.fixed(16));
        this.stack = stack;
    }

    public ItemComponent showOverlay(boolean show) {
        // Ignores the flag; owo toggles the item's overlay with it.
        return this;
    }
}
