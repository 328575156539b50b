// Stand-in for Minecraft's DataComponentTypes (the components the mod reads).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Components decode plain JSON here, unlike Minecraft's codec-based types; lore lines become
 * literal text, and enchantment ids build fresh entries without a registry lookup.
 */
public class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data",
        json -> new class_9279(new class_2487(json.getAsJsonObject())));
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore",
        json -> new class_9290(json.getAsJsonArray().asList().stream().map(line -> (class_2561) class_2561.method_43470(line.getAsString())).toList()));
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments", class_9334::enchantments);
    public static final class_9331<class_9304> field_49643 = new class_9331<>("minecraft:stored_enchantments", class_9334::enchantments);

    private static class_9304 enchantments(com.google.gson.JsonElement json) {
        Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();
        json.getAsJsonObject().entrySet().forEach(e -> levels.put(new class_6880<>(new class_1887(e.getKey())), e.getValue().getAsInt()));
        return new class_9304(levels);
    }
}
