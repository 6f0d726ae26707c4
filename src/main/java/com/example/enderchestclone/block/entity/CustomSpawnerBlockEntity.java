package com.example.enderchestclone.block.entity;

import com.example.enderchestclone.core.CoreLootTable;
import com.example.enderchestclone.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

// Block entity behind Custom Spawner. Owns its configuration (mob types, interval, spawn count,
// spawn radius, max nearby, spawn conditions, routing) and, server-side every tick, drives the
// wave/pulse spawn loop and steers the mobs it spawned (exit point, room/gate funnelling, tether,
// follow path).
//
// Follow path: waypoints are simple absolute BlockPos coordinates. Each mob tracks its own
// waypoint index, advances when within WAYPOINT_ARRIVAL_DISTANCE of the current waypoint to the
// next one not occupied by another mob, and wraps around to form a loop.
public class CustomSpawnerBlockEntity extends BlockEntity {

    // Sane bounds so devs can't accidentally lock up the server by typing absurd values in chat.
    public static final int MIN_INTERVAL_TICKS = 20;
    /**
     * Every setter below clamps into its matching MIN/MAX pair, so values set through them always
     * stay inside these bounds.
     */
    public static final int MAX_INTERVAL_TICKS = 6000;
    public static final int MIN_SPAWN_COUNT = 1;
    public static final int MAX_SPAWN_COUNT = 8;
    public static final int MIN_MAX_NEARBY = 1;
    public static final int MAX_MAX_NEARBY = 32;
    public static final int MIN_SPAWN_RADIUS = 1;
    public static final int MAX_SPAWN_RADIUS = 16;
    // Pulse = ticks between the individual mobs in one wave.
    public static final int MIN_PULSE_TICKS = 1;
    public static final int MAX_PULSE_TICKS = 200;
    // Activation range = how close a player must be to the anchor before the spawner does anything.
    public static final int MIN_ACTIVATION_RANGE = 4;
    public static final int MAX_ACTIVATION_RANGE = 64;
    // Tether: how far a mob is allowed to wander from the anchor (spawner or set anchor point)
    // when NOT actively fighting. Past it, the mob is walked back toward the anchor.
    public static final int MIN_TETHER_RADIUS = 2;
    public static final int MAX_TETHER_RADIUS = 64;
    // Max ticks a mob can sit outside the tether before it despawns outright.
    public static final int MIN_RETURN_TICKS = 20;
    public static final int MAX_RETURN_TICKS = 2000;
    // Max light level at the anchor for the spawner to spawn anything. -1 disables this condition
    // entirely (spawn regardless of light, the default). 0 means total darkness.
    public static final int MIN_LIGHT_LEVEL = -1;
    /**
     * -1 sits below every real light level, so "maxLightLevel >= 0" alone tells whether the light
     * check is on.
     */
    public static final int MAX_LIGHT_LEVEL = 15;
    // Time-of-day condition: gate whether spawning can happen depending on day/night.
    public static final int TIME_MODE_ANY = 0;
    /**
     * The modes are 0..2 with no gaps; cycleTimeOfDayMode relies on that by stepping with "% 3".
     */
    public static final int TIME_MODE_DAY = 1;   // only spawn during the day
    public static final int TIME_MODE_NIGHT = 2; // only spawn during the night
    private static final String TAG_SPAWNER_POS = "EccSpawnerPos";
    private static final double WAYPOINT_ARRIVAL_DISTANCE = 2.0;
    private static final int NAV_REISSUE_INTERVAL_TICKS = 20;
    // Distance (blocks) a freshly spawned mob must reach its scattered initial destination to be
    // considered "arrived" and released back into normal follow-path behavior.
    private static final double INITIAL_ARRIVAL_DISTANCE = 2.0;
    // Half-width (blocks) of the random scatter applied to each mob's individual initial destination
    // when a routing exit point is set, so several mobs spawning in the same pulse don't all try to
    // occupy the exact same block when they arrive.
    private static final int INITIAL_DESTINATION_JITTER = 2;

    // Optional custom name of the spawner itself. Null means no custom name set.
    @Nullable
    private String customName;

    // Single-mob setup: one mob type used for every spawn while the multi-mob list is empty.
    @Nullable
    private String entityTypeId;
    @Nullable
    private CoreLootTable lootTable;

    // ===== Multi-mob wave system =====
    // The spawner can spawn from a configurable LIST of mob types instead of just one.
    // mobSpawnMode controls how the entry is chosen:
    //   MOB_MODE_SEQUENTIAL - cycle through mobEntries in order, each active for its durationTicks.
    //   MOB_MODE_RANDOM     - pick randomly for each spawn, weighted by each entry's weight value.
    public static final int MOB_MODE_SEQUENTIAL = 0;
    public static final int MOB_MODE_RANDOM = 1;
    /**
     * addMobEntry drops any add beyond this many entries.
     */
    public static final int MAX_MOB_ENTRIES = 12;
    public static final int MIN_MOB_WEIGHT = 1;
    public static final int MAX_MOB_WEIGHT = 100;
    public static final int MIN_MOB_DURATION_TICKS = 20;
    public static final int MAX_MOB_DURATION_TICKS = 12000; // 10 minutes

    /**
     * One wave-list entry. entityTypeId and spawnDataTag are fixed at construction. Weight,
     * duration, loot, boss flag and name are edited in place, and getMobEntries hands out these
     * same objects.
     */
    public static final class MobEntry {
        public final String entityTypeId;
        @Nullable
        public final CompoundTag spawnDataTag;
        public int weight;
        public int durationTicks;
        // Per-entry loot table override. When set, wins over the spawner-wide lootTable for any mob
        // spawned from THIS entry (see getLootTableFor). Null = use the spawner-wide lootTable.
        @Nullable
        public CoreLootTable lootTable;
        // Boss flag: spawned mobs from this entry show a boss bar (see spawnOne/updateBossBars).
        public boolean boss;
        // Optional display name given to spawned mobs of this entry. Blank = no name.
        public String customName;

        /**
         * These defaults match what the load method falls back to for missing weight and
         * durationTicks keys.
         */
        public MobEntry(String entityTypeId, @Nullable CompoundTag spawnDataTag) {
            this.entityTypeId = entityTypeId;
            this.spawnDataTag = spawnDataTag;
            this.weight = 1;
            this.durationTicks = 200; // 10 seconds
            this.boss = false;
            this.customName = "";
        }
    }

    /**
     * Order matters: sequential mode walks this list by index, and mobEntryIndexBySpawnedMob
     * stores positions in it.
     */
    private final java.util.List<MobEntry> mobEntries = new java.util.ArrayList<>();
    private int mobSpawnMode = MOB_MODE_SEQUENTIAL;
    private int activeMobIndex = 0;
    /**
     * Ticks left before the sequential cycle moves to the next entry. It is not saved; the load
     * method resets it to 0.
     */
    private int ticksUntilMobCycle = 0;

    @Nullable
    private CompoundTag spawnDataTag;

    // Ranged attack items given to every mob this spawner spawns. Empty by default; when any slot
    // is filled, each spawned mob gets its own copy in its NpcData (see spawnOne()).
    private com.example.enderchestclone.core.ItemHotbarData rangedHotbar = new com.example.enderchestclone.core.ItemHotbarData();

    // Wave timing and size. Nothing spawns until a mob type is configured.
    private int intervalTicks = 200;
    private int spawnCount = 2;
    private int maxNearby = 6;
    private int spawnRadius = 4;
    private int pulseTicks = 10;

    // Custom RPG attribute map applied to every mob spawned via this spawner.
    private CompoundTag attributesTag = new CompoundTag();

    // Point the activation range, spawn conditions and tether are measured from. Defaults to this
    // block's own position when not set.
    @Nullable
    private BlockPos anchorOverride;
    // How close a player must be to the anchor before the spawner does anything at all.
    private int activationRange = 16;
    // Soft leash from the anchor point, in blocks - mobs stay put as long as they're either inside
    // this radius OR actively fighting; once a mob drifts OUTSIDE the radius (and is not in
    // combat) it is sent straight back to the anchor.
    private int tetherRadius = 12;
    // How many consecutive ticks a mob is allowed to sit outside the tether radius before the
    // spawner gives up and despawns it entirely.
    private int maxReturnTicks = 200;
    // Max light level at the anchor; above it the spawner won't spawn anything until the area is
    // dark enough again. -1 = no light check.
    private int maxLightLevel = -1;
    // Optional block requirement: a block id that must be the exact block sitting directly beneath
    // the anchor for the spawner to spawn. Null = no requirement.
    @Nullable
    private String requiredBlockId;
    // Optional time-of-day gate (day/night only). TIME_MODE_ANY = ignore time.
    private int timeOfDayMode = TIME_MODE_ANY;

    // ===== Exit point routing =====
    // Where freshly spawned mobs are routed to after spawning before the normal follow-path loop
    // takes over. See updateTrackedMobs for how
    // exitPoint/roomCornerA/roomCornerB/gatePos/funnelPoints interact.
    @Nullable
    private BlockPos exitPoint;

    // Room boundary corners - two opposite corners of an axis-aligned box bounding the room this
    // spawner is meant to fill. While the gate is closed, mobs outside the room are walked back.
    @Nullable
    private BlockPos roomCornerA;
    @Nullable
    private BlockPos roomCornerB;

    // A block position (typically a Lever Block or redstone-powered block) that acts as a door
    // gate - while it is closed, mobs outside the room are sent to the nearest funnel point (or
    // back into the room). When it opens, mobs resume their normal behavior.
    @Nullable
    private BlockPos gatePos;

    // Funnel block positions that channel mobs back while the gate is closed. Each mob outside the
    // room goes to whichever funnel point is closest to it. Empty = mobs outside the room are
    // walked to the nearest point inside the room instead.
    private final java.util.List<BlockPos> funnelPoints = new java.util.ArrayList<>();

    // Wave state: -1 = idle, counting ticksUntilNextWave down to the next wave;
    // 0+ = mobs already spawned in the current wave, one per pulseTicks.
    private int mobsSpawnedThisWave = -1;
    /**
     * Starts at 0, so the first idle tick that reaches tickSpawning starts a wave right away.
     */
    private int ticksUntilNextWave = 0;
    private int ticksUntilNextPulse = 0;
    private int navTickCounter = 0;
    private boolean powered = false;
    // Dev/testing override - bypasses the need for a real redstone signal.
    private boolean forcedActive = false;

    /**
     * Absolute waypoint positions, visited in order, wrapping from the last back to the first.
     */
    private final List<BlockPos> path = new ArrayList<>();
    private final List<UUID> trackedMobs = new ArrayList<>();
    // Parallel to trackedMobs - each mob's current index into `path`.
    private final Map<UUID, Integer> waypointIndexByMob = new HashMap<>();
    // Leash tracking - how many consecutive ticks each tethered mob has been outside tetherRadius
    // of the anchor. Cleared whenever the mob comes back inside the radius. Once this reaches
    // maxReturnTicks, the mob despawns outright.
    private final Map<UUID, Integer> ticksOverTether = new HashMap<>();
    // Mobs that are still in their initial "travel to exit point" phase (haven't arrived at their
    // scattered destination yet). Cleared per-mob once it arrives, after which normal
    // gate/room/follow-path logic takes over.
    private final Set<UUID> pendingInitialMove = new HashSet<>();
    // Per-mob scattered initial destination (only meaningful while that mob is pending initial
    // move). Kept separately from `exitPoint` so multiple mobs entering the same exit don't all try
    // to stand on the exact same block. Cleared once the mob arrives or despawns.
    private final Map<UUID, BlockPos> initialDestinationByMob = new HashMap<>();
    // Links each spawned mob to the entry it came from (by index into mobEntries), captured at
    // spawn time, so getLootTableFor can find that entry's per-entry loot table override.
    private final Map<UUID, Integer> mobEntryIndexBySpawnedMob = new HashMap<>();
    // Boss bars - one per active boss mob, visible to all players within BOSS_BAR_RADIUS of that
    // specific mob (recomputed each tick, players toggled per-bar as they move in/out of range so
    // several bosses can each be tracked around different players independently). Cleared as the
    // corresponding boss dies or despawns (see pruneDeadTrackedMobs).
    private final Map<UUID, net.minecraft.server.level.ServerBossEvent> bossBarsByMob = new HashMap<>();
    /**
     * Compared against squared player distance, so 64 blocks becomes 4096.
     */
    private static final double BOSS_BAR_RADIUS = 64.0;

    public CustomSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CUSTOM_SPAWNER.get(), pos, state);
    }

    // ---- Custom name ------------------------------------------------------

    @Nullable
    public String getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable String customName) {
        // Blank and null both store null, so saving leaves the key out and loading yields null
        // again.
        this.customName = (customName == null || customName.isBlank()) ? null : customName;
        this.m_6596_();
    }

    // ---- Entity type ------------------------------------------------------

    @Nullable
    public String getEntityTypeId() {
        return this.entityTypeId;
    }

    public void setEntityTypeId(@Nullable String entityTypeId) {
        setEntityTypeId(entityTypeId, null);
    }

    /**
     * Only used while mobEntries is empty; once any entry exists, spawnOne takes the type and NBT
     * from the entry instead.
     */
    public void setEntityTypeId(@Nullable String entityTypeId, @Nullable CompoundTag spawnDataTag) {
        this.entityTypeId = entityTypeId;
        this.spawnDataTag = spawnDataTag;
        this.m_6596_();
    }

    @Nullable
    public CompoundTag getSpawnDataTag() {
        return this.spawnDataTag;
    }

    // ---- Multi-mob wave system --------------------------------------------

    public int getMobSpawnMode() {
        return this.mobSpawnMode;
    }

    public void cycleMobSpawnMode() {
        // Switching mode leaves activeMobIndex and the cycle timer untouched, so sequential mode
        // resumes from the same entry.
        this.mobSpawnMode = (this.mobSpawnMode == MOB_MODE_SEQUENTIAL) ? MOB_MODE_RANDOM : MOB_MODE_SEQUENTIAL;
        this.m_6596_();
    }

    public java.util.List<MobEntry> getMobEntries() {
        // An unmodifiable snapshot of the list; the MobEntry objects inside it are the live ones.
        return List.copyOf(this.mobEntries);
    }

    public int getActiveMobIndex() {
        return this.activeMobIndex;
    }

    /** Appends a new mob type to this spawner's wave list. No-op if the list is already full. */
    public void addMobEntry(String entityTypeId, @Nullable CompoundTag spawnDataTag) {
        // When the list is full the add is dropped and nothing is marked changed.
        if (this.mobEntries.size() >= MAX_MOB_ENTRIES) {
            return;
        }
        this.mobEntries.add(new MobEntry(entityTypeId, spawnDataTag));
        this.m_6596_();
    }

    public void removeMobEntry(int index) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        this.mobEntries.remove(index);
        // Keeps the sequential cursor in range. For example, removing the last of three entries
        // while index 2 is active resets it to 0.
        if (this.activeMobIndex >= this.mobEntries.size()) {
            this.activeMobIndex = 0;
        }
        this.m_6596_();
    }

    public void moveMobEntryUp(int index) {
        // Index 0 is already at the top, so it is rejected along with out-of-range indices.
        if (index <= 0 || index >= this.mobEntries.size()) {
            return;
        }
        java.util.Collections.swap(this.mobEntries, index, index - 1);
        this.m_6596_();
    }

    public void moveMobEntryDown(int index) {
        // The last entry cannot move further down; size() - 1 excludes it.
        if (index < 0 || index >= this.mobEntries.size() - 1) {
            return;
        }
        java.util.Collections.swap(this.mobEntries, index, index + 1);
        this.m_6596_();
    }

    public void adjustMobEntryWeight(int index, int delta) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        MobEntry entry = this.mobEntries.get(index);
        // Clamped to 1..100; for example, weight 95 plus 10 gives 100.
        entry.weight = Math.max(MIN_MOB_WEIGHT, Math.min(MAX_MOB_WEIGHT, entry.weight + delta));
        this.m_6596_();
    }

    public void toggleMobEntryBoss(int index) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        MobEntry entry = this.mobEntries.get(index);
        entry.boss = !entry.boss;
        this.m_6596_();
    }

    /** Sets the custom display name given to spawned mobs of this entry (blank clears it). */
    public void setMobEntryName(int index, String name) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        this.mobEntries.get(index).customName = name == null ? "" : name;
        this.m_6596_();
    }

    public void adjustMobEntryDuration(int index, int deltaTicks) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        MobEntry entry = this.mobEntries.get(index);
        entry.durationTicks = Math.max(MIN_MOB_DURATION_TICKS, Math.min(MAX_MOB_DURATION_TICKS, entry.durationTicks + deltaTicks));
        this.m_6596_();
    }

    /** True if spawning can proceed - either the single-mob field or at least one wave entry is set. */
    private boolean hasAnyMobConfigured() {
        // A non-empty wave list counts even when no single-mob type is set.
        return this.entityTypeId != null || !this.mobEntries.isEmpty();
    }

    /** Chooses which entry the next spawn uses, per mobSpawnMode. Returns null if the list is empty. */
    @Nullable
    private MobEntry resolveSpawnEntry() {
        if (this.mobEntries.isEmpty()) {
            return null;
        }
        if (this.mobSpawnMode == MOB_MODE_RANDOM) {
            // Weighted pick. With weights 3 and 1 the total is 4 and the roll is 0..3: rolls 0-2
            // give the first entry, roll 3 gives the second.
            int totalWeight = 0;
            for (MobEntry entry : this.mobEntries) {
                // Each weight counts as at least 1, so an entry stored below 1 still gets a chance
                // and the total is never 0.
                totalWeight += Math.max(1, entry.weight);
            }
            int roll = java.util.concurrent.ThreadLocalRandom.current().nextInt(Math.max(1, totalWeight));
            int cumulative = 0;
            for (MobEntry entry : this.mobEntries) {
                cumulative += Math.max(1, entry.weight);
                if (roll < cumulative) {
                    return entry;
                }
            }
            // Only reached if the loop ends without a hit, which the cumulative sum covering every
            // roll prevents.
            return this.mobEntries.get(this.mobEntries.size() - 1);
        }
        // Guards against an index left past the end, for example one loaded from a tag after the
        // list got shorter.
        if (this.activeMobIndex >= this.mobEntries.size()) {
            this.activeMobIndex = 0;
        }
        return this.mobEntries.get(this.activeMobIndex);
    }

    /** Advances the sequential cycle on its own timer (called once per tick while powered). */
    private void tickMobCycle() {
        // With one entry there is nothing to cycle, and random mode ignores activeMobIndex.
        if (this.mobSpawnMode != MOB_MODE_SEQUENTIAL || this.mobEntries.size() <= 1) {
            return;
        }
        if (this.ticksUntilMobCycle <= 0) {
            // Timer not started yet (fresh or reloaded): give the current entry its full duration.
            this.ticksUntilMobCycle = this.mobEntries.get(this.activeMobIndex % this.mobEntries.size()).durationTicks;
        }
        this.ticksUntilMobCycle--;
        if (this.ticksUntilMobCycle <= 0) {
            this.activeMobIndex = (this.activeMobIndex + 1) % this.mobEntries.size();
            // The new entry's own duration sets how long it stays active; 200 ticks is 10 seconds.
            this.ticksUntilMobCycle = this.mobEntries.get(this.activeMobIndex).durationTicks;
        }
    }

    /**
     * Resolves a held item to the mob type + spawn NBT it represents: either a real vanilla spawn egg
     * (its entity type) or an item EasyNpcCompat recognises (its entity type plus its spawn NBT, which
     * is merged onto the spawned entity - see spawnOne). Returns null if the held item is neither.
     */
    @Nullable
    public static EggResolution resolveEggItem(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.Item item = stack.m_41720_();
        net.minecraft.world.entity.EntityType<?> type;
        CompoundTag spawnData = null;
        if (item instanceof net.minecraft.world.item.SpawnEggItem spawnEgg) {
            type = spawnEgg.m_43228_(stack.m_41783_());
        } else {
            type = com.example.enderchestclone.core.EasyNpcCompat.tryGetEntityType(stack);
            if (type != null) {
                spawnData = com.example.enderchestclone.core.EasyNpcCompat.trySpawnDataTag(stack);
            }
        }
        // The item is neither a spawn egg nor something EasyNpcCompat recognises.
        if (type == null) {
            return null;
        }
        // An unregistered type yields no resolution rather than an id string.
        net.minecraft.resources.ResourceLocation typeId = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
        return typeId == null ? null : new EggResolution(typeId.toString(), spawnData);
    }

    /** See {@link #resolveEggItem}. Immutable pairing of a spawnable entity-type id with optional
     *  extra spawn NBT. */
    public static final class EggResolution {
        public final String entityTypeId;
        @Nullable
        public final CompoundTag spawnDataTag;

        public EggResolution(String entityTypeId, @Nullable CompoundTag spawnDataTag) {
            this.entityTypeId = entityTypeId;
            this.spawnDataTag = spawnDataTag;
        }
    }

    // ---- Public accessors -------------------------------------------------

    public int getIntervalTicks() {
        return this.intervalTicks;
    }

    public void setIntervalTicks(int intervalTicks) {
        // Clamped to 20..6000 ticks; 20 ticks is one second at the normal 20 ticks per second.
        this.intervalTicks = Math.max(MIN_INTERVAL_TICKS, Math.min(MAX_INTERVAL_TICKS, intervalTicks));
        this.m_6596_();
    }

    public int getSpawnCount() {
        return this.spawnCount;
    }

    public void setSpawnCount(int spawnCount) {
        this.spawnCount = Math.max(MIN_SPAWN_COUNT, Math.min(MAX_SPAWN_COUNT, spawnCount));
        this.m_6596_();
    }

    public int getMaxNearby() {
        return this.maxNearby;
    }

    public void setMaxNearby(int maxNearby) {
        this.maxNearby = Math.max(MIN_MAX_NEARBY, Math.min(MAX_MAX_NEARBY, maxNearby));
        this.m_6596_();
    }

    public int getSpawnRadius() {
        return this.spawnRadius;
    }

    public void setSpawnRadius(int spawnRadius) {
        this.spawnRadius = Math.max(MIN_SPAWN_RADIUS, Math.min(MAX_SPAWN_RADIUS, spawnRadius));
        this.m_6596_();
    }

    public int getPulseTicks() {
        return this.pulseTicks;
    }

    public void setPulseTicks(int pulseTicks) {
        this.pulseTicks = Math.max(MIN_PULSE_TICKS, Math.min(MAX_PULSE_TICKS, pulseTicks));
        this.m_6596_();
    }

    public boolean isPowered() {
        return this.powered;
    }

    public void setForcedActive(boolean forcedActive) {
        this.forcedActive = forcedActive;
    }

    public CompoundTag getAttributesTag() {
        return this.attributesTag;
    }

    public void setAttributesTag(CompoundTag attributesTag) {
        this.attributesTag = attributesTag;
        this.m_6596_();
    }

    /** The loot table override applied to mobs this spawner spawns. Null = none set. */
    @Nullable
    public CoreLootTable getLootTable() {
        return this.lootTable;
    }

    /** Sets or clears (null) this spawner's loot table override for mobs it spawns. */
    public void setLootTable(@Nullable CoreLootTable lootTable) {
        this.lootTable = lootTable;
        this.m_6596_();
    }

    public boolean hasLootTableOverride() {
        return this.lootTable != null;
    }

    /**
     * Ranged attack items given to every mob this spawner spawns. Empty unless slots are
     * explicitly filled.
     */
    public com.example.enderchestclone.core.ItemHotbarData getRangedHotbar() {
        return this.rangedHotbar;
    }

    /** True if at least one ranged attack item slot is filled. */
    public boolean hasRangedHotbar() {
        return this.rangedHotbar.hasAnyItem();
    }

    /**
     * Applies a specific loot table override to a single mob entry in the wave list (overriding the
     * spawner-wide default lootTable for mobs spawned from that entry only). No-op if the index is
     * out of range.
     */
    public void applyLootTableToMobEntry(int index, com.example.enderchestclone.core.CoreLootTable table) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        // Deep-copy via save()/load() rather than storing the caller's instance directly, so the
        // entry never shares one mutable CoreLootTable with the caller or another entry.
        this.mobEntries.get(index).lootTable = com.example.enderchestclone.core.CoreLootTable.load(table.save());
        this.m_6596_();
    }

    /** Clears a per-mob loot table override; falls back to the spawner-wide default again. */
    public void clearMobEntryLootTable(int index) {
        if (index < 0 || index >= this.mobEntries.size()) {
            return;
        }
        this.mobEntries.get(index).lootTable = null;
        this.m_6596_();
    }

    /** True if a specific mob entry has its own loot override (which wins over the spawner-wide default). */
    public boolean mobEntryHasLootTable(int index) {
        return index >= 0 && index < this.mobEntries.size() && this.mobEntries.get(index).lootTable != null;
    }

    /**
     * Resolves the loot table that should apply to a given spawned mob (by its entity UUID): its own
     * source entry's per-entry override if that entry has one, otherwise the spawner-wide lootTable
     * (which itself may be null).
     */
    @Nullable
    public com.example.enderchestclone.core.CoreLootTable getLootTableFor(java.util.UUID mobUuid) {
        // The stored index is the entry's position in mobEntries at spawn time.
        Integer entryIndex = this.mobEntryIndexBySpawnedMob.get(mobUuid);
        // An index past the current end, for example after entries were removed, falls through to
        // the spawner-wide table.
        if (entryIndex != null && entryIndex >= 0 && entryIndex < this.mobEntries.size()) {
            com.example.enderchestclone.core.CoreLootTable perMob = this.mobEntries.get(entryIndex).lootTable;
            if (perMob != null) {
                return perMob;
            }
        }
        return this.lootTable;
    }

    /** @return the position of the spawner stored on a spawned mob, or null if the mob was not
     *  spawned by a custom spawner. */
    @Nullable
    public static BlockPos getSpawnerPos(LivingEntity entity) {
        // Mobs without the stamp written by spawnOne give null.
        return entity.getPersistentData().m_128441_(TAG_SPAWNER_POS)
                ? NbtUtils.m_129239_(entity.getPersistentData().m_128469_(TAG_SPAWNER_POS))
                : null;
    }

    public List<BlockPos> getPath() {
        // Returns the live list, not a copy.
        return this.path;
    }

    public List<UUID> getTrackedMobs() {
        // A snapshot, so a caller iterating it is unaffected by mobs pruned or added during a
        // tick.
        return List.copyOf(this.trackedMobs);
    }

    public int getTrackedMobCount() {
        return this.trackedMobs.size();
    }

    public int getMobsSpawnedThisWave() {
        return this.mobsSpawnedThisWave;
    }

    public int getTicksUntilNextWave() {
        return this.ticksUntilNextWave;
    }

    public int getTicksUntilNextPulse() {
        return this.ticksUntilNextPulse;
    }

    // ---- Path mutation ----------------------------------------------------

    public void addWaypoint(BlockPos pos) {
        // Duplicates are allowed, so the same position may appear twice in the path.
        this.path.add(pos.m_7949_()); // immutable copy
        this.m_6596_();
    }

    public boolean removeWaypoint(BlockPos pos) {
        // Removes only the first matching position. Any removal shifts later indices, so every
        // mob's stored waypoint index is dropped and mobs restart at waypoint 0.
        boolean removed = this.path.remove(pos);
        if (removed) {
            this.waypointIndexByMob.clear();
            this.m_6596_();
        }
        return removed;
    }

    public boolean removeLastWaypoint() {
        if (this.path.isEmpty()) {
            return false;
        }
        this.path.remove(this.path.size() - 1);
        this.waypointIndexByMob.clear();
        this.m_6596_();
        return true;
    }

    public void clearPath() {
        this.path.clear();
        this.waypointIndexByMob.clear();
        this.m_6596_();
    }

    /** @return the explicitly set anchor point, or null if still defaulting to this block's own position. */
    @Nullable
    public BlockPos getAnchorOverride() {
        return this.anchorOverride;
    }

    /** @return what the activation range and tether are currently measured from - the set anchor
     *  point if one exists, otherwise this block's own position. */
    public BlockPos getAnchor() {
        // This is also the fallback after the override is cleared.
        return this.anchorOverride != null ? this.anchorOverride : this.m_58899_();
    }

    public void setAnchorOverride(BlockPos anchor) {
        this.anchorOverride = anchor.m_7949_();
        this.m_6596_();
    }

    public void clearAnchorOverride() {
        this.anchorOverride = null;
        this.m_6596_();
    }

    public int getActivationRange() {
        return this.activationRange;
    }

    public void setActivationRange(int activationRange) {
        this.activationRange = Math.max(MIN_ACTIVATION_RANGE, Math.min(MAX_ACTIVATION_RANGE, activationRange));
        this.m_6596_();
    }

    public int getTetherRadius() {
        return this.tetherRadius;
    }

    public void setTetherRadius(int tetherRadius) {
        this.tetherRadius = Math.max(MIN_TETHER_RADIUS, Math.min(MAX_TETHER_RADIUS, tetherRadius));
        this.m_6596_();
    }

    public int getMaxReturnTicks() {
        return this.maxReturnTicks;
    }

    public void setMaxReturnTicks(int maxReturnTicks) {
        this.maxReturnTicks = Math.max(MIN_RETURN_TICKS, Math.min(MAX_RETURN_TICKS, maxReturnTicks));
        this.m_6596_();
    }

    public int getMaxLightLevel() {
        return this.maxLightLevel;
    }

    public void setMaxLightLevel(int maxLightLevel) {
        this.maxLightLevel = Math.max(MIN_LIGHT_LEVEL, Math.min(MAX_LIGHT_LEVEL, maxLightLevel));
        this.m_6596_();
    }

    @Nullable
    public String getRequiredBlockId() {
        return this.requiredBlockId;
    }

    public void setRequiredBlockId(@Nullable String requiredBlockId) {
        this.requiredBlockId = requiredBlockId;
        this.m_6596_();
    }

    public int getTimeOfDayMode() {
        return this.timeOfDayMode;
    }

    public void setTimeOfDayMode(int timeOfDayMode) {
        this.timeOfDayMode = timeOfDayMode;
        this.m_6596_();
    }

    public void cycleTimeOfDayMode() {
        // Steps ANY -> DAY -> NIGHT -> ANY.
        this.timeOfDayMode = (this.timeOfDayMode + 1) % 3;
        this.m_6596_();
    }

    // ---- Exit point routing -----------------------------------------------

    @Nullable
    public BlockPos getExitPoint() {
        return this.exitPoint;
    }

    public void setExitPoint(BlockPos exitPoint) {
        this.exitPoint = exitPoint.m_7949_();
        this.m_6596_();
    }

    public void clearExitPoint() {
        this.exitPoint = null;
        this.m_6596_();
    }

    // ---- Room boundary ----------------------------------------------------

    public void setRoomCornerA(BlockPos pos) {
        this.roomCornerA = pos.m_7949_();
        this.m_6596_();
    }

    public void setRoomCornerB(BlockPos pos) {
        this.roomCornerB = pos.m_7949_();
        this.m_6596_();
    }

    public void clearRoom() {
        this.roomCornerA = null;
        this.roomCornerB = null;
        this.m_6596_();
    }

    public boolean hasRoom() {
        return this.roomCornerA != null && this.roomCornerB != null;
    }

    @Nullable
    public BlockPos getRoomMin() {
        if (!this.hasRoom()) {
            return null;
        }
        // Corners may be set in any order. For example, A (5,70,-3) and B (1,64,2) give min
        // (1,64,-3) and max (5,70,2).
        return new BlockPos(
                Math.min(this.roomCornerA.m_123341_(), this.roomCornerB.m_123341_()),
                Math.min(this.roomCornerA.m_123342_(), this.roomCornerB.m_123342_()),
                Math.min(this.roomCornerA.m_123343_(), this.roomCornerB.m_123343_()));
    }

    @Nullable
    public BlockPos getRoomMax() {
        if (!this.hasRoom()) {
            return null;
        }
        return new BlockPos(
                Math.max(this.roomCornerA.m_123341_(), this.roomCornerB.m_123341_()),
                Math.max(this.roomCornerA.m_123342_(), this.roomCornerB.m_123342_()),
                Math.max(this.roomCornerA.m_123343_(), this.roomCornerB.m_123343_()));
    }

    // ---- Gate (lever/redstone door) + funnel points -----------------------

    @Nullable
    public BlockPos getGatePos() {
        return this.gatePos;
    }

    public void setGatePos(BlockPos gatePos) {
        this.gatePos = gatePos.m_7949_();
        this.m_6596_();
    }

    public void clearGate() {
        this.gatePos = null;
        this.m_6596_();
    }

    public java.util.List<BlockPos> getFunnelPoints() {
        return this.funnelPoints;
    }

    public void addFunnelPoint(BlockPos pos) {
        this.funnelPoints.add(pos.m_7949_());
        this.m_6596_();
    }

    public void clearFunnelPoints() {
        this.funnelPoints.clear();
        this.m_6596_();
    }

    // ---- Tick -------------------------------------------------------------

    public void tick(ServerLevel level, BlockPos pos, BlockState state) {
        // Always runs, even when inactive - keeps trackedMobs clean so the spawner's mob count
        // never drifts upward from mobs that died/despawned.
        this.pruneDeadTrackedMobs(level);
        // Runs before the player-range check, so boss bars keep tracking health and nearby players
        // even when nobody is near the anchor.
        this.updateBossBars(level);

        // Set before the player check, so isPowered reflects this tick's signal even when the rest
        // of the tick is skipped.
        this.powered = level.m_276867_(pos) || this.forcedActive;

        BlockPos anchor = this.getAnchor();
        // Measured from the centre of the anchor block, not its corner.
        boolean playerNearby = level.m_45914_(anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5,
                this.activationRange);

        // Without a player in activation range, neither spawning nor mob steering runs this tick.
        if (!playerNearby) {
            return;
        }

        if (this.powered && this.hasAnyMobConfigured()) {
            // The sequential cycle advances whenever powered, a player is in range and a mob is
            // configured, even while the conditional triggers below fail.
            this.tickMobCycle();
            if (this.meetsConditionalTriggers(level, anchor)) {
                // pos is passed on, not the anchor, so mobs spawn around the spawner block itself
                // even when an anchor override is set.
                this.tickSpawning(level, pos);
            }
        }

        // Steering runs whenever any mobs are still tracked, regardless of powered state - once
        // unpowered, new spawning stops (see the `if` above) but mobs already out keep following
        // their route.
        if (!this.trackedMobs.isEmpty()) {
            this.updateTrackedMobs(level, anchor);
        }
    }

    /** Extra runtime conditions (light level, specific block under the anchor, time of day) that
     *  must all pass before spawning may advance - while they fail, the wave timer just pauses
     *  (doesn't reset or skip ahead) until everything lines up again. */
    private boolean meetsConditionalTriggers(ServerLevel level, BlockPos anchor) {
        // Light is only checked when maxLightLevel is 0..15. For example, with 7, a light level of
        // 8 at the anchor blocks spawning.
        if (this.maxLightLevel >= 0 && level.m_46803_(anchor) > this.maxLightLevel) {
            return false;
        }

        if (this.requiredBlockId != null) {
            // The block directly beneath the anchor, compared by its full registry id string.
            BlockState below = level.m_8055_(anchor.m_7495_());
            ResourceLocation belowId = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(below.m_60734_());
            if (belowId == null || !belowId.toString().equals(this.requiredBlockId)) {
                return false;
            }
        }

        if (this.timeOfDayMode == TIME_MODE_DAY && isNight(level)) {
            return false;
        }
        if (this.timeOfDayMode == TIME_MODE_NIGHT && !isNight(level)) {
            return false;
        }

        return true;
    }

    /** Night is day time 13000 up to (not including) 23000; everything else counts as day. */
    private static boolean isNight(ServerLevel level) {
        // Reduced modulo 24000 so any total maps into a single day; for example, 37000 becomes
        // 13000, the first night tick.
        long timeOfDay = level.m_46468_() % 24000L;
        return timeOfDay >= 13000L && timeOfDay < 23000L;
    }

    /**
     * Wave state machine. With spawnCount 2 and pulseTicks 10: the tick that leaves idle spawns
     * nothing, the next tick spawns the first mob, ten ticks later the second spawns, and one tick
     * after that the wave closes and intervalTicks starts counting.
     */
    private void tickSpawning(ServerLevel level, BlockPos pos) {
        if (this.mobsSpawnedThisWave < 0) {
            // Idle between waves - count down the long interval before starting the next one.
            this.ticksUntilNextWave--;
            if (this.ticksUntilNextWave <= 0) {
                this.mobsSpawnedThisWave = 0; // kick off a new wave, first mob spawns immediately
                this.ticksUntilNextPulse = 0;
            }
            return;
        }

        // Checked before the pulse countdown, so the closing tick spawns nothing.
        if (this.mobsSpawnedThisWave >= this.spawnCount) {
            // Wave complete - settle into the long interval until the next one.
            this.mobsSpawnedThisWave = -1;
            // The countdown restarts from the current intervalTicks, so a changed interval takes
            // effect from the next gap.
            this.ticksUntilNextWave = this.intervalTicks;
            return;
        }

        this.ticksUntilNextPulse--;
        // Paused ticks (no player, unpowered, failed conditions) never reach here, so a wave in
        // progress resumes where it stopped.
        if (this.ticksUntilNextPulse > 0) {
            return;
        }

        // Max nearby cap - at or above it this pulse spawns nothing, but it still counts toward
        // completing the wave.
        if (this.trackedMobs.size() < this.maxNearby) {
            // Capped by the number of mobs this spawner tracks, not by every mob in the area.
            this.spawnOne(level, pos);
        }

        // Counted even when the cap or a failed spawn means no mob appeared, so a wave never
        // stalls.
        this.mobsSpawnedThisWave++;
        this.ticksUntilNextPulse = this.pulseTicks;
    }

    private void pruneDeadTrackedMobs(ServerLevel level) {
        // When a mob is gone, every per-mob map entry and its boss bar are dropped along with it.
        this.trackedMobs.removeIf(uuid -> {
            Entity entity = level.m_8791_(uuid);
            boolean gone = entity == null || !entity.m_6084_();
            if (gone) {
                this.waypointIndexByMob.remove(uuid);
                this.ticksOverTether.remove(uuid);
                this.pendingInitialMove.remove(uuid);
                this.initialDestinationByMob.remove(uuid);
                this.mobEntryIndexBySpawnedMob.remove(uuid);
                net.minecraft.server.level.ServerBossEvent bossBar = this.bossBarsByMob.remove(uuid);
                if (bossBar != null) {
                    bossBar.m_7706_(); // clear it for any players still watching
                }
            }
            return gone;
        });
    }

    /** Keeps each active boss bar in sync with its mob (health fraction) and with which players are
     *  close enough to see it (<= BOSS_BAR_RADIUS of that specific mob), toggling visibility
     *  per-player as they move in/out of range rather than tearing down and rebuilding every tick. */
    private void updateBossBars(ServerLevel level) {
        if (this.bossBarsByMob.isEmpty()) {
            return;
        }
        // Squared once so each player test avoids a square root.
        double radiusSqr = BOSS_BAR_RADIUS * BOSS_BAR_RADIUS;
        for (Map.Entry<UUID, net.minecraft.server.level.ServerBossEvent> entry : this.bossBarsByMob.entrySet()) {
            Entity mobEntity = level.m_8791_(entry.getKey());
            net.minecraft.server.level.ServerBossEvent bossBar = entry.getValue();
            if (!(mobEntity instanceof LivingEntity living) || !living.m_6084_()) {
                bossBar.m_7706_();
                continue;
            }
            // Health as a fraction of max, clamped to 0..1; for example, 15 of 20 gives 0.75. A
            // max of 0 shows an empty bar instead of dividing by zero.
            bossBar.m_142711_(living.m_21233_() > 0 ? Mth.m_14036_(living.m_21223_() / living.m_21233_(), 0.0f, 1.0f) : 0.0f);

            for (net.minecraft.server.level.ServerPlayer player : level.m_6907_()) {
                boolean inRange = player.m_20280_(mobEntity) <= radiusSqr;
                boolean tracked = bossBar.m_8324_().contains(player);
                // Players are added or removed only when they cross the radius, not re-added every
                // tick.
                if (inRange && !tracked) {
                    bossBar.m_6543_(player);
                } else if (!inRange && tracked) {
                    bossBar.m_6539_(player);
                }
            }
        }
    }

    private void spawnOne(ServerLevel level, BlockPos pos) {
        MobEntry entry = this.resolveSpawnEntry();
        // A null entry only happens when the list is empty, so the single-mob fields are the
        // fallback.
        String spawnTypeId = entry != null ? entry.entityTypeId : this.entityTypeId;
        CompoundTag spawnNbt = entry != null ? entry.spawnDataTag : this.spawnDataTag;
        if (spawnTypeId == null) {
            return;
        }

        // A type id that does not resolve ends this attempt; the pulse still counts toward the
        // wave.
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(spawnTypeId));
        if (entityType == null) {
            return;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Uniform offset in -spawnRadius..spawnRadius. Radius 4 gives nextInt(9) - 4, so -4..4 on
        // x and z: a 9x9 square around the spawner at its own height.
        int dx = random.nextInt(this.spawnRadius * 2 + 1) - this.spawnRadius;
        int dz = random.nextInt(this.spawnRadius * 2 + 1) - this.spawnRadius;
        BlockPos spawnPos = pos.m_7918_(dx, 0, dz);

        // The matching end call sits in finally, so an exception during the spawn cannot leave the
        // protected state open.
        com.example.enderchestclone.core.SpawnerSpawnProtection.beginProtectedSpawn();
        Entity spawned;
        try {
            // A null result means nothing spawned, and nothing is tracked.
            spawned = entityType.m_262496_(level, spawnPos, MobSpawnType.SPAWNER);
        } finally {
            com.example.enderchestclone.core.SpawnerSpawnProtection.endProtectedSpawn();
        }
        if (spawned == null) {
            return;
        }

        UUID mobUuid = spawned.m_20148_();
        // Tracked before any further setup, so the mob counts toward maxNearby even if later steps
        // are skipped.
        this.trackedMobs.add(mobUuid);
        // Stamp this spawner's position onto the mob (read back via getSpawnerPos).
        spawned.getPersistentData().m_128365_(TAG_SPAWNER_POS, NbtUtils.m_129224_(pos));
        if (entry != null) {
            // resolveSpawnEntry returns the list's own object, so indexOf finds its current
            // position.
            this.mobEntryIndexBySpawnedMob.put(mobUuid, this.mobEntries.indexOf(entry));
        }

        // Merge the captured spawn NBT (e.g. from an NPC egg) onto the freshly spawned entity.
        if (spawnNbt != null) {
            try {
                CompoundTag nbtCopy = spawned.m_20240_(new CompoundTag());
                nbtCopy.m_128391_(spawnNbt);
                spawned.m_20258_(nbtCopy);
            } catch (Exception ignored) {
                // Best-effort only - a bad/incompatible NBT paste shouldn't block the spawn itself.
            }
        }

        // Per-mob-entry custom name applied after the NBT merge so it wins over any saved
        // spawnDataTag name.
        if (entry != null && !entry.customName.isBlank()) {
            spawned.m_6593_(net.minecraft.network.chat.Component.m_237113_(entry.customName));
            spawned.m_20340_(true);
        }

        // Boss entries get a red progress boss bar, tracked per mob in bossBarsByMob.
        if (entry != null && entry.boss && spawned instanceof LivingEntity bossLiving) {
            net.minecraft.server.level.ServerBossEvent bar = new net.minecraft.server.level.ServerBossEvent(
                    bossLiving.m_5446_(),
                    net.minecraft.world.BossEvent.BossBarColor.RED,
                    net.minecraft.world.BossEvent.BossBarOverlay.PROGRESS);
            // The bar starts full and with no players; updateBossBars refreshes the fraction from
            // real health and adds players within range.
            bar.m_142711_(1.0f);
            this.bossBarsByMob.put(mobUuid, bar);
        }

        // Give every spawned mob its own scattered initial destination near the exit point rather
        // than sending them all to the exact same block - they walk there first, then switch to
        // normal follow-path behavior once they arrive (see updateTrackedMobs/pendingInitialMove).
        if (this.exitPoint != null) {
            // A jitter of 2 gives offsets -2..2 on x and z, so destinations fall in a 5x5 square
            // centred on the exit point.
            int jitterX = random.nextInt(INITIAL_DESTINATION_JITTER * 2 + 1) - INITIAL_DESTINATION_JITTER;
            int jitterZ = random.nextInt(INITIAL_DESTINATION_JITTER * 2 + 1) - INITIAL_DESTINATION_JITTER;
            this.initialDestinationByMob.put(mobUuid, this.exitPoint.m_7918_(jitterX, 0, jitterZ));
            // Without an exit point no mob enters the initial-move phase, and the follow path
            // applies at once.
            this.pendingInitialMove.add(mobUuid);
        }

        // Make the mob aggressive and ranged, giving it its own copy of the shared ranged hotbar.
        if (this.rangedHotbar.hasAnyItem() && spawned instanceof LivingEntity livingSpawned) {
            com.example.enderchestclone.core.NpcData npcData = com.example.enderchestclone.core.NpcData.get(livingSpawned);
            npcData.aggro = true;
            npcData.rangedAttack = true;
            npcData.rangedHotbar = this.rangedHotbar.copy();
            npcData.save(livingSpawned);
        }

        // Apply the spawner's custom RPG attribute map to this specific mob.
        if (spawned instanceof LivingEntity livingForAttrs) {
            com.example.enderchestclone.core.RpgMobAttributeApplier.apply(livingForAttrs, this.attributesTag);
        }

        this.m_6596_();
    }

    private void updateTrackedMobs(ServerLevel level, BlockPos anchor) {
        this.navTickCounter++;
        // Fires on every 20th call of this method. Calls only happen on ticks with a player in
        // range and mobs tracked, so the real spacing can exceed 20 ticks.
        boolean reissueThisTick = (navTickCounter % NAV_REISSUE_INTERVAL_TICKS) == 0;
        Vec3 anchorVec = new Vec3(anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5);
        // Squared to match squared distances. Radius 12 gives 144, so a mob 10 blocks off in both
        // x and z (200) is outside.
        double tetherRadiusSqr = (double) this.tetherRadius * this.tetherRadius;

        // Shared aggro: if any one of this spawner's own mobs already has a target, every other
        // idle mob of the same spawner immediately targets it too. Only mobs spawned by THIS
        // spawner can ever receive this.
        this.shareAggroTarget(level);

        // Occupancy of each waypoint index by the tracked mobs - used to keep multiple mobs
        // from stacking onto the same waypoint node. When a mob arrives at its waypoint, it
        // advances to the next index that's NOT already taken by another mob.
        java.util.Map<Integer, Integer> occupiedWaypoints = new java.util.HashMap<>();
        // Counts are seeded from the indices stored before this tick, then updated as each mob
        // advances below.
        for (int idx : this.waypointIndexByMob.values()) {
            occupiedWaypoints.merge(idx, 1, Integer::sum);
        }

        boolean anyRemoved = false;
        Iterator<UUID> iterator = this.trackedMobs.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);
            // Missing, dead or non-Mob entries are just skipped here; pruning at the start of the
            // next tick drops the missing and dead ones.
            if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                continue;
            }

            // Room + gate funnelling (only applies once a room is set AND the gate is closed AND the
            // mob is outside the room - then it is walked to the nearest funnel point, or back
            // inside the room if no funnel points are set). This runs INSTEAD of all logic below.
            if (this.hasRoom() && !this.isGateOpen(level) && !this.isInsideRoom(mob.m_20183_())) {
                // Room enforcement comes before the initial-move phase, the tether and the path.
                // With a room set and the gate closed, a mob outside the room is steered only
                // here, even one still heading for its exit point. No gate set counts as closed.
                BlockPos target = this.funnelPoints.isEmpty()
                        ? this.clampToRoom(mob.m_20183_())
                        : this.nearestFunnelPoint(mob.m_20183_());
                // On reissue ticks the move order is always sent; between them, it depends on the
                // navigation's current state.
                if (!reissueThisTick && mob.m_21573_().m_26572_()) {
                    continue;
                }
                // x and z aim at the block centre; y is the block's own level.
                mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 1.0);
                continue;
            }

            // Initial "go to exit point" phase - only cleared once the mob has actually physically
            // arrived near its scattered destination, so it never skips straight to following the
            // regular path without walking out to the exit first.
            if (this.pendingInitialMove.contains(uuid)) {
                // Tether and path logic are skipped until the mob arrives, so a pending mob is
                // never leashed back or despawned by the tether.
                this.handleInitialMove(mob, uuid, reissueThisTick);
                continue;
            }

            // Leash check - a mob without a target that has strayed beyond tetherRadius of the
            // anchor is sent back to the anchor; if it stays outside for maxReturnTicks it despawns.
            boolean fighting = mob.m_5448_() != null;
            // Any current target exempts the mob; the leash only applies while it has none.
            if (!fighting && mob.m_20182_().m_82557_(anchorVec) > tetherRadiusSqr) {
                mob.m_21573_().m_26519_(anchorVec.f_82479_, anchorVec.f_82480_, anchorVec.f_82481_, 1.0);
                // Counts ticks spent outside that reach this check. With the default of 200, a mob
                // despawns after 200 such ticks, which is 10 seconds if every tick runs.
                int ticks = this.ticksOverTether.merge(uuid, 1, Integer::sum);
                if (ticks >= this.maxReturnTicks) {
                    // Leash ran dry - despawn it outright rather than letting it linger forever.
                    mob.m_146870_();
                    // Removed through the iterator, since the tracked list is being walked right
                    // now.
                    iterator.remove();
                    this.waypointIndexByMob.remove(uuid);
                    this.ticksOverTether.remove(uuid);
                    this.pendingInitialMove.remove(uuid);
                    this.initialDestinationByMob.remove(uuid);
                    this.mobEntryIndexBySpawnedMob.remove(uuid);
                    net.minecraft.server.level.ServerBossEvent leashedBossBar = this.bossBarsByMob.remove(uuid);
                    if (leashedBossBar != null) {
                        leashedBossBar.m_7706_();
                    }
                    anyRemoved = true;
                    continue;
                }
                continue;
            }
            // Mob is inside the tether again (or in combat) - clear any accumulated leash time so it
            // isn't one step away from despawning the very next tick it strays outside.
            this.ticksOverTether.remove(uuid);

            // With no path set, mobs inside the tether are left to their own AI.
            if (this.path.isEmpty()) {
                continue;
            }

            // New mobs start at 0. The modulo keeps a stored index valid if the path got shorter;
            // for example, index 5 on a 4-point path means waypoint 1.
            int waypointIdx = this.waypointIndexByMob.getOrDefault(uuid, 0) % this.path.size();
            BlockPos waypoint = this.path.get(waypointIdx);
            double distSqr = mob.m_20183_().m_123331_(waypoint);

            // Squared on both sides: arrival within 2 blocks means a squared distance of at most
            // 4.
            if (distSqr <= WAYPOINT_ARRIVAL_DISTANCE * WAYPOINT_ARRIVAL_DISTANCE) {
                // The mob's own slot is released first, so it doesn't count against itself when
                // picking the next free one.
                occupiedWaypoints.merge(waypointIdx, -1, Integer::sum);
                // For example, on a 4-point path, leaving index 1 while index 2 is taken chooses
                // index 3.
                waypointIdx = nextFreeWaypointIndex(waypointIdx, occupiedWaypoints);
                occupiedWaypoints.merge(waypointIdx, 1, Integer::sum);
                this.waypointIndexByMob.put(uuid, waypointIdx);
                waypoint = this.path.get(waypointIdx);
                mob.m_21573_().m_26519_(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5, 1.0);
                continue;
            }

            // Between reissues, a mob heading to a waypoint keeps its previous move order.
            if (reissueThisTick) {
                mob.m_21573_().m_26519_(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5, 1.0);
            }
        }

        if (anyRemoved) {
            this.m_6596_();
        }
    }

    /** Drives a just-spawned mob toward its own scattered initial destination near the exit point.
     *  Once it physically reaches it, the mob is cleared from pendingInitialMove for good - from then
     *  on normal (room/gate/follow-path) behavior takes over with no further special handling. */
    private void handleInitialMove(Mob mob, UUID uuid, boolean reissueThisTick) {
        BlockPos destination = this.initialDestinationByMob.get(uuid);
        // A pending mob with no stored destination leaves the phase at once instead of staying
        // pending.
        if (destination == null) {
            this.pendingInitialMove.remove(uuid);
            return;
        }

        double distSqr = mob.m_20183_().m_123331_(destination);
        // Same 2-block radius as waypoints, compared squared (4).
        if (distSqr <= INITIAL_ARRIVAL_DISTANCE * INITIAL_ARRIVAL_DISTANCE) {
            this.pendingInitialMove.remove(uuid);
            this.initialDestinationByMob.remove(uuid);
            return;
        }

        if (reissueThisTick || !mob.m_21573_().m_26572_()) {
            mob.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, 1.0);
        }
    }

    // ---- Room / gate / funnel helpers --------------------------------------

    private boolean isInsideRoom(BlockPos pos) {
        BlockPos min = this.getRoomMin();
        BlockPos max = this.getRoomMax();
        // With no room set, every position counts as inside.
        if (min == null || max == null) {
            return true; // no room configured - nothing to enforce
        }
        // Bounds are inclusive on all three axes, so the corner blocks themselves are inside.
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    /** Clamps a position to the room's min/max corners - used as a simple fallback target when no
     *  funnel points have been set, so a mob outside the room is still walked back inside it. */
    private BlockPos clampToRoom(BlockPos pos) {
        BlockPos min = this.getRoomMin();
        BlockPos max = this.getRoomMax();
        if (min == null || max == null) {
            return pos; // no room configured - nothing to clamp to
        }
        // Each axis is clamped separately. With room x 0..10, a mob at x 14 gets x 10, while axes
        // already in range stay as they are.
        return new BlockPos(
                Mth.m_14045_(pos.m_123341_(), min.m_123341_(), max.m_123341_()),
                Mth.m_14045_(pos.m_123342_(), min.m_123342_(), max.m_123342_()),
                Mth.m_14045_(pos.m_123343_(), min.m_123343_(), max.m_123343_()));
    }

    /**
     * The caller must ensure funnelPoints is non-empty, because get(0) below needs at least one
     * point.
     */
    private BlockPos nearestFunnelPoint(BlockPos from) {
        BlockPos best = this.funnelPoints.get(0);
        double bestDist = best.m_123331_(from);
        for (BlockPos candidate : this.funnelPoints) {
            double dist = candidate.m_123331_(from);
            // Strict less-than, so on a tie the earlier funnel point wins.
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Reads the gate block to decide whether the funnel/room-enforcement should apply.
     * - For a LeverBlock: powered (lever on) = gate open.
     * - For a block with the checked boolean state property: that property's value.
     * - Otherwise: the block receiving a redstone signal = open.
     * - No gate set = gate is treated as permanently closed so room rules still apply.
     */
    private boolean isGateOpen(ServerLevel level) {
        // No gate means closed, which keeps room rules in force permanently.
        if (this.gatePos == null) {
            return false;
        }
        BlockState gateState = level.m_8055_(this.gatePos);
        // Levers are checked first, by their own powered property.
        if (gateState.m_60734_() instanceof LeverBlock) {
            return gateState.m_61143_(LeverBlock.f_54622_);
        }
        if (gateState.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_)) {
            return gateState.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_);
        }
        // Only blocks with neither a lever nor the checked state property fall back to the
        // redstone signal at the gate position.
        return level.m_276867_(this.gatePos);
    }

    /** If any tracked mob already has a living target, push that same target onto every other mob of
     *  this spawner that doesn't have one yet. Only ever iterates this spawner's own trackedMobs. */
    private void shareAggroTarget(ServerLevel level) {
        LivingEntity sharedTarget = null;
        // The first tracked mob with a target wins, in trackedMobs order.
        for (UUID uuid : this.trackedMobs) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof Mob mob && mob.m_6084_() && mob.m_5448_() != null) {
                sharedTarget = mob.m_5448_();
                break;
            }
        }
        // A target that has since died is not shared.
        if (sharedTarget == null || !sharedTarget.m_6084_()) {
            return;
        }
        for (UUID uuid : this.trackedMobs) {
            Entity entity = level.m_8791_(uuid);
            // Mobs that already have a target keep it.
            if (entity instanceof Mob mob && mob.m_6084_() && mob.m_5448_() == null) {
                mob.m_6710_(sharedTarget);
            }
        }
    }

    /** Starting from `fromIndex`, walk forward (wrapping) to find the nearest waypoint not already
     *  occupied by another mob. Falls back to fromIndex+1 if every slot appears taken. */
    private int nextFreeWaypointIndex(int fromIndex, java.util.Map<Integer, Integer> occupied) {
        int size = this.path.size();
        // step runs 1..size, so the scan ends at fromIndex itself, which is free unless another
        // mob holds it. On a 1-point path this returns 0.
        for (int step = 1; step <= size; step++) {
            int candidate = (fromIndex + step) % size;
            if (occupied.getOrDefault(candidate, 0) <= 0) {
                return candidate;
            }
        }
        // When every slot is taken by others, move on one anyway; for example, from 1 to 2 on a
        // 4-point path.
        return (fromIndex + 1) % size;
    }

    // ---- Persistence ------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Only configuration and tracked UUIDs are written. Wave progress, the cycle timer,
        // waypoint indices, tether counters, initial destinations, entry links and boss bars are
        // not.
        super.m_183515_(tag);
        if (this.customName != null) {
            tag.m_128359_("customName", this.customName);
        }
        if (this.entityTypeId != null) {
            tag.m_128359_("entityTypeId", this.entityTypeId);
        }
        if (this.spawnDataTag != null) {
            tag.m_128365_("spawnDataTag", this.spawnDataTag);
        }
        // An empty attribute map is left out; the load method restores it as a new empty tag.
        if (!this.attributesTag.m_128456_()) {
            tag.m_128365_("attributesTag", this.attributesTag);
        }
        if (this.lootTable != null) {
            tag.m_128365_("lootTable", this.lootTable.save());
        }
        tag.m_128365_("rangedHotbar", this.rangedHotbar.save());
        tag.m_128405_("mobSpawnMode", this.mobSpawnMode);
        tag.m_128405_("activeMobIndex", this.activeMobIndex);
        ListTag mobEntriesTag = new ListTag();
        for (MobEntry entry : this.mobEntries) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("entityTypeId", entry.entityTypeId);
            if (entry.spawnDataTag != null) {
                entryTag.m_128365_("spawnDataTag", entry.spawnDataTag);
            }
            entryTag.m_128405_("weight", entry.weight);
            entryTag.m_128405_("durationTicks", entry.durationTicks);
            if (entry.lootTable != null) {
                entryTag.m_128365_("lootTable", entry.lootTable.save());
            }
            entryTag.m_128379_("boss", entry.boss);
            entryTag.m_128359_("customName", entry.customName);
            mobEntriesTag.add(entryTag);
        }
        tag.m_128365_("mobEntries", mobEntriesTag);
        tag.m_128405_("intervalTicks", this.intervalTicks);
        tag.m_128405_("spawnCount", this.spawnCount);
        tag.m_128405_("maxNearby", this.maxNearby);
        tag.m_128405_("spawnRadius", this.spawnRadius);
        tag.m_128405_("pulseTicks", this.pulseTicks);
        tag.m_128405_("activationRange", this.activationRange);
        tag.m_128405_("tetherRadius", this.tetherRadius);
        tag.m_128405_("maxReturnTicks", this.maxReturnTicks);
        tag.m_128405_("maxLightLevel", this.maxLightLevel);
        tag.m_128405_("timeOfDayMode", this.timeOfDayMode);
        if (this.requiredBlockId != null) {
            tag.m_128359_("requiredBlockId", this.requiredBlockId);
        }
        if (this.anchorOverride != null) {
            tag.m_128365_("anchorOverride", NbtUtils.m_129224_(this.anchorOverride));
        }
        if (this.exitPoint != null) {
            tag.m_128365_("exitPoint", NbtUtils.m_129224_(this.exitPoint));
        }
        if (this.roomCornerA != null) {
            tag.m_128365_("roomCornerA", NbtUtils.m_129224_(this.roomCornerA));
        }
        if (this.roomCornerB != null) {
            tag.m_128365_("roomCornerB", NbtUtils.m_129224_(this.roomCornerB));
        }
        if (this.gatePos != null) {
            tag.m_128365_("gatePos", NbtUtils.m_129224_(this.gatePos));
        }

        ListTag pathTag = new ListTag();
        for (BlockPos p : this.path) {
            pathTag.add(NbtUtils.m_129224_(p));
        }
        tag.m_128365_("path", pathTag);

        ListTag funnelTag = new ListTag();
        for (BlockPos p : this.funnelPoints) {
            funnelTag.add(NbtUtils.m_129224_(p));
        }
        tag.m_128365_("funnelPoints", funnelTag);

        ListTag mobListTag = new ListTag();
        for (UUID uuid : this.trackedMobs) {
            CompoundTag mobTag = new CompoundTag();
            // Each UUID is wrapped in its own compound under "id", so the list holds compounds
            // like the other lists.
            mobTag.m_128362_("id", uuid);
            mobListTag.add(mobTag);
        }
        tag.m_128365_("trackedMobs", mobListTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.customName = tag.m_128441_("customName") ? tag.m_128461_("customName") : null;
        this.entityTypeId = tag.m_128441_("entityTypeId") ? tag.m_128461_("entityTypeId") : null;
        // 10 is the NBT compound tag type; a key holding any other type reads as absent.
        this.spawnDataTag = tag.m_128425_("spawnDataTag", 10) ? tag.m_128469_("spawnDataTag") : null;
        this.attributesTag = tag.m_128425_("attributesTag", 10) ? tag.m_128469_("attributesTag") : new CompoundTag();
        this.lootTable = tag.m_128425_("lootTable", 10) ? CoreLootTable.load(tag.m_128469_("lootTable")) : null;
        this.rangedHotbar = tag.m_128425_("rangedHotbar", 10) ? com.example.enderchestclone.core.ItemHotbarData.load(tag.m_128469_("rangedHotbar")) : new com.example.enderchestclone.core.ItemHotbarData();
        this.mobSpawnMode = tag.m_128441_("mobSpawnMode") ? tag.m_128451_("mobSpawnMode") : MOB_MODE_SEQUENTIAL;
        // Restored as stored; resolveSpawnEntry resets it to 0 if it points past the loaded list.
        this.activeMobIndex = tag.m_128441_("activeMobIndex") ? tag.m_128451_("activeMobIndex") : 0;
        this.mobEntries.clear();
        ListTag mobEntriesTag = tag.m_128437_("mobEntries", 10);
        for (int i = 0; i < mobEntriesTag.size(); i++) {
            CompoundTag entryTag = mobEntriesTag.m_128728_(i);
            MobEntry entry = new MobEntry(entryTag.m_128461_("entityTypeId"),
                    entryTag.m_128425_("spawnDataTag", 10) ? entryTag.m_128469_("spawnDataTag") : null);
            entry.weight = entryTag.m_128441_("weight") ? entryTag.m_128451_("weight") : 1;
            entry.durationTicks = entryTag.m_128441_("durationTicks") ? entryTag.m_128451_("durationTicks") : 200;
            entry.lootTable = entryTag.m_128425_("lootTable", 10) ? CoreLootTable.load(entryTag.m_128469_("lootTable")) : null;
            entry.boss = entryTag.m_128471_("boss");
            entry.customName = entryTag.m_128461_("customName");
            this.mobEntries.add(entry);
        }
        // The sequential timer restarts at 0 after every load.
        this.ticksUntilMobCycle = 0;
        this.intervalTicks = tag.m_128441_("intervalTicks") ? tag.m_128451_("intervalTicks") : 200;
        this.spawnCount = tag.m_128441_("spawnCount") ? tag.m_128451_("spawnCount") : 2;
        this.maxNearby = tag.m_128441_("maxNearby") ? tag.m_128451_("maxNearby") : 6;
        this.spawnRadius = tag.m_128441_("spawnRadius") ? tag.m_128451_("spawnRadius") : 4;
        this.pulseTicks = tag.m_128441_("pulseTicks") ? tag.m_128451_("pulseTicks") : 10;
        this.activationRange = tag.m_128441_("activationRange") ? tag.m_128451_("activationRange") : 16;
        this.tetherRadius = tag.m_128441_("tetherRadius") ? tag.m_128451_("tetherRadius") : 12;
        this.maxReturnTicks = tag.m_128441_("maxReturnTicks") ? tag.m_128451_("maxReturnTicks") : 200;
        this.maxLightLevel = tag.m_128441_("maxLightLevel") ? tag.m_128451_("maxLightLevel") : -1;
        this.timeOfDayMode = tag.m_128441_("timeOfDayMode") ? tag.m_128451_("timeOfDayMode") : TIME_MODE_ANY;
        this.requiredBlockId = tag.m_128441_("requiredBlockId") ? tag.m_128461_("requiredBlockId") : null;
        this.anchorOverride = tag.m_128441_("anchorOverride") ? NbtUtils.m_129239_(tag.m_128469_("anchorOverride")) : null;
        this.exitPoint = tag.m_128441_("exitPoint") ? NbtUtils.m_129239_(tag.m_128469_("exitPoint")) : null;
        this.roomCornerA = tag.m_128441_("roomCornerA") ? NbtUtils.m_129239_(tag.m_128469_("roomCornerA")) : null;
        this.roomCornerB = tag.m_128441_("roomCornerB") ? NbtUtils.m_129239_(tag.m_128469_("roomCornerB")) : null;
        this.gatePos = tag.m_128441_("gatePos") ? NbtUtils.m_129239_(tag.m_128469_("gatePos")) : null;

        this.path.clear();
        ListTag pathTag = tag.m_128437_("path", 10);
        for (int i = 0; i < pathTag.size(); i++) {
            this.path.add(NbtUtils.m_129239_(pathTag.m_128728_(i)));
        }

        this.funnelPoints.clear();
        ListTag funnelTag = tag.m_128437_("funnelPoints", 10);
        for (int i = 0; i < funnelTag.size(); i++) {
            this.funnelPoints.add(NbtUtils.m_129239_(funnelTag.m_128728_(i)));
        }

        // The per-mob maps are rebuilt empty. Reloaded mobs restart at waypoint 0, skip the
        // initial-move phase and fall back to the spawner-wide loot table.
        this.trackedMobs.clear();
        this.waypointIndexByMob.clear();
        this.ticksOverTether.clear();
        this.pendingInitialMove.clear();
        this.initialDestinationByMob.clear();
        this.mobEntryIndexBySpawnedMob.clear();
        ListTag mobListTag = tag.m_128437_("trackedMobs", 10);
        for (int i = 0; i < mobListTag.size(); i++) {
            this.trackedMobs.add(mobListTag.m_128728_(i).m_128342_("id"));
        }
    }
}
