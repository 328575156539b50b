// Stand-in for Minecraft's ItemEnchantmentsComponent.
package net.minecraft;

import java.util.Map;
import java.util.Set;

/**
 * Enchantment levels sit in a plain Map, unlike Minecraft's fastutil map.
 */
public record class_9304(Map<class_6880<class_1887>, Integer> levels) {
    public int method_57541() {
        return levels.size();
    }

    public Set<Map.Entry<class_6880<class_1887>, Integer>> method_57539() {
        return levels.entrySet();
    }
}
