// Stand-in for owo-lib's LabelComponent.
package io.wispforest.owo.ui.component;

import io.wispforest.owo.ui.core.Component;
import io.wispforest.owo.ui.core.Sizing;
import net.minecraft.class_2561;

public class LabelComponent extends Component {
    public class_2561 text;

    public LabelComponent(class_2561 text) {
        super(Sizing.content(), Sizing.content());
        this.text = text;
    }

    public LabelComponent text(class_2561 text) {
        this.text = text;
        return this;
    }
}
