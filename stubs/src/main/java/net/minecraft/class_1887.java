// Stand-in for Minecraft's Enchantment: an id, named with its level.
package net.minecraft;

public class class_1887 {
    private final String id;

    class_1887(String id) {
        this.id = id;
    }

    /**
     * Always appends the level as digits; Minecraft uses roman numerals and omits the level for
     * single-level enchantments.
     */
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        return class_2561.method_43470(new class_1792(enchantment.comp_349().id).name() + " " + level);
    }
}
