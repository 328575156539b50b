// Stand-in for owo-lib's TextBoxComponent: typed text reaches the onChanged listeners.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Sizing;
import io.wispforest.owo.util.EventSource;
import net.minecraft.class_342;

public class TextBoxComponent extends class_342 {
    public String text = "";
    private final EventSource<OnChanged> onChanged = new EventSource<>();

    public TextBoxComponent(Sizing horizontal) {
        super(horizontal);
    }

    public EventSource<OnChanged> onChanged() {
        return onChanged;
    }

    public void text(String text) {
        // No length limit applies; the game's text field truncates past its maximum.
        this.text = text;
        onChanged.listeners.forEach(listener -> listener.onChanged(text));
    }

    public interface OnChanged {
        void onChanged(String value);
    }
}
