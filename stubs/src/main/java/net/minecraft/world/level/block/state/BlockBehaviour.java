// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
        /** of */
        public static Properties m_284310_() { return new Properties(); }
    }

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }
}
