// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) { super(name); }

    @Override public Boolean standinDefault() { return false; }
    @Override public Boolean standinParse(String value) { return Boolean.parseBoolean(value); }
}
