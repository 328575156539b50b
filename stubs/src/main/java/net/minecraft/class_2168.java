// Stand-in for Minecraft's ServerCommandSource: a player running a command.
package net.minecraft;

public class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_9207() {
        return player;
    }

    public void method_9213(class_2561 message) {
        player.method_7353(message, false);
    }
}
