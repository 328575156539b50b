// Stand-in for Minecraft's DrawContext: draws nothing, but fails loudly on a texture that is not on the classpath.
package net.minecraft;

public class class_332 {
    /**
     * A missing texture throws here, while Minecraft logs it and draws its placeholder texture.
     */
    private static void check(class_2960 texture) {
        String path = "assets/" + texture.method_12836() + "/" + texture.method_12832();
        if (class_332.class.getClassLoader().getResource(path) == null) throw new IllegalStateException("Missing texture " + path);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        check(texture);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        check(texture);
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        check(texture);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return x + renderer.method_27525(text);
    }
}
