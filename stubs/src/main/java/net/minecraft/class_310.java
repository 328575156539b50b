// Stand-in for Minecraft's MinecraftClient: one per player who joined with the mod; method_1551 is the one being served.
package net.minecraft;

public class class_310 {
    public static class_310 current;

    public class_437 field_1755;
    public final class_746 field_1724;
    public final class_638 field_1687 = new class_638();
    public final class_327 field_1772 = new class_327();

    public class_310(class_3222 player) {
        field_1724 = new class_746(player);
    }

    public static class_310 method_1551() {
        return current;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25426();
    }
}
