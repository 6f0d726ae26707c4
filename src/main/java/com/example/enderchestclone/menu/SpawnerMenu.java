/*
 * Keeps a spawner's settings in step between server and client and turns numbered button clicks
 * into edits on a CustomSpawnerBlockEntity. One constructor runs on both sides and builds eighteen
 * DataSlots. On the server each slot reads straight from the block entity; on the client it falls
 * back to a cached int that slot sync fills. The public getters read through these slots, so the
 * same call returns live values on the server and last-synced values on the client. m_6366_ maps
 * each button id to a field change, a capture of the player's position, chat feedback, a sync
 * packet or a sub-editor, and the static buttonIdFor methods publish those ids.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.core.LootTableEditSession;
import com.example.enderchestclone.core.RpgMobAttributesEditSession;
import com.example.enderchestclone.core.SpawnerHotbarEditSession;
import com.example.enderchestclone.core.SpawnerWandEvents;
import com.example.enderchestclone.network.packets.S2CSyncMobEggsPacket;
import com.example.enderchestclone.network.packets.S2CSyncSpawnerConfigPacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Configuration menu for a {@link CustomSpawnerBlockEntity}.
 *
 * <p>The spawner's values are mirrored to the client through {@link DataSlot}s so the screen redraws
 * live. Button clicks are handled on the server and only for players with permission level 2.
 */
public class SpawnerMenu extends AbstractContainerMenu {

    /** The menu has no slots, so shift-clicking never moves anything. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /** Always valid; there is no distance check. */
    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /**
     * Every slot below checks this field to choose between the block entity's live value and its
     * own cached copy, so its nullness decides which side's behaviour applies.
     */
    @Nullable
    private final CustomSpawnerBlockEntity blockEntity; // null on the client side
    /**
     * Used only by getPos when blockEntity is null; on the server it is ignored even if non-null.
     */
    @Nullable
    private final BlockPos clientPos;                   // used client-side for the header display

    /**
     * These ten slots are two-way: reading returns the spawner value and writing stores it,
     * through the block entity when one is present.
     */
    private final DataSlot intervalSlot;
    private final DataSlot countSlot;
    private final DataSlot maxNearbySlot;
    private final DataSlot radiusSlot;
    private final DataSlot pulseSlot;
    private final DataSlot activationRangeSlot;
    private final DataSlot tetherRadiusSlot;
    private final DataSlot maxReturnTicksSlot;
    private final DataSlot maxLightLevelSlot;
    private final DataSlot timeOfDayModeSlot;
    /**
     * These eight slots are one-way status values; they hold counts, timers or 0/1 flags and never
     * change the spawner.
     */
    private final DataSlot trackedCountSlot;
    private final DataSlot mobsSpawnedThisWaveSlot;
    private final DataSlot ticksUntilNextWaveSlot;
    private final DataSlot ticksUntilNextPulseSlot;
    private final DataSlot funnelPointCountSlot;
    private final DataSlot pathLengthSlot;
    private final DataSlot hasLootTableSlot;
    private final DataSlot hasRangedHotbarSlot;

    // button ids sent by the screen
    private static final int INTERVAL_DEC = 0;
    /**
     * m_6366_ dispatches on these ids, so each must stay unique. They run 0 to 39 with no gaps,
     * though they are not declared in numeric order (38 and 39 come after 37). The buttonIdFor
     * accessors at the end return the same values, so a caller need not repeat the numbers.
     */
    private static final int INTERVAL_INC = 1;
    private static final int COUNT_DEC = 2;
    private static final int COUNT_INC = 3;
    private static final int MAX_DEC = 4;
    private static final int MAX_INC = 5;
    private static final int RADIUS_DEC = 6;
    private static final int RADIUS_INC = 7;
    private static final int PULSE_DEC = 8;
    private static final int PULSE_INC = 9;
    private static final int ACTIVATION_DEC = 10;
    private static final int ACTIVATION_INC = 11;
    private static final int TETHER_DEC = 12;
    private static final int TETHER_INC = 13;
    private static final int RETURN_DEC = 14;
    private static final int RETURN_INC = 15;
    private static final int LIGHT_DEC = 16;
    private static final int LIGHT_INC = 17;
    private static final int TIME_MODE_CYCLE = 18;
    private static final int SET_REQUIRED_BLOCK = 19;
    private static final int CLEAR_REQUIRED_BLOCK = 20;
    private static final int RESET_ANCHOR = 21;
    private static final int SET_EXIT_POINT_HERE = 22;
    private static final int CLEAR_EXIT_POINT = 23;
    private static final int SET_ROOM_CORNER_A = 24;
    private static final int SET_ROOM_CORNER_B = 25;
    private static final int CLEAR_ROOM = 26;
    private static final int SET_GATE_HERE = 27;
    private static final int CLEAR_GATE = 28;
    private static final int ADD_FUNNEL_POINT_HERE = 29;
    private static final int CLEAR_FUNNEL_POINTS = 30;
    private static final int UNDO_LAST_WAYPOINT = 31;
    private static final int CLEAR_WAYPOINTS = 32;
    private static final int OPEN_LOOT_TABLE = 33;
    private static final int BIND_WAND = 34;
    private static final int UNBIND_WAND = 35;
    private static final int OPEN_MOB_EGGS = 36;
    private static final int CLEAR_MOB = 37;
    private static final int OPEN_RANGED_HOTBAR = 38;
    private static final int OPEN_ATTRIBUTES = 39;

    /** Reach of the raycast that picks the gate block the player is looking at. */
    private static final double GATE_PICK_DISTANCE = 20.0;

    /**
     * Step sizes for one click of the matching DEC/INC button; for example one ACTIVATION_INC
     * click on a range of 16 asks for 20, and one TETHER_DEC on 6 asks for 4.
     */
    private static final int ACTIVATION_STEP = 4;
    private static final int TETHER_STEP = 2;
    private static final int RETURN_STEP_TICKS = 20;
    private static final int LIGHT_STEP = 1;

    /**
     * Timing steps are in ticks: one INTERVAL_INC on an interval of 100 asks for 120, and one
     * PULSE_DEC on 15 asks for 10.
     */
    private static final int INTERVAL_STEP_TICKS = 20;
    private static final int PULSE_STEP_TICKS = 5;

    /**
     * Called with a non-null blockEntity on the server and with a null one plus the position on
     * the client. Both sides run the same sequence of m_38895_ calls, so the slot order must stay
     * identical if slots are added, removed or moved.
     */
    public SpawnerMenu(int pContainerId, @Nullable CustomSpawnerBlockEntity blockEntity, @Nullable BlockPos clientPos) {
        // The menu type comes from the registry holder, so ModMenuTypes must be registered before
        // any SpawnerMenu is built.
        super(ModMenuTypes.SPAWNER_MENU.get(), pContainerId);
        this.blockEntity = blockEntity;
        this.clientPos = clientPos;

        // server: pass-through to the block entity; client: local cache updated by the slot sync
        this.intervalSlot = this.m_38895_(new DataSlot() {
            // On the client this keeps the last value received; on the server it is written but
            // never read, because m_6501_ prefers the block entity whenever one is present.
            private int cached;
            @Override
            public int m_6501_() {
                // Server: the current interval from the block entity. Client: whatever m_6422_
                // last stored.
                return blockEntity != null ? blockEntity.getIntervalTicks() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                // On the server, a write through this slot also changes the spawner itself, not
                // just the cache.
                if (blockEntity != null) blockEntity.setIntervalTicks(pValue);
            }
        });

        this.countSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Same live-or-cached pattern as the interval slot, here for spawn count.
                return blockEntity != null ? blockEntity.getSpawnCount() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setSpawnCount(pValue);
            }
        });

        this.maxNearbySlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live max-nearby on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getMaxNearby() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setMaxNearby(pValue);
            }
        });

        this.radiusSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live spawn radius on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getSpawnRadius() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setSpawnRadius(pValue);
            }
        });

        this.pulseSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live pulse ticks on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getPulseTicks() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setPulseTicks(pValue);
            }
        });

        this.activationRangeSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live activation range on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getActivationRange() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setActivationRange(pValue);
            }
        });

        this.tetherRadiusSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live tether radius on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getTetherRadius() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setTetherRadius(pValue);
            }
        });

        this.maxReturnTicksSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live max-return ticks on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getMaxReturnTicks() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setMaxReturnTicks(pValue);
            }
        });

        this.maxLightLevelSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Live max light level on the server, cached copy on the client.
                return blockEntity != null ? blockEntity.getMaxLightLevel() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setMaxLightLevel(pValue);
            }
        });

        this.timeOfDayModeSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // The mode travels as a plain int; TIME_MODE_CYCLE changes it on the server
                // through cycleTimeOfDayMode, and this slot carries the result.
                return blockEntity != null ? blockEntity.getTimeOfDayMode() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) {
                this.cached = pValue;
                if (blockEntity != null) blockEntity.setTimeOfDayMode(pValue);
            }
        });

        // live status readouts — setting them only updates the local cache, never the block entity
        this.trackedCountSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // The server reports the block entity's current tracked-mob count; the client sees
                // the last number sent.
                return blockEntity != null ? blockEntity.getTrackedMobCount() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.mobsSpawnedThisWaveSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Progress of the current wave, read live on the server.
                return blockEntity != null ? blockEntity.getMobsSpawnedThisWave() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.ticksUntilNextWaveSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // A countdown read from the block entity each time it is queried, so the client
                // value moves as syncs arrive.
                return blockEntity != null ? blockEntity.getTicksUntilNextWave() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.ticksUntilNextPulseSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // The pulse countdown, read the same way as the wave countdown.
                return blockEntity != null ? blockEntity.getTicksUntilNextPulse() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        // funnel points, loot-table override, and ranged hotbar — also read-only on the client side
        this.funnelPointCountSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Only the list size crosses the wire, so the client can show how many funnel
                // points exist but not where they are.
                return blockEntity != null ? blockEntity.getFunnelPoints().size() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.pathLengthSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Waypoint count derived from getPath().size(); an empty path reads as 0.
                return blockEntity != null ? blockEntity.getPath().size() : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.hasLootTableSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // The boolean is carried as 1 or 0; hasLootTableOverride turns any non-zero value
                // back into true.
                return blockEntity != null ? (blockEntity.hasLootTableOverride() ? 1 : 0) : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });

        this.hasRangedHotbarSlot = this.m_38895_(new DataSlot() {
            private int cached;
            @Override
            public int m_6501_() {
                // Encoded as 1/0 like the loot-table flag and decoded by hasRangedHotbar.
                return blockEntity != null ? (blockEntity.hasRangedHotbar() ? 1 : 0) : this.cached;
            }
            @Override
            public void m_6422_(int pValue) { this.cached = pValue; }
        });
    }

    /**
     * These getters add no logic: they return whatever the slot's m_6501_ yields, which is live on
     * the server and last-synced on the client.
     */
    public int getIntervalTicks() { return intervalSlot.m_6501_(); }
    public int getSpawnCount() { return countSlot.m_6501_(); }
    public int getMaxNearby() { return maxNearbySlot.m_6501_(); }
    public int getSpawnRadius() { return radiusSlot.m_6501_(); }
    public int getPulseTicks() { return pulseSlot.m_6501_(); }
    /** Waypoint count — only the size is synced, not the path itself. */
    public int getPathLength() { return pathLengthSlot.m_6501_(); }
    public int getActivationRange() { return activationRangeSlot.m_6501_(); }
    public int getTetherRadius() { return tetherRadiusSlot.m_6501_(); }
    public int getMaxReturnTicks() { return maxReturnTicksSlot.m_6501_(); }
    public int getMaxLightLevel() { return maxLightLevelSlot.m_6501_(); }
    public int getTimeOfDayMode() { return timeOfDayModeSlot.m_6501_(); }
    public int getTrackedMobCount() { return trackedCountSlot.m_6501_(); }
    public int getMobsSpawnedThisWave() { return mobsSpawnedThisWaveSlot.m_6501_(); }
    public int getTicksUntilNextWave() { return ticksUntilNextWaveSlot.m_6501_(); }
    public int getTicksUntilNextPulse() { return ticksUntilNextPulseSlot.m_6501_(); }
    /** Funnel-point count — only the size is synced, not the list itself. */
    public int getFunnelPointCount() { return funnelPointCountSlot.m_6501_(); }
    /**
     * Any non-zero synced value counts as true, so only 0 means no override.
     */
    public boolean hasLootTableOverride() { return hasLootTableSlot.m_6501_() != 0; }
    /**
     * Same 0/1 decoding as hasLootTableOverride.
     */
    public boolean hasRangedHotbar() { return hasRangedHotbarSlot.m_6501_() != 0; }

    @Nullable
    public BlockPos getPos() {
        // Server: the block entity's own position. Client: the clientPos passed to the
        // constructor. Null only if both are null.
        return blockEntity != null ? blockEntity.m_58899_() : clientPos;
    }

    @Override
    public boolean m_6366_(Player pPlayer, int pId) {
        // Stops here on the client, where blockEntity is null, for any non-ServerPlayer, and for
        // players failing m_20310_(2); returning false reports the click as unhandled.
        if (blockEntity == null || !(pPlayer instanceof ServerPlayer serverPlayer)
                || !serverPlayer.m_20310_(2)) {
            return false;
        }
        // The DEC/INC cases read the current value, add or subtract one step and pass the result
        // to the setter. This method applies no bounds itself, so a COUNT_DEC on 0 passes -1 to
        // setSpawnCount.
        switch (pId) {
            case INTERVAL_DEC -> blockEntity.setIntervalTicks(blockEntity.getIntervalTicks() - INTERVAL_STEP_TICKS);
            case INTERVAL_INC -> blockEntity.setIntervalTicks(blockEntity.getIntervalTicks() + INTERVAL_STEP_TICKS);
            case COUNT_DEC -> blockEntity.setSpawnCount(blockEntity.getSpawnCount() - 1);
            case COUNT_INC -> blockEntity.setSpawnCount(blockEntity.getSpawnCount() + 1);
            case MAX_DEC -> blockEntity.setMaxNearby(blockEntity.getMaxNearby() - 1);
            case MAX_INC -> blockEntity.setMaxNearby(blockEntity.getMaxNearby() + 1);
            case RADIUS_DEC -> blockEntity.setSpawnRadius(blockEntity.getSpawnRadius() - 1);
            case RADIUS_INC -> blockEntity.setSpawnRadius(blockEntity.getSpawnRadius() + 1);
            case PULSE_DEC -> blockEntity.setPulseTicks(blockEntity.getPulseTicks() - PULSE_STEP_TICKS);
            case PULSE_INC -> blockEntity.setPulseTicks(blockEntity.getPulseTicks() + PULSE_STEP_TICKS);
            case ACTIVATION_DEC -> blockEntity.setActivationRange(blockEntity.getActivationRange() - ACTIVATION_STEP);
            case ACTIVATION_INC -> blockEntity.setActivationRange(blockEntity.getActivationRange() + ACTIVATION_STEP);
            case TETHER_DEC -> blockEntity.setTetherRadius(blockEntity.getTetherRadius() - TETHER_STEP);
            case TETHER_INC -> blockEntity.setTetherRadius(blockEntity.getTetherRadius() + TETHER_STEP);
            case RETURN_DEC -> blockEntity.setMaxReturnTicks(blockEntity.getMaxReturnTicks() - RETURN_STEP_TICKS);
            case RETURN_INC -> blockEntity.setMaxReturnTicks(blockEntity.getMaxReturnTicks() + RETURN_STEP_TICKS);
            case LIGHT_DEC -> blockEntity.setMaxLightLevel(blockEntity.getMaxLightLevel() - LIGHT_STEP);
            case LIGHT_INC -> blockEntity.setMaxLightLevel(blockEntity.getMaxLightLevel() + LIGHT_STEP);
            // The block entity owns the cycle order; this case only triggers it.
            case TIME_MODE_CYCLE -> blockEntity.cycleTimeOfDayMode();
            case SET_REQUIRED_BLOCK -> {
                // Uses the item returned by m_21205_; the failure message below asks for a block
                // in the main hand.
                ItemStack held = pPlayer.m_21205_();
                if (held.m_41720_() instanceof BlockItem blockItem) {
                    // Stores the registry key as a string such as "minecraft:stone". If the key
                    // lookup yields null, nothing changes and no message is sent.
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(blockItem.m_40614_());
                    if (id != null) {
                        blockEntity.setRequiredBlockId(id.toString());
                        pPlayer.m_213846_(Component.m_237113_("Required floor block set to " + id + "."));
                    }
                } else {
                    // Any non-block item, including an empty hand, ends up here and leaves the
                    // stored required block unchanged.
                    pPlayer.m_213846_(Component.m_237113_("Hold a block in your main hand to set the required floor block."));
                }
            }
            // Null clears the requirement rather than storing an empty id.
            case CLEAR_REQUIRED_BLOCK -> blockEntity.setRequiredBlockId(null);
            case RESET_ANCHOR -> blockEntity.clearAnchorOverride();
            case SET_EXIT_POINT_HERE -> {
                // The exit point, both room corners and each funnel point take the block position
                // from m_20183_ at click time, so the player must stand where the point should go
                // before clicking.
                blockEntity.setExitPoint(pPlayer.m_20183_());
                pPlayer.m_213846_(Component.m_237113_("Set this spawner's exit point to your position."));
            }
            case CLEAR_EXIT_POINT -> blockEntity.clearExitPoint();
            case SET_ROOM_CORNER_A -> {
                blockEntity.setRoomCornerA(pPlayer.m_20183_());
                pPlayer.m_213846_(Component.m_237113_("Set room corner A to your position."));
            }
            case SET_ROOM_CORNER_B -> {
                blockEntity.setRoomCornerB(pPlayer.m_20183_());
                pPlayer.m_213846_(Component.m_237113_("Set room corner B to your position."));
            }
            case CLEAR_ROOM -> blockEntity.clearRoom();
            case SET_GATE_HERE -> {
                // Casts up to GATE_PICK_DISTANCE blocks from the player's view; the gate is the
                // block looked at, not the block stood on.
                HitResult hit = pPlayer.m_19907_(GATE_PICK_DISTANCE, 0.0f, false);
                // A miss or a non-block hit leaves the gate unchanged and only sends the hint
                // message.
                if (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
                    blockEntity.setGatePos(blockHit.m_82425_());
                    pPlayer.m_213846_(Component.m_237113_("Set the gate to the block you're looking at."));
                } else {
                    pPlayer.m_213846_(Component.m_237113_("Look at a block (lever/door/etc.) to set it as the gate."));
                }
            }
            case CLEAR_GATE -> blockEntity.clearGate();
            case ADD_FUNNEL_POINT_HERE -> {
                blockEntity.addFunnelPoint(pPlayer.m_20183_());
                // The size is read after the add, so the first point is reported as #1 and the
                // third as #3.
                pPlayer.m_213846_(Component.m_237113_(
                        "Added funnel point #" + blockEntity.getFunnelPoints().size() + " at your position."));
            }
            case CLEAR_FUNNEL_POINTS -> blockEntity.clearFunnelPoints();
            case UNDO_LAST_WAYPOINT -> {
                // removeLastWaypoint reports whether anything was removed; the count in the
                // message is taken after removal, so a path of 3 reports 2 remaining.
                if (blockEntity.removeLastWaypoint()) {
                    pPlayer.m_213846_(Component.m_237113_(
                            "Removed the last waypoint. " + blockEntity.getPath().size() + " remaining."));
                } else {
                    pPlayer.m_213846_(Component.m_237113_("This spawner has no waypoints to remove."));
                }
            }
            case CLEAR_WAYPOINTS -> blockEntity.clearPath();
            // These three cases hand the ServerPlayer and block entity to separate editor sessions
            // and send no packet from here.
            case OPEN_LOOT_TABLE -> LootTableEditSession.openForSpawner(serverPlayer, blockEntity);
            case OPEN_RANGED_HOTBAR -> SpawnerHotbarEditSession.openForSpawner(serverPlayer, blockEntity);
            case OPEN_ATTRIBUTES -> RpgMobAttributesEditSession.openForSpawner(serverPlayer, blockEntity);
            case BIND_WAND -> {
                // The wand is bound to this spawner's position, and a config sync is then sent to
                // the clicking player only.
                SpawnerWandEvents.bindSpawner(serverPlayer, blockEntity.m_58899_());
                S2CSyncSpawnerConfigPacket.sendTo(serverPlayer, blockEntity);
            }
            case UNBIND_WAND -> {
                // Unbinding also resends the config so that player's client sees the change.
                SpawnerWandEvents.unbindSpawner(serverPlayer);
                S2CSyncSpawnerConfigPacket.sendTo(serverPlayer, blockEntity);
            }
            case OPEN_MOB_EGGS -> {
                // Opens a second menu on top of this one. The server-side MobEggsMenu receives the
                // live block entity and a null third argument, and the extra buffer carries the
                // spawner's position to the client.
                NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237113_("Mob Eggs");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                        return new MobEggsMenu(id, blockEntity, null);
                    }
                }, buf -> buf.m_130064_(blockEntity.m_58899_()));
                // Sent after openScreen, once the new menu is open, so the egg list follows the
                // screen it belongs to.
                S2CSyncMobEggsPacket.sendTo(serverPlayer, blockEntity);
            }
            case CLEAR_MOB -> {
                // Null clears the mob type, and the config packet then pushes the cleared state to
                // the clicker.
                blockEntity.setEntityTypeId(null);
                S2CSyncSpawnerConfigPacket.sendTo(serverPlayer, blockEntity);
            }
            // An unknown id returns false without touching the spawner; every listed id falls
            // through to return true.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Read-only views of the private ids; a caller sending one gets exactly the case of the same
     * name in m_6366_.
     */
    public static int buttonIdForIntervalDec() { return INTERVAL_DEC; }
    public static int buttonIdForIntervalInc() { return INTERVAL_INC; }
    public static int buttonIdForCountDec() { return COUNT_DEC; }
    public static int buttonIdForCountInc() { return COUNT_INC; }
    public static int buttonIdForMaxDec() { return MAX_DEC; }
    public static int buttonIdForMaxInc() { return MAX_INC; }
    public static int buttonIdForRadiusDec() { return RADIUS_DEC; }
    public static int buttonIdForRadiusInc() { return RADIUS_INC; }
    public static int buttonIdForPulseDec() { return PULSE_DEC; }
    public static int buttonIdForPulseInc() { return PULSE_INC; }
    public static int buttonIdForActivationDec() { return ACTIVATION_DEC; }
    public static int buttonIdForActivationInc() { return ACTIVATION_INC; }
    public static int buttonIdForTetherDec() { return TETHER_DEC; }
    public static int buttonIdForTetherInc() { return TETHER_INC; }
    public static int buttonIdForReturnDec() { return RETURN_DEC; }
    public static int buttonIdForReturnInc() { return RETURN_INC; }
    public static int buttonIdForLightDec() { return LIGHT_DEC; }
    public static int buttonIdForLightInc() { return LIGHT_INC; }
    public static int buttonIdForTimeModeCycle() { return TIME_MODE_CYCLE; }
    public static int buttonIdForSetRequiredBlock() { return SET_REQUIRED_BLOCK; }
    public static int buttonIdForClearRequiredBlock() { return CLEAR_REQUIRED_BLOCK; }
    public static int buttonIdForResetAnchor() { return RESET_ANCHOR; }
    public static int buttonIdForSetExitPointHere() { return SET_EXIT_POINT_HERE; }
    public static int buttonIdForClearExitPoint() { return CLEAR_EXIT_POINT; }
    public static int buttonIdForSetRoomCornerA() { return SET_ROOM_CORNER_A; }
    public static int buttonIdForSetRoomCornerB() { return SET_ROOM_CORNER_B; }
    public static int buttonIdForClearRoom() { return CLEAR_ROOM; }
    public static int buttonIdForSetGateHere() { return SET_GATE_HERE; }
    public static int buttonIdForClearGate() { return CLEAR_GATE; }
    public static int buttonIdForAddFunnelPointHere() { return ADD_FUNNEL_POINT_HERE; }
    public static int buttonIdForClearFunnelPoints() { return CLEAR_FUNNEL_POINTS; }
    public static int buttonIdForUndoLastWaypoint() { return UNDO_LAST_WAYPOINT; }
    public static int buttonIdForClearWaypoints() { return CLEAR_WAYPOINTS; }
    public static int buttonIdForOpenLootTable() { return OPEN_LOOT_TABLE; }
    public static int buttonIdForOpenRangedHotbar() { return OPEN_RANGED_HOTBAR; }
    public static int buttonIdForOpenAttributes() { return OPEN_ATTRIBUTES; }
    public static int buttonIdForBindWand() { return BIND_WAND; }
    public static int buttonIdForUnbindWand() { return UNBIND_WAND; }
    public static int buttonIdForOpenMobEggs() { return OPEN_MOB_EGGS; }
    public static int buttonIdForClearMob() { return CLEAR_MOB; }
}
