// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Flies straight at its velocity, no gravity; hits the first living entity (not its owner) it reaches. */
public abstract class Projectile extends Entity {
    @Nullable private Entity owner;
    private double vx, vy, vz;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** getOwner */
    @Nullable public Entity m_19749_() { return owner; }
    /** setOwner */
    public void m_5602_(@Nullable Entity owner) { this.owner = owner; }

    /** shoot: direction (normalised) times velocity; inaccuracy is ignored. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        vx = x / len * velocity; vy = y / len * velocity; vz = z / len * velocity;
    }

    protected abstract float standinDamage();

    @Override
    public void standinTick() {
        super.standinTick();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        if (f_19797_ > 100) { m_146870_(); return; }
        m_6034_(m_20185_() + vx, m_20186_() + vy, m_20189_() + vz);
        AABB box = m_20191_().m_82400_(0.3);
        for (LivingEntity hit : m_9236_().m_45976_(LivingEntity.class, box)) {
            if (hit == owner) continue;
            hit.m_6469_(m_9236_().m_269111_().standinThrown(this, owner), standinDamage());
            m_146870_();
            return;
        }
    }
}
