// Stand-in for Minecraft's ClientWorld.
package net.minecraft;

public class class_638 {
    public class_5455 method_30349() {
        return class_5455.INSTANCE;
    }
}
