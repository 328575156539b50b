// Stand-in for Minecraft's Item: an id, with a display name made from it.
package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;

public class class_1792 {
    final String id;

    public class_1792(String id) {
        this.id = id;
    }

    /**
     * Title-cases the id path, so "minecraft:gold_ingot" gives "Gold Ingot"; Minecraft names items
     * through translation keys.
     */
    String name() {
        return Arrays.stream(id.substring(id.indexOf(':') + 1).split("_"))
            .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
            .collect(Collectors.joining(" "));
    }

    @Override
    public String toString() {
        return id;
    }

    public interface class_9635 {
        class_9635 field_51353 = new class_9635() { };
    }
}
