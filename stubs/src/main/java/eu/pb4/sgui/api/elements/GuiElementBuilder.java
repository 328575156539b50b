// Stand-in for sgui's GuiElementBuilder: names and lore go onto the item's components.
package eu.pb4.sgui.api.elements;

import com.google.gson.JsonArray;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public class GuiElementBuilder {
    private final class_1799 item;
    private GuiElement.ClickCallback callback;

    public GuiElementBuilder(class_1792 item) {
        this(new class_1799(item, 1));
    }

    private GuiElementBuilder(class_1799 item) {
        this.item = item;
    }

    public static GuiElementBuilder from(class_1799 stack) {
        return new GuiElementBuilder(stack.method_7972());
    }

    public GuiElementBuilder setName(class_2561 name) {
        // Stores only the plain string, dropping styling; sgui keeps the whole text component.
        item.components.addProperty("minecraft:custom_name", name.getString());
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        if (!item.components.has("minecraft:lore")) item.components.add("minecraft:lore", new JsonArray());
        item.components.getAsJsonArray("minecraft:lore").add(line.getString());
        return this;
    }

    public GuiElementBuilder setCallback(GuiElement.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public GuiElement build() {
        return new GuiElement(item, callback);
    }
}
