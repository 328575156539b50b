// Stand-in for Minecraft's ItemStack: item, count and components (kept as JSON), with its codec.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(new class_1792("minecraft:air"), 0);
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            JsonObject json = new JsonObject();
            json.addProperty("id", stack.item.id);
            json.addProperty("count", stack.count);
            json.add("components", stack.components.deepCopy());
            return DataResult.success((T) new class_2487(json));
        }

        @Override
        public <T> DataResult<Pair<class_1799, T>> decode(DynamicOps<T> ops, T input) {
            JsonObject json = ((class_2487) input).json;
            if (!json.has("id")) return DataResult.error("Item id missing: " + json);
            String id = json.get("id").getAsString();
            int count = json.has("count") ? json.get("count").getAsInt() : 1;
            class_1799 stack = id.equals("minecraft:air") || count <= 0 ? field_8037 : new class_1799(new class_1792(id), count);
            if (json.has("components") && stack != field_8037) stack.components = json.getAsJsonObject("components").deepCopy();
            return DataResult.success(Pair.of(stack, input));
        }
    };

    private final class_1792 item;
    private final int count;
    public JsonObject components = new JsonObject();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    /**
     * Only the count is checked here, while Minecraft's isEmpty is also true for an air item.
     */
    public boolean method_7960() {
        return count <= 0;
    }

    /**
     * The custom name is read as a plain string here, while Minecraft stores it as a text
     * component.
     */
    public class_2561 method_7964() {
        return class_2561.method_43470(components.has("minecraft:custom_name")
            ? components.get("minecraft:custom_name").getAsString() : item.name());
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components = components.deepCopy();
        return copy;
    }

    public <T> T method_57824(class_9331<T> type) {
        return components.has(type.id) ? type.decoder.apply(components.get(type.id)) : null;
    }

    /**
     * Only the name, the two enchantment components and the lore are listed here, while
     * Minecraft's tooltip can add further lines, such as attributes.
     */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>(List.of(method_7964()));
        for (class_9331<class_9304> component : List.of(class_9334.field_49643, class_9334.field_49633)) {
            class_9304 enchantments = method_57824(component);
            if (enchantments != null) enchantments.method_57539().forEach(e -> lines.add(class_1887.method_8179(e.getKey(), e.getValue())));
        }
        class_9290 lore = method_57824(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.comp_2400());
        return lines;
    }
}
