// Stand-in for Minecraft's GenericContainerScreenHandler.
package net.minecraft;

public class class_1707 {
}
