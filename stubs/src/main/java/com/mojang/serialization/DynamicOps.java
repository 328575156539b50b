// Stand-in for DataFixerUpper's DynamicOps (here only names the format).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
