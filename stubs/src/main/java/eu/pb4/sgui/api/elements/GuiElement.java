// Stand-in for sgui's GuiElement: a slot's item and its click callback.
package eu.pb4.sgui.api.elements;

import net.minecraft.class_1799;

public record GuiElement(class_1799 item, ClickCallback callback) {
    public interface ClickCallback {
        void click(int index, Object clickType, Object action);
    }
}
