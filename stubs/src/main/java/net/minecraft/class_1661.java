// Stand-in for Minecraft's PlayerInventory: the 36 main slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));

    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) return i;
        }
        return -1;
    }

    /**
     * The whole stack goes into the first empty slot here, while Minecraft's insertStack also
     * merges into matching stacks.
     */
    public boolean method_7394(class_1799 stack) {
        int slot = method_7376();
        if (slot == -1) return false;
        field_7547.set(slot, stack);
        return true;
    }
}
