package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.WandMenu;
import com.example.enderchestclone.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * Handles using the matchmaking wand.
 *
 * <p><b>Sneak + right-click</b> while a placement is pending cycles the point type being placed
 * (Bomb Site -> Objective Point -> Payload Waypoint, skipping Spawn).
 * <br><b>Right-click</b> while a placement is pending places that point at your position (same as
 * the corresponding command) and clears the pending placement.
 * <br><b>Right-click with nothing pending</b> opens the wand's chooser GUI.
 *
 * <p>While holding the wand, every map's spawn points, bomb sites, objective points (for
 * Domination/Hardpoint maps) and payload paths (for Escort maps) are shown with particles,
 * driven by a player tick loop.
 *
 * <p>Server-authoritative - the pending state ({@link PendingAction}) only ever exists on the
 * server.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class MatchmakingWandEvents {

    /** What the wand is currently set up to place. */
    private enum PendingType {
        SPAWN, BOMB_SITE, OBJECTIVE, PAYLOAD_WAYPOINT;

        /** Next type in declaration order, wrapping around to the first. */
        PendingType next() {
            PendingType[] all = values();
            // Worked example: from PAYLOAD_WAYPOINT (ordinal 3), (3 + 1) % 4 = 0 gives SPAWN.
            // Reordering the constants changes the wand's cycle.
            int i = (ordinal() + 1) % all.length;
            return all[i];
        }
    }

    /** A placement the player has started but not yet finished (by right-clicking at their spot). */
    private record PendingAction(PendingType type, String mapName, @Nullable String teamName) {}

    /**
     * Holds at most one pending placement per player. Starting another placement overwrites it,
     * and an entry is removed only when a placement is completed.
     */
    private static final Map<UUID, PendingAction> PENDING = new ConcurrentHashMap<>();

    /** Ticks between particle refreshes for held-wand maps - keeps the render loop cheap. */
    private static final int PARTICLE_INTERVAL_TICKS = 10;
    /** Max distance at which map particles render while holding the wand. */
    private static final double RENDER_DISTANCE = 64.0;
    /** How many particle points make up an objective-point ring. */
    private static final int OBJECTIVE_CIRCLE_POINTS = 16;

    private MatchmakingWandEvents() {}

    // -------------------------------------------------------------------------
    // Chooser entry points
    // -------------------------------------------------------------------------

    public static void beginSetSpawn(ServerPlayer player, String mapName, String teamName) {
        // This replaces any placement the player already had pending, including one of another
        // type or map.
        PENDING.put(player.m_20148_(), new PendingAction(PendingType.SPAWN, mapName, teamName));
        player.m_213846_(Component.m_237113_(
                "Right-click the matchmaking wand to set a spawn for team \"" + teamName
                        + "\" on \"" + mapName + "\" here. Sneak+right-click to cycle to a "
                        + "different point type first."));
    }

    public static void beginSetBombSite(ServerPlayer player, String mapName) {
        PENDING.put(player.m_20148_(), new PendingAction(PendingType.BOMB_SITE, mapName, null));
        player.m_213846_(Component.m_237113_(
                "Right-click the matchmaking wand to add a bomb site on \"" + mapName + "\" here. "
                        + "Sneak+right-click to cycle to a different point type first."));
    }

    public static void beginSetObjective(ServerPlayer player, String mapName) {
        PENDING.put(player.m_20148_(), new PendingAction(PendingType.OBJECTIVE, mapName, null));
        player.m_213846_(Component.m_237113_(
                "Right-click the matchmaking wand to add an objective point on \"" + mapName
                        + "\" here. Sneak+right-click to cycle to a different point type first."));
    }

    public static void beginSetPayloadWaypoint(ServerPlayer player, String mapName) {
        PENDING.put(player.m_20148_(), new PendingAction(PendingType.PAYLOAD_WAYPOINT, mapName, null));
        player.m_213846_(Component.m_237113_(
                "Right-click the matchmaking wand to add a payload waypoint on \"" + mapName
                        + "\" here - each one appends to the end of the path. Sneak+right-click to "
                        + "cycle to a different point type first."));
    }

    // -------------------------------------------------------------------------
    // Right-click wand handling
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.MATCHMAKING_WAND.get()) return;
        // Cancelled in every branch (cycling, placing or opening the chooser), so the item's own
        // use never runs alongside the wand action.
        event.setCanceled(true);

        PendingAction pending = PENDING.get(player.m_20148_());
        if (pending != null) {
            if (player.m_6144_()) {
                // Sneak+right-click while already placing: step through the point-type cycle
                // without completing anything. Spawn is skipped since the cycled action has no team.
                PendingType next = pending.type().next();
                // This terminates only because at least one non-SPAWN constant exists.
                while (next == PendingType.SPAWN) {
                    next = next.next();
                }
                // The team is dropped here. Since cycling always skips SPAWN, a spawn placement
                // can't be cycled back to and must be started again from the chooser.
                PENDING.put(player.m_20148_(),
                        new PendingAction(next, pending.mapName(), null));
                player.m_213846_(Component.m_237113_(
                        "Wand now placing: " + describeType(next)
                                + " on \"" + pending.mapName() + "\"."));
            } else {
                // Removed before the command runs, so a failed placement also clears the pending
                // state and must be started again.
                PENDING.remove(player.m_20148_());
                CoreMapsSavedData data = CoreMapsSavedData.get(
                        player.m_284548_().m_7654_().m_129783_());
                // An exhaustive switch expression, so a new PendingType constant won't compile
                // until it gets a case here and in the two switches below.
                String error = switch (pending.type()) {
                    case SPAWN ->
                            CoreCommands.setSpawn(pending.mapName(), pending.teamName(), player, data);
                    case BOMB_SITE ->
                            CoreCommands.addBombSite(pending.mapName(), player, data);
                    case OBJECTIVE ->
                            CoreCommands.addObjectivePoint(pending.mapName(), player, data);
                    case PAYLOAD_WAYPOINT ->
                            CoreCommands.addPayloadWaypoint(pending.mapName(), player, data);
                };
                // The commands return null on success and a player-facing message otherwise.
                if (error != null) {
                    player.m_213846_(Component.m_237113_(error));
                } else {
                    String what = switch (pending.type()) {
                        case SPAWN -> "a spawn for team \"" + pending.teamName() + "\"";
                        case BOMB_SITE -> "a bomb site";
                        case OBJECTIVE -> "an objective point";
                        case PAYLOAD_WAYPOINT -> "a payload waypoint";
                    };
                    player.m_213846_(Component.m_237113_(
                            "Added " + what + " on \"" + pending.mapName() + "\" at your position."));
                }
            }
            return;
        }

        player.m_5893_(new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237115_("item.enderchestclone.matchmaking_wand");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv,
                                                 @NotNull Player p) {
                return new WandMenu(containerId);
            }
        });
    }

    private static String describeType(PendingType type) {
        return switch (type) {
            case SPAWN -> "Spawn";
            case BOMB_SITE -> "Bomb Site";
            case OBJECTIVE -> "Objective Point";
            case PAYLOAD_WAYPOINT -> "Payload Waypoint";
        };
    }

    // -------------------------------------------------------------------------
    // Held-wand map preview (particles)
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Tick events fire in both the START and END phases, so filtering to one keeps this at one
        // pass per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Uses the level's game time rather than a per-player counter, so all holders refresh on
        // the same ticks. At 20 ticks per second that is twice a second.
        if (player.m_9236_().m_46467_() % PARTICLE_INTERVAL_TICKS != 0) return;

        // Either hand counts.
        boolean holdingWand = player.m_21205_().m_41720_() == ModItems.MATCHMAKING_WAND.get()
                || player.m_21206_().m_41720_() == ModItems.MATCHMAKING_WAND.get();
        if (!holdingWand) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Reads the same saved-data store as the right-click handler, whatever dimension the
        // player is in.
        CoreMapsSavedData data = CoreMapsSavedData.get(
                player.m_284548_().m_7654_().m_129783_());
        // Every point of every map is distance-checked on each refresh, so cost grows with the
        // total number of stored points.
        for (CoreMap map : data.getMaps().values()) {
            for (String team : map.teamNames()) {
                for (TdmLocation spawn : map.spawnsFor(team)) {
                    if (!withinRenderDistance(player, spawn)) continue;
                    level.m_8767_(ParticleTypes.f_123748_,
                            spawn.x + 0.5, spawn.y + 0.5, spawn.z + 0.5,
                            2, 0.2, 0.3, 0.2, 0);
                }
            }
            // Bomb sites stored on maps whose gamemode isn't round-based are never drawn.
            if (CoreGamemodes.isRoundBased(map.gamemode)) {
                for (TdmLocation site : map.bombSites) {
                    if (!withinRenderDistance(player, site)) continue;
                    outlineBombSite(level, site);
                }
            }
            if (CoreGamemodes.isDomination(map.gamemode) || CoreGamemodes.isHardpoint(map.gamemode)) {
                for (TdmLocation objective : map.objectivePoints) {
                    if (!withinRenderDistance(player, objective)) continue;
                    outlineObjectivePoint(level, objective);
                }
            }
            if (CoreGamemodes.isEscort(map.gamemode)) {
                // Not filtered by distance here; outlinePayloadPath checks each waypoint itself.
                outlinePayloadPath(level, player, map.payloadWaypoints);
            }
        }
    }

    private static boolean withinRenderDistance(ServerPlayer player, TdmLocation loc) {
        // A point in another dimension is never in range, whatever its coordinates.
        if (!player.m_9236_().m_46472_().equals(loc.dimension)) return false;
        double dx = player.m_20185_() - loc.x;
        double dy = player.m_20186_() - loc.y;
        double dz = player.m_20189_() - loc.z;
        // Compares squared distances to avoid a square root: 64 * 64 = 4096.
        return dx * dx + dy * dy + dz * dz <= RENDER_DISTANCE * RENDER_DISTANCE;
    }

    /** A flat square outline around the bomb-site point. */
    private static void outlineBombSite(ServerLevel level, TdmLocation site) {
        double half = 2.0;
        // With half = 2, t runs -2, -1, 0, 1, 2, giving five particles per side and 20 in total,
        // with the corners drawn twice. The 0.01 slack keeps t == half inside the loop.
        for (double t = -half; t <= half + 0.01; t += 1.0) {
            level.m_8767_(ParticleTypes.f_123744_, site.x + t, site.y + 0.1, site.z - half,
                    1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, site.x + t, site.y + 0.1, site.z + half,
                    1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, site.x - half, site.y + 0.1, site.z + t,
                    1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, site.x + half, site.y + 0.1, site.z + t,
                    1, 0, 0, 0, 0);
        }
    }

    /** An objective point gets a marker at its center plus a ring on the ground around it, so it
     *  is visually distinct from a bomb-site's square outline. */
    private static void outlineObjectivePoint(ServerLevel level, TdmLocation objective) {
        // Marker at the exact cell.
        level.m_8767_(ParticleTypes.f_123810_,
                objective.x, objective.y + 0.5, objective.z, 3, 0.1, 0.1, 0.1, 0);
        // Ring on the ground around the point.
        double radius = 8.0;
        for (int i = 0; i < OBJECTIVE_CIRCLE_POINTS; i++) {
            // Sixteen points sit 22.5 degrees apart. At radius 8 that leaves about 3.1 blocks
            // between particles (2π·8/16).
            double angle = 2 * Math.PI * i / OBJECTIVE_CIRCLE_POINTS;
            double px = objective.x + radius * Math.cos(angle);
            double pz = objective.z + radius * Math.sin(angle);
            level.m_8767_(ParticleTypes.f_123771_,
                    px, objective.y + 0.5 - 0.4, pz, 1, 0, 0, 0, 0);
        }
    }

    /** A marker at every waypoint within render distance, with a dashed line joining consecutive
     *  waypoints in path order. Segments between waypoints in different dimensions are skipped
     *  rather than interpolated across dimensions. */
    private static void outlinePayloadPath(ServerLevel level, ServerPlayer viewer,
                                           List<TdmLocation> waypoints) {
        for (int i = 0; i < waypoints.size(); i++) {
            TdmLocation point = waypoints.get(i);
            if (withinRenderDistance(viewer, point)) {
                level.m_8767_(ParticleTypes.f_123810_,
                        point.x, point.y + 0.5, point.z, 3, 0.1, 0.2, 0.1, 0);
            }
            if (i + 1 < waypoints.size()) {
                TdmLocation next = waypoints.get(i + 1);
                // Only the segment is skipped. The marker for this waypoint has already been drawn
                // above.
                if (!point.dimension.equals(next.dimension)) continue;
                // Only the segment's start is range-checked. A segment leading out of range is
                // drawn in full, and one leading into range from a distant start is not drawn.
                if (!withinRenderDistance(viewer, point)) continue;
                double dx = next.x - point.x;
                double dy = next.y - point.y;
                double dz = next.z - point.z;
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Gives about one particle per 1.5 blocks, with a minimum of 1 step. For example,
                // len 10 gives 6 steps and 7 particles. Duplicate waypoints (len 0) still give 1
                // step, so frac never divides by zero.
                int steps = Math.max(1, (int) (len / 1.5));
                // Inclusive of both ends, so a segment's last particle overlaps the next segment's
                // first.
                for (int s = 0; s <= steps; s++) {
                    double frac = s / (double) steps;
                    level.m_8767_(ParticleTypes.f_175830_,
                            point.x + dx * frac, point.y + dy * frac + 0.1,
                            point.z + dz * frac,
                            1, 0, 0, 0, 0);
                }
            }
        }
    }
}
