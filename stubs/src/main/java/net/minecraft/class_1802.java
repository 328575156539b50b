// Stand-in for Minecraft's Items (the constants the mod names).
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8157 = new class_1792("minecraft:black_stained_glass_pane");
    public static final class_1792 field_8879 = new class_1792("minecraft:red_stained_glass_pane");
    public static final class_1792 field_8695 = new class_1792("minecraft:gold_ingot");
    public static final class_1792 field_8626 = new class_1792("minecraft:red_wool");
    public static final class_1792 field_8733 = new class_1792("minecraft:emerald_block");
    public static final class_1792 field_8797 = new class_1792("minecraft:gray_dye");
    public static final class_1792 field_8397 = new class_1792("minecraft:gold_nugget");
    public static final class_1792 field_8713 = new class_1792("minecraft:coal");
    public static final class_1792 field_8448 = new class_1792("minecraft:name_tag");
    public static final class_1792 field_8236 = new class_1792("minecraft:arrow");
    public static final class_1792 field_8594 = new class_1792("minecraft:barrier");
}
