// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** getTarget */
    @Nullable public LivingEntity m_5448_() { return target != null && target.m_6084_() ? target : null; }
    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }
    /** finalizeSpawn: sets the mob up at full health. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only health is reset here; Minecraft also adds a random follow-range bonus and picks
        // left-handedness.
        m_21153_(m_21233_());
        return data;
    }

    @Override
    public void standinTick() {
        super.standinTick();
        if (m_6084_()) navigation.standinStep();
    }
}
