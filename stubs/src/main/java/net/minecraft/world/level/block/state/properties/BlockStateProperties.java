// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /** powered, open */
    public static final BooleanProperty f_61448_ = new BooleanProperty("powered");
    public static final BooleanProperty f_61446_ = new BooleanProperty("open");

    private BlockStateProperties() { }
}
