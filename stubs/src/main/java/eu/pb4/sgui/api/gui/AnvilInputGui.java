// Stand-in for sgui's AnvilInputGui: an anvil whose rename field the console types into.
package eu.pb4.sgui.api.gui;

import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class AnvilInputGui extends SimpleGui {
    public String input = "";

    public AnvilInputGui(class_3222 player, boolean includePlayerInventorySlots) {
        // includePlayerInventorySlots ignored, unlike sgui.
        super(class_3917.field_17335, player, false);
    }

    public String getInput() {
        return input;
    }
}
