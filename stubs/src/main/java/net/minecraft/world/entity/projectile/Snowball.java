// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public Snowball(Level level, LivingEntity owner) {
        super((EntityType<? extends Snowball>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "snowball")), level, owner);
    }
}
