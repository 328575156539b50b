// Stand-in for owo-lib's ParentComponent: children, looked up by id (a missing id fails loudly), and a surface.
package io.wispforest.owo.ui.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ParentComponent extends Component {
    public final List<Component> children = new ArrayList<>();
    public Surface surface;

    protected ParentComponent(Sizing horizontal, Sizing vertical) {
        super(horizontal, vertical);
    }

    public ParentComponent child(Component child) {
        children.add(child);
        return this;
    }

    public ParentComponent removeChild(Component child) {
        children.remove(child);
        return this;
    }

    public ParentComponent clearChildren() {
        children.clear();
        return this;
    }

    /**
     * A missing id throws here, whereas owo-lib's childById returns null.
     */
    public <T extends Component> T childById(Class<T> type, String id) {
        T found = find(type, id);
        if (found == null) throw new IllegalStateException("No " + type.getSimpleName() + " with id '" + id + "'");
        return found;
    }

    private <T extends Component> T find(Class<T> type, String id) {
        for (Component child : children) {
            if (id.equals(child.id)) return type.cast(child);
            T found = child instanceof ParentComponent parent ? parent.find(type, id) : null;
            if (found != null) return found;
        }
        return null;
    }

    public ParentComponent surface(Surface surface) {
        this.surface = surface;
        return this;
    }

    /**
     * Padding, and both alignments below, are discarded here, unlike owo-lib, which applies them
     * in layout.
     */
    public ParentComponent padding(Insets padding) {
        return this;
    }

    public ParentComponent horizontalAlignment(HorizontalAlignment alignment) {
        return this;
    }

    public ParentComponent verticalAlignment(VerticalAlignment alignment) {
        return this;
    }
}
