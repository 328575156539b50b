// Stand-in for owo-lib's Sizing: only a fixed size is known here (content and fill measure 0).
package io.wispforest.owo.ui.core;

public record Sizing(int fixed) {
    public static Sizing fixed(int value) {
        return new Sizing(value);
    }

    public static Sizing content() {
        return new Sizing(0);
    }

    public static Sizing fill(int percent) {
        return new Sizing(0);
    }
}
