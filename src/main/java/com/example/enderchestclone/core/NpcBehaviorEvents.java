/*
 * Drives configured NPC mobs on the server through Forge events: each living tick reads the mob's
 * NpcData and chooses patrol or anchor movement, a melee strike, or ranged fire at a nearby
 * player. Per-mob counters for cooldowns, patrol progress and hit-triggered aggression live in
 * static maps keyed by the mob's UUID. Each counter advances only when its branch runs, and
 * onLivingDeath clears them all. On death, a mob with a respawn position is recreated at once or
 * queued in the pending list, which the server tick handler counts down, and the new mob receives
 * a copy of the config.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.ExperienceBottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class NpcBehaviorEvents {
    /**
     * Radius passed to the player lookup that picks the target in onLivingTick.
     */
    private static final double DETECTION_RADIUS = 16.0;
    private static final double MELEE_RANGE = 2.2;
    /**
     * Squared so it can be compared with the squared distance in onLivingTick without a square
     * root; 2.2 gives about 4.84.
     */
    private static final double MELEE_RANGE_SQR = MELEE_RANGE * MELEE_RANGE;
    /**
     * Navigation is re-issued only on ticks where the mob's tick counter is a multiple of this, so
     * 20 gives at most one path request per 20 ticks per mob.
     */
    private static final int NAV_REISSUE_INTERVAL_TICKS = 20;
    /**
     * Counted down only on ticks where tryFakeMelee runs, so time spent out of melee range does
     * not shorten the wait between hits.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 20;
    /**
     * Per-slot lockout after a slot fires; it is decremented once per ranged attempt that passes
     * the pace gate, not once per game tick.
     */
    private static final int RANGED_SLOT_COOLDOWN_TICKS = 60;
    /**
     * Shared gap between any two ranged shots by the same mob, whichever slot fires.
     */
    private static final int RANGED_ATTACK_PACE_TICKS = 10;
    private static final float RANGED_PROJECTILE_VELOCITY = 0.75F;
    private static final float RANGED_INACCURACY = 6.0F;
    private static final double WAYPOINT_ARRIVAL_DISTANCE = 2.0;
    private static final double WAYPOINT_ARRIVAL_DISTANCE_SQR = WAYPOINT_ARRIVAL_DISTANCE * WAYPOINT_ARRIVAL_DISTANCE;
    private static final double ANCHOR_LEASH_DISTANCE = 12.0;
    private static final double ANCHOR_LEASH_DISTANCE_SQR = ANCHOR_LEASH_DISTANCE * ANCHOR_LEASH_DISTANCE;
    /**
     * Length of the aggression granted by onLivingHurt, counted in living ticks of the hurt mob.
     */
    private static final int TEMP_AGGRO_DURATION_TICKS = 200;
    /**
     * Entries are created lazily on first use and removed in onLivingDeath.
     */
    private static final Map<UUID, Integer> ATTACK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Integer> RANGED_PACE_COOLDOWN = new HashMap<>();
    /**
     * Holds RANGED_SLOT_COUNT remaining cooldowns, one per hotbar slot, changed in place.
     */
    private static final Map<UUID, int[]> RANGED_SLOT_COOLDOWN = new HashMap<>();
    /**
     * Slot where the next search starts, so ready slots fire in round-robin order.
     */
    private static final Map<UUID, Integer> RANGED_NEXT_SLOT = new HashMap<>();
    /**
     * The stored index can exceed a later, shorter waypoint list, so tickPatrol reduces it modulo
     * the list size.
     */
    private static final Map<UUID, Integer> PATROL_INDEX = new HashMap<>();
    private static final Map<UUID, Integer> TEMP_AGGRO_TICKS = new HashMap<>();

    private NpcBehaviorEvents() {
    }

    /**
     * Runs once per server tick in the END phase and decrements every pending respawn, spawning
     * those that reach zero; removing through the iterator lets entries drop out during the loop.
     * A delay of 3 spawns on the third tick after queuing.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING_RESPAWNS.isEmpty()) {
            return;
        }
        Iterator<PendingRespawn> iterator = PENDING_RESPAWNS.iterator();
        while (iterator.hasNext()) {
            PendingRespawn respawn = iterator.next();
            respawn.ticksRemaining--;
            if (respawn.ticksRemaining <= 0) {
                respawn(respawn.level, respawn.type, respawn.data, respawn.maxHealth);
                iterator.remove();
            }
        }
    }

    /**
     * Checks run in a fixed order: unconfigured mobs are ignored, passive mobs only move, then
     * configured aggro or a live hit timer decides whether to look for a player. Out of melee
     * range the mob may fire ranged items and chases the player; inside melee range it may only
     * strike and stops re-pathing.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !(entity instanceof Mob mob)) {
            return;
        }
        NpcData data = NpcData.get(entity);
        if (!data.isConfigured()) {
            return;
        }

        UUID id = mob.m_20148_();
        if (data.passive) {
            // Peaceful NPCs: drop any player target and just handle path/anchor movement.
            if (mob.m_5448_() instanceof Player) {
                mob.m_6710_(null);
            }
            // Passive mobs also drop any pending hit-triggered aggression.
            TEMP_AGGRO_TICKS.remove(id);
            tickPatrolAndAnchor(mob, data);
            return;
        }

        boolean suppressed = false;
        // The hit timer counts down only while aggroOnHit is set; a remaining value of 1 still
        // counts as aggressive this tick and stores 0.
        if (data.aggroOnHit) {
            int remaining = TEMP_AGGRO_TICKS.getOrDefault(id, 0);
            suppressed = remaining > 0;
            if (suppressed) {
                TEMP_AGGRO_TICKS.put(id, remaining - 1);
            }
        }
        boolean isAggro = data.aggro || suppressed;

        if (!isAggro) {
            tickPatrolAndAnchor(mob, data);
            return;
        }

        Player target = entity.m_9236_().m_45930_(entity, DETECTION_RADIUS);
        // A missing player, or one for whom either player flag check is true, leaves the mob to
        // patrol or anchor movement.
        if (target == null || target.m_5833_() || target.m_7500_()) {
            tickPatrolAndAnchor(mob, data);
            return;
        }

        double distance = entity.m_20280_(target);
        // Inside melee range the method returns even without fakeMelee, so the mob neither fires
        // nor re-paths there.
        if (distance <= MELEE_RANGE_SQR) {
            if (data.fakeMelee) {
                tryFakeMelee(mob, target, data);
            }
            return;
        }

        if (data.rangedAttack) {
            tryRangedAttack(mob, target, data);
        }
        // Between interval ticks the mob keeps following the path it was last given.
        if (mob.f_19797_ % NAV_REISSUE_INTERVAL_TICKS == 0) {
            mob.m_21573_().m_5624_(target, 1.0D);
        }
    }

    /**
     * A queued respawn that keeps everything respawn needs after the original entity is gone;
     * ticksRemaining is its only mutable field.
     */
    private static final class PendingRespawn {
        final ServerLevel level;
        final EntityType<?> type;
        final NpcData data;
        final double maxHealth;
        int ticksRemaining;

        PendingRespawn(ServerLevel level, EntityType<?> type, NpcData data, double maxHealth, int ticksRemaining) {
            this.level = level;
            this.type = type;
            this.data = data;
            this.maxHealth = maxHealth;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * Filled by onLivingDeath and drained by onServerTick.
     */
    private static final List<PendingRespawn> PENDING_RESPAWNS = new ArrayList<>();

    /**
     * Sets the temporary aggression timer when the damage source's entity is a Player and the
     * config has aggroOnHit without passive. A second hit resets the timer to the full duration
     * rather than adding to it.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !(entity instanceof Mob mob)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }
        NpcData data = NpcData.get(entity);
        if (!data.aggroOnHit || data.passive) {
            return;
        }
        TEMP_AGGRO_TICKS.put(mob.m_20148_(), TEMP_AGGRO_DURATION_TICKS);
    }

    /**
     * Waypoints take priority, so anchorPos is ignored whenever the path is non-empty.
     */
    private static void tickPatrolAndAnchor(Mob mob, NpcData data) {
        if (!data.pathWaypoints.isEmpty()) {
            tickPatrol(mob, data);
        } else if (data.anchorPos != null) {
            tickAnchor(mob, data);
        }
    }

    /**
     * Heads for the current waypoint's block centre and advances once within 2 blocks (squared 4),
     * wrapping from the last waypoint back to index 0. Example: with 3 waypoints and a stored
     * index of 2, arrival stores 0.
     */
    private static void tickPatrol(Mob mob, NpcData data) {
        UUID id = mob.m_20148_();
        int index = PATROL_INDEX.getOrDefault(id, 0) % data.pathWaypoints.size();
        BlockPos waypoint = data.pathWaypoints.get(index);
        if (mob.m_20275_(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5) <= WAYPOINT_ARRIVAL_DISTANCE_SQR) {
            index = (index + 1) % data.pathWaypoints.size();
            PATROL_INDEX.put(id, index);
            waypoint = data.pathWaypoints.get(index);
        }
        // A newly chosen waypoint becomes the navigation target only on the next interval tick.
        if (mob.f_19797_ % NAV_REISSUE_INTERVAL_TICKS == 0) {
            mob.m_21573_().m_26519_(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5, 1.0D);
        }
    }

    /**
     * Works only as a leash: within 12 blocks (144 squared) the mob moves freely, and outside that
     * range it is sent back toward the anchor's block centre on interval ticks.
     */
    private static void tickAnchor(Mob mob, NpcData data) {
        BlockPos anchor = data.anchorPos;
        if (mob.m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5) <= ANCHOR_LEASH_DISTANCE_SQR) {
            return;
        }
        if (mob.f_19797_ % NAV_REISSUE_INTERVAL_TICKS == 0) {
            mob.m_21573_().m_26519_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 1.0D);
        }
    }

    /**
     * Swings and deals data.damage straight to the player once the per-mob cooldown reaches zero,
     * then sets it to 20; a call with a positive cooldown only decrements it.
     */
    private static void tryFakeMelee(Mob mob, Player target, NpcData data) {
        UUID id = mob.m_20148_();
        int cooldown = ATTACK_COOLDOWN.getOrDefault(id, 0);
        if (cooldown > 0) {
            ATTACK_COOLDOWN.put(id, cooldown - 1);
            return;
        }

        mob.m_6674_(InteractionHand.MAIN_HAND);
        target.m_6469_(mob.m_9236_().m_269111_().m_269333_(mob), (float) data.damage);

        ATTACK_COOLDOWN.put(id, ATTACK_COOLDOWN_TICKS);
    }

    /**
     * The pace gate returns before slot cooldowns are decremented, so they tick only on attempts
     * that pass it. From the stored start slot, the loop tries each slot once and stops at the
     * first ready, non-empty slot, whether or not that slot fires.
     */
    private static void tryRangedAttack(Mob mob, Player target, NpcData data) {
        UUID id = mob.m_20148_();

        int paceCooldown = RANGED_PACE_COOLDOWN.getOrDefault(id, 0);
        if (paceCooldown > 0) {
            RANGED_PACE_COOLDOWN.put(id, paceCooldown - 1);
            return;
        }

        int[] cooldowns = RANGED_SLOT_COOLDOWN.computeIfAbsent(id, k -> new int[NpcData.RANGED_SLOT_COUNT]);
        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }

        int startSlot = RANGED_NEXT_SLOT.getOrDefault(id, 0);
        for (int step = 0; step < NpcData.RANGED_SLOT_COUNT; step++) {
            // With a start of 8 and 9 slots, the order is 8, 0, 1 and so on up to 7.
            int slot = (startSlot + step) % NpcData.RANGED_SLOT_COUNT;
            if (cooldowns[slot] > 0) {
                continue;
            }
            ItemStack stack = data.getRangedItemStack(slot);
            if (stack.m_41619_()) {
                continue;
            }
            boolean fired = fireRangedSlot(mob, target, data, stack);
            // If firing fails, no cooldown is set and later slots are not tried, so the same slot
            // is tried again on the next attempt.
            if (fired) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
                cooldowns[slot] = RANGED_SLOT_COOLDOWN_TICKS;
                RANGED_NEXT_SLOT.put(id, (slot + 1) % NpcData.RANGED_SLOT_COUNT);
                RANGED_PACE_COOLDOWN.put(id, RANGED_ATTACK_PACE_TICKS);
            }
            return;
        }
    }

    /**
     * Tries three ways in order: a vanilla throwable projectile, a spell cast through the Irons
     * Spellbooks compat layer, then a particle line with direct damage. Returns whether anything
     * was fired.
     */
    private static boolean fireRangedSlot(Mob mob, Player target, NpcData data, ItemStack stack) {
        Level level = mob.m_9236_();
        Projectile projectile = createProjectile(stack, level, mob);
        if (projectile != null) {
            projectile.m_6034_(mob.m_20185_(), mob.m_20188_() - 0.1D, mob.m_20189_());
            // Horizontal offsets run from mob to target, the vertical offset from the projectile
            // to the target point taken with 0.5.
            double dx = target.m_20185_() - mob.m_20185_();
            double dy = target.m_20227_(0.5D) - projectile.m_20186_();
            double dz = target.m_20189_() - mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Aim is raised by 0.2 of the horizontal distance to allow for drop: a target 10
            // blocks away is aimed 2 blocks higher.
            projectile.m_6686_(dx, dy + horizontal * 0.2D, dz, RANGED_PROJECTILE_VELOCITY, RANGED_INACCURACY);
            level.m_7967_(projectile);
            return true;
        }

        if (IronsSpellbooksCompat.isLoaded() && IronsSpellbooksCompat.hasSpell(stack)) {
            // The mob is turned toward the target before casting, so the spell is cast in the
            // direction the mob now faces.
            faceTarget(mob, target);
            return IronsSpellbooksCompat.tryCastFromStack(stack, mob);
        }

        if (level instanceof ServerLevel serverLevel) {
            return performGenericRangedAttack(serverLevel, mob, target, data);
        }
        return false;
    }

    /**
     * Yaw is atan2(dz, dx) minus 90 degrees and pitch is the negated elevation angle, and the yaw
     * is also written to two extra yaw fields. Example: a target straight along +z gives atan2(1,
     * 0) = 90 degrees, so yaw 0.
     */
    private static void faceTarget(Mob mob, Player target) {
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double dy = target.m_20188_() - mob.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
    }

    /**
     * Needs the mob's check against the target to pass, then draws particles along the segment
     * from mob to target and applies data.damage directly. The point count is twice the distance
     * with a floor of 4: 10 blocks gives 20 points, 1 block gives 4.
     */
    private static boolean performGenericRangedAttack(ServerLevel level, Mob mob, Player target, NpcData data) {
        if (!mob.m_142582_(target)) {
            return false;
        }
        Vec3 from = new Vec3(mob.m_20185_(), mob.m_20188_() - 0.1D, mob.m_20189_());
        Vec3 to = new Vec3(target.m_20185_(), target.m_20227_(0.5D), target.m_20189_());
        int steps = (int) Math.max(4.0, from.m_82554_(to) * 2.0);
        // Because i starts at 1, the points run from just past the mob to exactly the target.
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 point = from.m_165921_(to, t);
            level.m_8767_(ParticleTypes.f_123808_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        target.m_6469_(level.m_269111_().m_269333_(mob), (float) data.damage);
        return true;
    }

    @javax.annotation.Nullable
    private static Projectile createProjectile(ItemStack stack, Level level, Mob owner) {
        Item item = stack.m_41720_();
        if (item instanceof SnowballItem) {
            return new Snowball(level, owner);
        }
        if (item instanceof EggItem) {
            return new ThrownEgg(level, owner);
        }
        if (item instanceof ExperienceBottleItem) {
            return new ThrownExperienceBottle(level, owner);
        }
        if (item instanceof ThrowablePotionItem) {
            ThrownPotion potion = new ThrownPotion(level, owner);
            potion.m_37446_(stack.m_41777_());
            return potion;
        }
        return null;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // The per-mob maps are cleared for every dying entity before any side or config check.
        ATTACK_COOLDOWN.remove(entity.m_20148_());
        RANGED_PACE_COOLDOWN.remove(entity.m_20148_());
        RANGED_SLOT_COOLDOWN.remove(entity.m_20148_());
        RANGED_NEXT_SLOT.remove(entity.m_20148_());
        PATROL_INDEX.remove(entity.m_20148_());
        TEMP_AGGRO_TICKS.remove(entity.m_20148_());

        if (entity.m_9236_().f_46443_ || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        NpcData data = NpcData.get(entity);
        if (data.respawnPos == null) {
            return;
        }
        AttributeInstance maxHealthAttr = entity.m_21051_(Attributes.f_22276_);
        // Reads max health from the attribute instance when there is one, otherwise from the
        // entity, so the replacement gets the same maximum.
        double maxHealth = maxHealthAttr != null ? maxHealthAttr.m_22115_() : entity.m_21233_();
        // A delay of 0 or less respawns during the death event itself; any positive delay is
        // queued for onServerTick.
        if (data.respawnDelayTicks <= 0) {
            respawn(level, entity.m_6095_(), data, maxHealth);
        } else {
            PENDING_RESPAWNS.add(new PendingRespawn(level, entity.m_6095_(), data, maxHealth, data.respawnDelayTicks));
        }
    }

    /**
     * Creates a new mob of the same type at the block centre of respawnPos, finalizes it as
     * MOB_SUMMONED and restores max health and RPG attributes. It then fills health, adds the mob
     * to the level and writes a field-by-field copy of the config, so the replacement behaves and
     * respawns the same way. A type that does not create a Mob yields nothing.
     */
    private static void respawn(ServerLevel level, EntityType<?> type, NpcData data, double maxHealth) {
        BlockPos pos = data.respawnPos;
        if (pos == null) {
            return;
        }
        Object created = type.m_20615_(level);
        if (!(created instanceof Mob replacement)) {
            return;
        }
        replacement.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        replacement.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);

        AttributeInstance newMaxHealthAttr = replacement.m_21051_(Attributes.f_22276_);
        if (newMaxHealthAttr != null) {
            newMaxHealthAttr.m_22100_(maxHealth);
        }
        RpgMobAttributeApplier.apply(replacement, data.attributesTag);
        // Health is filled only after the attributes are applied, so it matches the new maximum.
        replacement.m_21153_(replacement.m_21233_());
        level.m_7967_(replacement);

        // The hotbar and waypoint list are duplicated rather than shared, so queued data and the
        // replacement do not alias mutable lists.
        NpcData copy = new NpcData();
        copy.aggro = data.aggro;
        copy.fakeMelee = data.fakeMelee;
        copy.damage = data.damage;
        copy.respawnPos = data.respawnPos;
        copy.respawnDimension = data.respawnDimension;
        copy.respawnDelayTicks = data.respawnDelayTicks;
        copy.rangedAttack = data.rangedAttack;
        copy.rangedHotbar = data.rangedHotbar.copy();
        copy.passive = data.passive;
        copy.aggroOnHit = data.aggroOnHit;
        copy.anchorPos = data.anchorPos;
        copy.pathWaypoints.addAll(data.pathWaypoints);
        copy.attributesTag = data.attributesTag.m_6426_();
        copy.save(replacement);
    }
}
