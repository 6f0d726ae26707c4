// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable private final Entity direct, causing;

    public DamageSource(@Nullable Entity direct, @Nullable Entity causing) {
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity: who caused the damage */
    @Nullable public Entity m_7639_() { return causing; }
    /** getDirectEntity: what dealt it */
    @Nullable public Entity m_7640_() { return direct; }
}
