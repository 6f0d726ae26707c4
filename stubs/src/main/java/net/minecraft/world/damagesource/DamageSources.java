// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources here hold only their two entities, with no damage type as in Minecraft.
 */
public class DamageSources {
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(mob, mob); }
    public DamageSource standinPlayerAttack(Player player) { return new DamageSource(player, player); }
    public DamageSource standinThrown(Entity projectile, @Nullable Entity owner) { return new DamageSource(projectile, owner); }
    public DamageSource standinExplosion(@Nullable Entity source) { return new DamageSource(source, source); }
    public DamageSource standinGenericKill() { return new DamageSource(null, null); }
}
