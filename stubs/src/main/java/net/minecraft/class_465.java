// Stand-in for Minecraft's HandledScreen (target of the client mixins).
package net.minecraft;

public abstract class class_465<T> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25267;
    protected int field_25268;
    protected int field_25270;
    protected class_2561 field_29347;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
    }
}
