/*
 * Handles server-side right-clicks with three tools and draws particle guides for path editing.
 * onRightClickBlock dispatches on the held item to the wand, path tool or boundary tool handler.
 * Each handler first requires m_20310_(2); a player who fails it gets a message and the click is
 * cancelled. Per-player state lives in static maps keyed by player UUID: the wand binding with its
 * dimension, the spawner armed for path editing, and the spawner armed for boundary editing with
 * the corner that comes next. onPlayerTick reads the path-editing arming to draw the anchor,
 * waypoints, tether ring and mob links every fifth tick while the path tool is held.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.menu.SpawnerMenu;
import com.example.enderchestclone.network.packets.S2CSyncSpawnerConfigPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class SpawnerWandEvents {

    /**
     * Spawner each player has armed for path editing, stored as the position given by m_7949_. It
     * holds no dimension, so a lookup in another level finds whatever is at the same coordinates
     * there.
     */
    private static final Map<UUID, BlockPos> ARMED_SPAWNER = new ConcurrentHashMap<>();
    /**
     * Wand binding per player, put only by bindSpawner and read together with BOUND_DIMENSION, so
     * a reopen happens only in the level where the binding was made.
     */
    private static final Map<UUID, BlockPos> BOUND_SPAWNER = new ConcurrentHashMap<>();
    /**
     * Dimension of the spawner in BOUND_SPAWNER.
     */
    private static final Map<UUID, ResourceKey<Level>> BOUND_DIMENSION = new ConcurrentHashMap<>();
    /**
     * Spawner armed for boundary editing. Arming sets this and BOUNDARY_NEXT_IS_A together, and
     * clearing removes both.
     */
    private static final Map<UUID, BlockPos> ARMED_BOUNDARY_SPAWNER = new ConcurrentHashMap<>();
    /**
     * True when the next non-spawner click sets corner A; a missing entry is read as true.
     */
    private static final Map<UUID, Boolean> BOUNDARY_NEXT_IS_A = new ConcurrentHashMap<>();
    /**
     * Particles are drawn only on ticks where the level's m_46467_ value is a multiple of this,
     * for example on 100 and 105 but not on 101.
     */
    private static final int PARTICLE_INTERVAL_TICKS = 5;
    /**
     * Number of dots in the tether ring, spaced 2π/16 radians (22.5 degrees) apart.
     */
    private static final int LEASH_BOUNDARY_POINTS = 16;
    /**
     * Dots per anchor-to-mob line; with 6 of them t runs from 1/7 to 6/7, so neither end of the
     * line gets a dot.
     */
    private static final int LINK_SEGMENTS = 6;

    private SpawnerWandEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Events whose entity is not a ServerPlayer, including client-side ones, are ignored, so
        // the maps below are only changed on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // If the held item is none of the three tools, the method does nothing and the event is
        // left as it was.
        Item item = event.getItemStack().m_41720_();
        if (item == ModItems.SPAWNER_WAND.get()) {
            handleWand(event, player);
        } else if (item == ModItems.SPAWNER_PATH_TOOL.get()) {
            handlePathTool(event, player);
        } else if (item == ModItems.BOUNDARY_TOOL.get()) {
            handleBoundaryTool(event, player);
        }
    }

    /**
     * A spawner clicked directly always wins over the binding. Otherwise the bound spawner is
     * reopened only if it still exists in the same dimension.
     */
    private static void handleWand(PlayerInteractEvent.RightClickBlock event, ServerPlayer player) {
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Spawner Wand."));
            event.setCanceled(true);
            return;
        }
        // A spawner clicked directly opens its own config.
        if (event.getLevel().m_7702_(event.getPos()) instanceof CustomSpawnerBlockEntity spawner) {
            event.setCanceled(true);
            openSpawnerGui(player, spawner);
            return;
        }
        // Not a spawner - but if the wand is bound to one, reopen that one instead of doing nothing.
        BlockPos boundPos = BOUND_SPAWNER.get(player.m_20148_());
        // With no binding the click is not cancelled and the block interacts as usual.
        if (boundPos == null) return;
        // A binding in another dimension is kept, and the click behaves normally here.
        if (!event.getLevel().m_46472_().equals(BOUND_DIMENSION.get(player.m_20148_()))) return;
        if (event.getLevel().m_7702_(boundPos) instanceof CustomSpawnerBlockEntity boundSpawner) {
            event.setCanceled(true);
            openSpawnerGui(player, boundSpawner);
        } else {
            // The bound spawner was broken/replaced out from under the wand - clean up the stale binding.
            BOUND_SPAWNER.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("The spawner your wand was bound to no longer exists - unbound."));
        }
    }

    /**
     * Opens the menu and then sends the config packet to the same player. The buffer writer puts
     * the spawner's m_58899_ position into the open-screen data that goes to the client.
     */
    private static void openSpawnerGui(ServerPlayer player, CustomSpawnerBlockEntity spawner) {
        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull
            @Override public Component m_5446_() {
                // The title is built each time it is asked for and falls back to "Spawner Config"
                // when getCustomName returns null.
                return Component.m_237113_(spawner.getCustomName() != null ? spawner.getCustomName() : "Spawner Config");
            }
            @Override public AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                // The menu wraps this same block entity; its third argument is passed as null
                // here.
                return new SpawnerMenu(id, spawner, null);
            }
        }, buf -> buf.m_130064_(spawner.m_58899_()));
        S2CSyncSpawnerConfigPacket.sendTo(player, spawner);
    }

    /**
     * Records the binding with the player's current level (from m_9236_), so handleWand honours it
     * only while the click happens in that same dimension. A second call replaces the earlier
     * binding.
     */
    public static void bindSpawner(ServerPlayer player, BlockPos pos) {
        BOUND_SPAWNER.put(player.m_20148_(), pos.m_7949_());
        BOUND_DIMENSION.put(player.m_20148_(), player.m_9236_().m_46472_());
        player.m_213846_(Component.m_237113_("Bound the Spawner Wand to this spawner - right-click any block with it to reopen this config."));
    }

    /**
     * Removes both the position and the dimension; when the player is already unbound, only the
     * message is sent.
     */
    public static void unbindSpawner(ServerPlayer player) {
        BOUND_SPAWNER.remove(player.m_20148_());
        BOUND_DIMENSION.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("Unbound the Spawner Wand."));
    }

    /**
     * Returns null when the player has no binding; the dimension is not returned.
     */
    @Nullable
    public static BlockPos getBoundSpawner(ServerPlayer player) {
        return BOUND_SPAWNER.get(player.m_20148_());
    }

    /**
     * Clicking any spawner arms it and replaces an earlier arming. Non-spawner clicks edit the
     * armed spawner using clickedPos.m_7494_() rather than the clicked position itself.
     */
    private static void handlePathTool(PlayerInteractEvent.RightClickBlock event, ServerPlayer player) {
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Spawner Path Tool."));
            event.setCanceled(true);
            return;
        }
        BlockPos clickedPos = event.getPos();
        boolean clickedIsSpawner = event.getLevel().m_7702_(clickedPos) instanceof CustomSpawnerBlockEntity;
        BlockPos armedPos = ARMED_SPAWNER.get(player.m_20148_());

        if (clickedIsSpawner) {
            event.setCanceled(true);
            // Sneak-click the already-armed spawner again: clears that spawner's whole path.
            if (player.m_6144_() && clickedPos.equals(armedPos)) {
                if (event.getLevel().m_7702_(clickedPos) instanceof CustomSpawnerBlockEntity spawner) {
                    spawner.clearPath();
                }
                ARMED_SPAWNER.remove(player.m_20148_());
                player.m_213846_(Component.m_237113_("Cleared this spawner's patrol path."));
                return;
            }
            // Clicking the armed spawner again without m_6144_ just re-arms it and leaves its path
            // untouched.
            ARMED_SPAWNER.put(player.m_20148_(), clickedPos.m_7949_());
            player.m_213846_(Component.m_237113_("Armed this spawner for path editing. Right-click blocks to add waypoints, right-click an existing waypoint to remove just that one, sneak-right-click other blocks to set its anchor, or sneak-right-click this spawner again to clear its path."));
            return;
        }

        // With nothing armed, the click is left uncancelled.
        if (armedPos == null) return;
        if (event.getLevel().m_7702_(armedPos) instanceof CustomSpawnerBlockEntity spawner) {
            event.setCanceled(true);
            // Sneak-click sets the anchor override without affecting the rest of the path at all.
            if (player.m_6144_()) {
                BlockPos anchor = clickedPos.m_7494_();
                spawner.setAnchorOverride(anchor);
                player.m_213846_(Component.m_237113_("Set this spawner's anchor to " + anchor.m_123341_() + ", " + anchor.m_123342_() + ", " + anchor.m_123343_() + "."));
                return;
            }
            BlockPos targetPos = clickedPos.m_7494_();
            // Clicking the same spot twice toggles it: removeWaypoint returns true if the spot was
            // on the path, and otherwise the spot is appended. Example: a path of 3 grows to 4 on
            // a new spot and drops back to 3 when that spot is clicked again.
            if (spawner.removeWaypoint(targetPos)) {
                player.m_213846_(Component.m_237113_("Removed that waypoint. " + spawner.getPath().size() + " remaining."));
            } else {
                spawner.addWaypoint(targetPos);
                player.m_213846_(Component.m_237113_("Added waypoint #" + spawner.getPath().size() + " to this spawner's path."));
            }
        } else {
            // The armed spawner is no longer at that position in this level, so the arming is
            // dropped without a message and the click proceeds.
            ARMED_SPAWNER.remove(player.m_20148_());
        }
    }

    /**
     * Works like the path tool, but stores the clicked position itself (through m_7949_) and
     * alternates between corners using BOUNDARY_NEXT_IS_A.
     */
    private static void handleBoundaryTool(PlayerInteractEvent.RightClickBlock event, ServerPlayer player) {
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Boundary Tool."));
            event.setCanceled(true);
            return;
        }
        BlockPos clickedPos = event.getPos();
        boolean clickedIsSpawner = event.getLevel().m_7702_(clickedPos) instanceof CustomSpawnerBlockEntity;
        BlockPos armedPos = ARMED_BOUNDARY_SPAWNER.get(player.m_20148_());

        if (clickedIsSpawner) {
            event.setCanceled(true);
            if (player.m_6144_() && clickedPos.equals(armedPos)) {
                if (event.getLevel().m_7702_(clickedPos) instanceof CustomSpawnerBlockEntity spawner) {
                    spawner.clearRoom();
                }
                ARMED_BOUNDARY_SPAWNER.remove(player.m_20148_());
                BOUNDARY_NEXT_IS_A.remove(player.m_20148_());
                player.m_213846_(Component.m_237113_("Cleared this spawner's boundary."));
                return;
            }
            ARMED_BOUNDARY_SPAWNER.put(player.m_20148_(), clickedPos.m_7949_());
            // Arming always restarts at corner A, even when the same spawner was armed partway
            // through.
            BOUNDARY_NEXT_IS_A.put(player.m_20148_(), true);
            player.m_213846_(Component.m_237113_("Armed this spawner for boundary editing. Right-click a block to set corner A, then another block for corner B (alternates each click), or sneak-right-click this spawner again to clear its boundary."));
            return;
        }

        if (armedPos == null) return;
        if (event.getLevel().m_7702_(armedPos) instanceof CustomSpawnerBlockEntity spawner) {
            event.setCanceled(true);
            // Example: after arming, a click on P1 sets A and flips the flag to false, and a click
            // on P2 sets B and flips it back to true, so a third click on P3 replaces A while B
            // stays.
            boolean settingA = BOUNDARY_NEXT_IS_A.getOrDefault(player.m_20148_(), true);
            if (settingA) {
                spawner.setRoomCornerA(clickedPos.m_7949_());
                player.m_213846_(Component.m_237113_("Set boundary corner A to " + clickedPos.m_123341_() + ", " + clickedPos.m_123342_() + ", " + clickedPos.m_123343_() + ". Right-click another block for corner B."));
            } else {
                spawner.setRoomCornerB(clickedPos.m_7949_());
                player.m_213846_(Component.m_237113_("Set boundary corner B to " + clickedPos.m_123341_() + ", " + clickedPos.m_123342_() + ", " + clickedPos.m_123343_() + ". Boundary set."));
            }
            BOUNDARY_NEXT_IS_A.put(player.m_20148_(), !settingA);
        } else {
            // The armed spawner is gone, so both maps are cleared and a later arming starts from
            // corner A.
            ARMED_BOUNDARY_SPAWNER.remove(player.m_20148_());
            BOUNDARY_NEXT_IS_A.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Limits the work to the END phase of each tick and to ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_46467_() % PARTICLE_INTERVAL_TICKS != 0) return;

        // Only the path tool, in either hand, triggers drawing; holding the boundary tool draws
        // nothing.
        boolean holdingTool = player.m_21205_().m_41720_() == ModItems.SPAWNER_PATH_TOOL.get()
                || player.m_21206_().m_41720_() == ModItems.SPAWNER_PATH_TOOL.get();
        if (!holdingTool) return;

        BlockPos armedPos = ARMED_SPAWNER.get(player.m_20148_());
        // The armed position is looked up in the player's current level, so nothing is drawn if
        // that spot holds no custom spawner.
        if (armedPos == null || !(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!(serverLevel.m_7702_(armedPos) instanceof CustomSpawnerBlockEntity spawner)) return;

        spawnPathParticles(serverLevel, spawner);
    }

    // Path visualization only renders while a player is holding the Spawner Path Tool and has
    // a spawner armed for path editing.
    private static void spawnPathParticles(ServerLevel level, CustomSpawnerBlockEntity spawner) {
        // getAnchor is read once and shared by the marker, the ring and the mob links.
        BlockPos anchor = spawner.getAnchor();
        // Anchor marker.
        level.m_8767_(ParticleTypes.f_123810_,
                anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.0, anchor.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.01);
        // Each waypoint.
        for (BlockPos waypoint : spawner.getPath()) {
            level.m_8767_(ParticleTypes.f_123748_,
                    waypoint.m_123341_() + 0.5, waypoint.m_123342_() + 0.5, waypoint.m_123343_() + 0.5, 2, 0.2, 0.2, 0.2, 0.0);
        }
        spawnLeashBoundary(level, anchor, spawner.getTetherRadius());
        spawnMobLinks(level, spawner, anchor);
    }

    // A ring of dots around the anchor at exactly tether_radius blocks.
    private static void spawnLeashBoundary(ServerLevel level, BlockPos anchor, int radius) {
        for (int i = 0; i < LEASH_BOUNDARY_POINTS; i++) {
            // Example with radius 8 around an anchor at (0, 64, 0): i = 4 gives an angle of π/2,
            // so the dot lands at x 0.5, y 64.5, z 8.5. A radius of 0 stacks all 16 dots on the
            // block centre.
            double angle = 2 * Math.PI * i / LEASH_BOUNDARY_POINTS;
            double px = anchor.m_123341_() + 0.5 + radius * Math.cos(angle);
            double pz = anchor.m_123343_() + 0.5 + radius * Math.sin(angle);
            level.m_8767_(ParticleTypes.f_123797_, px, anchor.m_123342_() + 0.5, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // Line from the anchor out to each tracked mob, so it's obvious at a glance which mobs are
    // part of this spawner's group.
    private static void spawnMobLinks(ServerLevel level, CustomSpawnerBlockEntity spawner, BlockPos anchor) {
        // Lines start one block above the anchor's centre, at the same height as the anchor
        // marker.
        Vec3 anchorCenter = new Vec3(anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.0, anchor.m_123343_() + 0.5);
        for (UUID uuid : spawner.getTrackedMobs()) {
            // Tracked UUIDs with no entity found in this level are skipped.
            Entity entity = level.m_8791_(uuid);
            if (entity == null) continue;
            // The far end is raised from the entity's m_20182_ position by half of m_20206_.
            Vec3 mobPos = entity.m_20182_().m_82520_(0.0, entity.m_20206_() / 2.0, 0.0);
            for (int i = 1; i <= LINK_SEGMENTS; i++) {
                // Example: i = 1 gives t = 1/7 and i = 6 gives t = 6/7; t is passed to m_165921_
                // together with the mob point.
                double t = (double) i / (LINK_SEGMENTS + 1);
                Vec3 point = anchorCenter.m_165921_(mobPos, t);
                level.m_8767_(ParticleTypes.f_123771_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
