// Stand-in for owo-lib's FlowLayout.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.ParentComponent;
import io.wispforest.owo.ui.core.Sizing;

public class FlowLayout extends ParentComponent {
    public FlowLayout(Sizing horizontal, Sizing vertical) {
        super(horizontal, vertical);
    }

    /**
     * The gap is discarded here, while owo-lib spaces the children by it.
     */
    public FlowLayout gap(int gap) {
        return this;
    }
}
