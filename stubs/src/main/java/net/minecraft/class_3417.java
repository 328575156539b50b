// Stand-in for Minecraft's SoundEvents (the sounds the mod names; sounds are not played here).
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14709 = new class_3414();
    public static final class_3414 field_14627 = new class_3414();
    public static final class_6880<class_3414> field_15015 = new class_6880<>(new class_3414());
}
