// Stand-in for owo-lib's Component: id, size, tooltip and mouse events (no layout: every component sits at 0,0).
package io.wispforest.owo.ui.core;

import io.wispforest.owo.ui.event.MouseDown;
import io.wispforest.owo.ui.event.MouseEnter;
import io.wispforest.owo.ui.event.MouseLeave;
import io.wispforest.owo.util.EventSource;
import net.minecraft.class_2561;

public abstract class Component {
    public String id;
    public class_2561 tooltip;
    private final Sizing horizontal;
    private Sizing vertical;
    private final EventSource<MouseDown> mouseDown = new EventSource<>();
    private final EventSource<MouseEnter> mouseEnter = new EventSource<>();
    private final EventSource<MouseLeave> mouseLeave = new EventSource<>();

    protected Component(Sizing horizontal, Sizing vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int x() {
        return 0;
    }

    public int y() {
        return 0;
    }

    public int width() {
        return horizontal.fixed();
    }

    public int height() {
        return vertical.fixed();
    }

    public Component verticalSizing(Sizing sizing) {
        vertical = sizing;
        return this;
    }

    /**
     * Margins are discarded here, while owo-lib keeps them for layout.
     */
    public Component margins(Insets margins) {
        return this;
    }

    /**
     * The z-index is discarded here, while owo-lib stores it on the component.
     */
    public Component zIndex(int zIndex) {
        return this;
    }

    public Component tooltip(class_2561 tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public EventSource<MouseDown> mouseDown() {
        return mouseDown;
    }

    public EventSource<MouseEnter> mouseEnter() {
        return mouseEnter;
    }

    public EventSource<MouseLeave> mouseLeave() {
        return mouseLeave;
    }
}
