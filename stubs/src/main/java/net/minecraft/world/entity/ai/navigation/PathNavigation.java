// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Moves its mob a plain step per tick straight toward the destination; no pathfinding. */
public class PathNavigation {
    private static final double STEP = 0.25;
    private final Mob mob;
    @Nullable private double[] destination;
    @Nullable private Entity following;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.destination = new double[] {x, y, z};
        this.following = null;
        this.speed = speed;
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        this.following = entity;
        this.destination = null;
        this.speed = speed;
        return true;
    }

    /** isDone */
    public boolean m_26572_() { return destination == null && following == null; }

    public void standinStep() {
        double[] to = following != null ? new double[] {following.m_20185_(), following.m_20186_(), following.m_20189_()} : destination;
        if (to == null) return;
        double dx = to[0] - mob.m_20185_(), dy = to[1] - mob.m_20186_(), dz = to[2] - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = STEP * speed;
        if (dist <= Math.max(step, 0.5)) {
            mob.m_6034_(to[0], to[1], to[2]);
            destination = null;
            following = null;
            return;
        }
        mob.m_6034_(mob.m_20185_() + dx / dist * step, mob.m_20186_() + dy / dist * step, mob.m_20189_() + dz / dist * step);
    }
}
