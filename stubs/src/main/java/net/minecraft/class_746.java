// Stand-in for Minecraft's ClientPlayerEntity: shares the server player's inventory.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_3222 player) {
        // Same inventory object; the game's client player keeps its own.
        super(player.method_5667(), player.method_5477().getString(), player.method_31548());
    }
}
