// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/** Blocks, block entities and entities by position; the client level is a view on the server's. */
public abstract class Level implements BlockGetter {
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean clientSide, ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks,
                    Map<BlockPos, BlockEntity> blockEntities, List<Entity> entities) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.entities = entities;
    }

    /** isClientSide() */
    public boolean m_5776_() { return f_46443_; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Nullable public abstract MinecraftServer m_7654_();
    public abstract long m_46467_();
    /** getDayTime */
    public abstract long m_46468_();
    public abstract boolean m_46471_();
    public abstract boolean m_46470_();
    public abstract Scoreboard m_6188_();
    /** players */
    public abstract List<? extends Player> m_6907_();

    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.standinAir()); }
    @Override @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    /** isLoaded: the whole stand-in world is loaded. */
    public boolean m_46749_(BlockPos pos) { return true; }
    /** getMaxLocalRawBrightness: the stand-in world is lit by day and dark by night. */
    public int m_46803_(BlockPos pos) { long t = m_46468_() % 24000L; return t < 13000L || t > 23000L ? 15 : 4; }
    /** hasNeighborSignal: a powered lever on the block or next to it. */
    public boolean m_276867_(BlockPos pos) {
        if (m_8055_(pos).standinSignal()) return true;
        for (BlockPos n : new BlockPos[] {pos.m_7918_(0, 1, 0), pos.m_7918_(0, -1, 0), pos.m_7918_(0, 0, -1), pos.m_7918_(0, 0, 1), pos.m_7918_(-1, 0, 0), pos.m_7918_(1, 0, 0)})
            if (m_8055_(n).standinSignal()) return true;
        return false;
    }
    public DamageSources m_269111_() { return damageSources; }
    /** addFreshEntity */
    public boolean m_7967_(Entity entity) { return false; }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (type.isInstance(e) && e.m_6084_() && standinIntersects(box, e.m_20191_())) out.add(type.cast(e));
        return out;
    }

    static boolean standinIntersects(AABB a, AABB b) {
        return a.minX <= b.maxX && a.maxX >= b.minX && a.minY <= b.maxY && a.maxY >= b.minY
                && a.minZ <= b.maxZ && a.maxZ >= b.minZ;
    }

    /** hasNearbyAlivePlayer */
    public boolean m_45914_(double x, double y, double z, double range) {
        // A negative range is not treated as unlimited here, unlike the game, so -1 finds only
        // players within one block.
        for (Player p : m_6907_()) if (p.m_6084_() && !p.m_5833_() && p.m_20275_(x, y, z) < range * range) return true;
        return false;
    }

    /** getNearestPlayer(entity, range): -1 means any range. */
    @Nullable
    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p == from || !p.m_6084_() || p.m_5833_()) continue;
            double d = p.m_20280_(from);
            if ((range < 0 || d < range * range) && d < bestDist) { best = p; bestDist = d; }
        }
        return best;
    }

    /** explode: living entities within twice the radius take damage that falls off with distance. */
    public void m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (f_46443_) return;
        double reach = radius * 2.0;
        for (LivingEntity e : m_45976_(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double dist = Math.sqrt(e.m_20275_(x, y, z));
            if (dist > reach) continue;
            // Damage falls off linearly, cover is ignored and no blocks break: radius 3 at
            // distance 3 gives 0.5 * 42 + 1 = 22, while the game squares the falloff and scales it
            // by exposure.
            e.m_6469_(damageSources.standinExplosion(source), (float) ((1.0 - dist / reach) * 7.0 * reach + 1.0));
        }
    }
}
