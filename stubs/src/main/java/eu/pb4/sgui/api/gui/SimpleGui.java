// Stand-in for sgui's SimpleGui: a server-drawn chest GUI, held open per player by the host.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElement;
import host.Console;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class SimpleGui {
    protected final class_3222 player;
    public final GuiElement[] slots;
    public class_2561 title = class_2561.method_43470("");

    public SimpleGui(class_3917 type, class_3222 player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.slots = new GuiElement[type.slots];
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public void setSlot(int index, GuiElement element) {
        slots[index] = element;
    }

    /**
     * Always succeeds, only recording the GUI; sgui opens a real screen for the player.
     */
    public boolean open() {
        Console.guis.put(player.method_5667(), this);
        return true;
    }

    public void close() {
        Console.guis.remove(player.method_5667(), this);
    }
}
