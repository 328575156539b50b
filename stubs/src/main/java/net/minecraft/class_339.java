// Stand-in for Minecraft's ClickableWidget, an owo-ui component as owo's mixin makes it.
package net.minecraft;

import io.wispforest.owo.ui.core.Component;
import io.wispforest.owo.ui.core.Sizing;

public abstract class class_339 extends Component {
    public class_2561 message;

    protected class_339(class_2561 message, Sizing horizontal, Sizing vertical) {
        super(horizontal, vertical);
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public int method_46426() {
        return x();
    }

    public int method_46427() {
        return y();
    }

    public int method_25368() {
        return width();
    }

    public int method_25364() {
        return height();
    }

    /**
     * Always false here, while Minecraft reports whether the mouse is over the widget.
     */
    public boolean method_49606() {
        return false;
    }

    /**
     * These setters and the width setter below change nothing here.
     */
    public void method_46421(int x) {
    }

    public void method_46419(int y) {
    }

    public void method_25358(int width) {
    }
}
