// Stand-in for Minecraft's NbtCompound, held as a Gson JSON object and written as JSON text.
package net.minecraft;

import com.google.gson.JsonObject;

public class class_2487 implements class_2520 {
    final JsonObject json;

    public class_2487() {
        this(new JsonObject());
    }

    class_2487(JsonObject json) {
        this.json = json;
    }

    public class_2487 method_10562(String key) {
        return json.has(key) && json.get(key).isJsonObject() ? new class_2487(json.getAsJsonObject(key)) : new class_2487();
    }

    /**
     * Values of the wrong kind are converted or throw in these getters, while Minecraft's getters
     * return the default.
     */
    public String method_10558(String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    public int method_10550(String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    public boolean method_10577(String key) {
        return json.has(key) && (json.get(key).getAsJsonPrimitive().isBoolean() ? json.get(key).getAsBoolean() : json.get(key).getAsInt() != 0);
    }

    public boolean method_33133() {
        return json.size() == 0;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
