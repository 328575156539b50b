// Stand-in for Minecraft's DynamicRegistryManager: its ops are the ops given.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_5455 {
    static final class_5455 INSTANCE = new class_5455();

    public <T> DynamicOps<T> method_57093(DynamicOps<T> ops) {
        return ops;
    }
}
