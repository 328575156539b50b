// Stand-in for owo-lib's StackLayout.
package io.wispforest.owo.ui.container;

import io.wispforest.owo.ui.core.ParentComponent;
import io.wispforest.owo.ui.core.Sizing;

public class StackLayout extends ParentComponent {
    public StackLayout(Sizing horizontal, Sizing vertical) {
        super(horizontal, vertical);
    }
}
