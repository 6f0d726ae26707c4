// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired when a shield blocks damage; cancelled, the shield does not block. */
@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) { super(blocker); }
}
