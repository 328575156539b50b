// Stand-in for Minecraft's AnvilScreenHandler.
package net.minecraft;

public class class_1706 {
}
