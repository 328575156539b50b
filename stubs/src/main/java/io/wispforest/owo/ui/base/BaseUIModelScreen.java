// Stand-in for owo-lib's BaseUIModelScreen: builds the component tree from the owo-ui XML model, then calls build.
package io.wispforest.owo.ui.base;

import io.wispforest.owo.ui.component.ButtonComponent;
import io.wispforest.owo.ui.component.LabelComponent;
import io.wispforest.owo.ui.component.TextBoxComponent;
import io.wispforest.owo.ui.container.FlowLayout;
import io.wispforest.owo.ui.container.StackLayout;
import io.wispforest.owo.ui.core.Component;
import io.wispforest.owo.ui.core.ParentComponent;
import io.wispforest.owo.ui.core.Sizing;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseUIModelScreen<R extends ParentComponent> extends class_437 {
    private final Class<R> rootType;
    private final DataSource source;
    public R root;

    protected BaseUIModelScreen(Class<R> rootType, DataSource source) {
        super(class_2561.method_43470(""));
        this.rootType = rootType;
        this.source = source;
    }

    protected abstract void build(R rootComponent);

    @Override
    protected void method_25426() {
        root = rootType.cast(source.model());
        build(root);
    }

    public interface DataSource {
        Component model();

        static DataSource asset(class_2960 id) {
            return () -> {
                String path = "assets/" + id.method_12836() + "/owo_ui/" + id.method_12832() + ".xml";
                try (InputStream in = BaseUIModelScreen.class.getClassLoader().getResourceAsStream(path)) {
                    if (in == null) throw new IllegalStateException("Missing UI model " + path);
                    return parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), null);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot load UI model " + path, e);
                }
            };
        }
    }

    /** Builds the component of this tag (other tags pass their children on to the parent) and returns the first one made. */
    private static Component parse(Element element, ParentComponent parent) {
        String text = element.getElementsByTagName("text").getLength() > 0 ? element.getElementsByTagName("text").item(0).getTextContent() : "";
        Component component = switch (element.getTagName()) {
            // Every layout is content-sized and only id and the first text element are read; owo
            // applies the model's sizing, padding and other properties.
            case "flow-layout" -> new FlowLayout(Sizing.content(), Sizing.content());
            case "stack-layout" -> new StackLayout(Sizing.content(), Sizing.content());
            case "button" -> new ButtonComponent(class_2561.method_43470(text));
            case "label" -> new LabelComponent(class_2561.method_43470(text));
            case "text-box" -> new TextBoxComponent(Sizing.content());
            default -> null;
        };
        if (component != null && element.hasAttribute("id")) component.id = element.getAttribute("id");
        if (component != null && parent != null) parent.child(component);
        ParentComponent into = component == null ? parent : component instanceof ParentComponent p ? p : null;
        Component first = component;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            Component made = node instanceof Element child ? parse(child, into) : null;
            if (first == null) first = made;
        }
        return first;
    }
}
