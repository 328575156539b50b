// Stand-in for Minecraft's ComponentType: a component id and how to read its JSON value.
package net.minecraft;

import com.google.gson.JsonElement;
import java.util.function.Function;

public class class_9331<T> {
    final String id;
    final Function<JsonElement, T> decoder;

    class_9331(String id, Function<JsonElement, T> decoder) {
        this.id = id;
        this.decoder = decoder;
    }
}
