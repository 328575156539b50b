// Stand-in for Minecraft's StringNbtReader: reads the (lenient JSON) text that class_2487 writes.
package net.minecraft;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;

public class class_2522 {
    public static class_2487 method_10718(String text) {
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        return new class_2487(JsonParser.parseReader(reader).getAsJsonObject());
    }
}
