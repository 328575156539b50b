// Stand-in for Minecraft's PlayerEntity: chat sent to the player is printed as "[name] text", § codes stripped.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 {
    private final UUID uuid;
    private final String name;
    private final class_1661 inventory;

    protected class_1657(UUID uuid, String name, class_1661 inventory) {
        this.uuid = uuid;
        this.name = name;
        this.inventory = inventory;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_5455 method_56673() {
        return class_5455.INSTANCE;
    }

    /**
     * The overlay flag is ignored here, while Minecraft shows overlay messages on the action bar
     * instead of in chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        host.Console.out.println("[" + name + "] " + host.Console.strip(message.getString()));
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
