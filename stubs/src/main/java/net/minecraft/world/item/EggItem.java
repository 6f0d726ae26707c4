// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.item;

public class EggItem extends Item {
    public EggItem(Properties properties) { super(properties); }
}
