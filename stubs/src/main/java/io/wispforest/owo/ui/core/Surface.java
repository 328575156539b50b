// Stand-in for owo-lib's Surface.
package io.wispforest.owo.ui.core;

public interface Surface {
    Surface DARK_PANEL = (context, component) -> { };

    void draw(OwoUIDrawContext context, ParentComponent component);

    /**
     * The color is ignored and nothing is drawn here, while owo-lib fills the component with it.
     */
    static Surface flat(int color) {
        return (context, component) -> { };
    }
}
