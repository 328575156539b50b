// Stand-in for Minecraft's ScreenHandlerType: chest rows (and the anvil's three slots).
package net.minecraft;

public class class_3917 {
    public static final class_3917 field_18666 = new class_3917(36);
    public static final class_3917 field_17327 = new class_3917(54);
    public static final class_3917 field_17335 = new class_3917(3);

    public final int slots;

    private class_3917(int slots) {
        this.slots = slots;
    }
}
