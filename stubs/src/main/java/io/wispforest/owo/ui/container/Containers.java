// Stand-in for owo-lib's Containers.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.Sizing;

/**
 * Both factories build the same FlowLayout here, while owo-lib's give a vertical or a horizontal
 * flow.
 */
public class Containers {
    public static FlowLayout verticalFlow(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(horizontal, vertical);
    }

    public static FlowLayout horizontalFlow(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(horizontal, vertical);
    }
}
