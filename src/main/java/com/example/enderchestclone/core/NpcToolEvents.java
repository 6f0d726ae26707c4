/*
 * Server-side handling of an admin NPC tool. Shift-right-clicking a mob arms the tool to it and
 * opens its behaviour editor. Later plain right-clicks on a block or on empty space apply the
 * admin's current click mode (respawn point, patrol waypoint or anchor) to the armed mob's
 * NpcData. Plain-clicking the armed mob itself clears that mode's setting and disarms.
 * Shift-clicking empty space opens the mob manager. While the tool is held, particles mark
 * configured mobs nearby and the armed mob's points. Armed mobs and click modes are keyed by admin
 * UUID in memory only, so both reset on restart.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.NpcManagerMenu;
import com.example.enderchestclone.menu.NpcToolMenu;
import com.example.enderchestclone.network.packets.S2CSyncNpcToolPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class NpcToolEvents {

    /** Tracks which mob each admin has "armed" with the Advanced NPC Tool. */
    private static final Map<UUID, UUID> ARMED_NPC = new ConcurrentHashMap<>();

    private NpcToolEvents() {
    }

    @Nullable
    public static UUID getArmed(UUID adminId) {
        // Null when this admin has nothing armed. Entries are dropped on disarm or when the armed
        // mob can't be found.
        return ARMED_NPC.get(adminId);
    }

    /**
     * What a plain right-click sets on the armed mob - respawn point, an
     * additional patrol waypoint, or an anchor point. Defaults to
     * {@link #RESPAWN} per admin (not persisted).
     */
    public enum ClickMode {
        RESPAWN,
        WAYPOINT,
        ANCHOR;

        public ClickMode next() {
            ClickMode[] values = values();
            // Cycles in declaration order and wraps, so ANCHOR goes back to RESPAWN.
            return values[(ordinal() + 1) % values.length];
        }

        public String displayName() {
            return switch (this) {
                case RESPAWN -> "Respawn Point";
                case WAYPOINT -> "Patrol Waypoint";
                case ANCHOR -> "Anchor Point";
            };
        }
    }

    /**
     * A missing entry means RESPAWN; cycleClickMode is the only writer.
     */
    private static final Map<UUID, ClickMode> CLICK_MODE = new ConcurrentHashMap<>();

    public static ClickMode getClickMode(UUID adminId) {
        return CLICK_MODE.getOrDefault(adminId, ClickMode.RESPAWN);
    }

    /**
     * Returns the new mode so callers can report it.
     */
    public static ClickMode cycleClickMode(UUID adminId) {
        ClickMode next = getClickMode(adminId).next();
        CLICK_MODE.put(adminId, next);
        return next;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Checks the stack in the hand used for this interaction.
        if (event.getItemStack().m_41720_() != ModItems.NPC_TOOL.get()) {
            return;
        }
        if (!(event.getTarget() instanceof Mob target)) {
            return;
        }

        // Cancelled before the permission check, so tool clicks never pass through to a mob, even
        // for players who are then refused; on both sides, so the click does not go on to the
        // tool's air click.
        event.setCanceled(true);
        // Marks the interaction as handled, so nothing further treats the click as unused.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Requires permission level 2; refused players get a message and nothing changes.
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Advanced NPC Tool."));
            return;
        }

        // A sneaking click arms the tool to this mob and opens its editor, replacing any previous
        // arm.
        if (player.m_6144_()) {
            openEditor(player, target);
            return;
        }

        // A plain click on the armed mob clears the current mode's setting and disarms the tool.
        UUID armedId = ARMED_NPC.get(player.m_20148_());
        // A plain click on any mob other than the armed one does nothing beyond the cancellation
        // above.
        if (armedId == null || !armedId.equals(target.m_20148_())) {
            return;
        }

        NpcData data = NpcData.get(target);
        String cleared;
        // The default branch also covers RESPAWN, so each mode clears exactly its own setting.
        switch (getClickMode(player.m_20148_())) {
            case WAYPOINT -> {
                data.pathWaypoints.clear();
                cleared = "patrol path";
            }
            case ANCHOR -> {
                data.anchorPos = null;
                cleared = "anchor point";
            }
            // Position and dimension are cleared together so they never end up half set.
            default -> {
                data.respawnPos = null;
                data.respawnDimension = null;
                cleared = "respawn point";
            }
        }
        // The change is saved before disarming, so the cleared state persists even though the arm
        // is gone.
        data.save(target);
        ARMED_NPC.remove(player.m_20148_());

        player.m_213846_(Component.m_237113_(
                "Cleared this mob's " + cleared + " and unarmed the NPC Tool."));
    }

    /** Arms the tool to this mob and opens its behavior editor. */
    public static void openEditor(ServerPlayer player, Mob target) {
        // Armed before the screen opens, so later block or air clicks apply to this mob.
        ARMED_NPC.put(player.m_20148_(), target.m_20148_());

        UUID targetId = target.m_20148_();
        // The nine ranged item stacks are copied into a new handler, which the menu receives in
        // place of the NpcData itself.
        ItemStackHandler rangedItemHandler = new ItemStackHandler(9);
        NpcData targetData = NpcData.get(target);
        for (int i = 0; i < 9; i++) {
            rangedItemHandler.setStackInSlot(i, targetData.getRangedItemStack(i));
        }

        // The extra-data writer sends the target's UUID along with the open request.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public @NotNull Component m_5446_() {
                return Component.m_237113_(target.m_7755_().getString() + " Behavior");
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, @NotNull Inventory inv,
                    @NotNull Player p) {
                // The menu is built with the target UUID and the handler filled above.
                return new NpcToolMenu(containerId, inv, targetId, rangedItemHandler);
            }
        }, buf -> buf.m_130077_(targetId));

        // Sends the mob's settings after the screen opens.
        S2CSyncNpcToolPacket.sendTo(player, target);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getItemStack().m_41720_() != ModItems.NPC_TOOL.get()) {
            return;
        }
        // Sneaking clicks on blocks are not handled here.
        if (event.getEntity().m_6144_()) {
            return;
        }
        // The client takes a plain click, so it does not go on to the tool's air click below.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // Players without permission are returned from without a message or cancellation.
        if (!player.m_20310_(2)) {
            return;
        }

        UUID armedId = ARMED_NPC.get(player.m_20148_());
        if (armedId == null) {
            player.m_213846_(Component.m_237113_(
                    "The NPC Tool isn't armed to any mob yet - shift-right-click a mob first."));
            return;
        }

        // The armed mob is looked up only in the clicked block's level, so a mob in another
        // dimension counts as gone and the tool disarms.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(level.m_8791_(armedId) instanceof Mob target) || !target.m_6084_()) {
            ARMED_NPC.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("That mob is no longer around - the NPC Tool has been disarmed."));
            return;
        }

        // Cancelled so the clicked block isn't used as well.
        event.setCanceled(true);
        // The point goes one block above the clicked block, where a mob would stand on it.
        applyClick(player, target, level, event.getPos().m_7494_());
    }

    /**
     * Right-clicking while looking at empty space doesn't fire
     * {@code RightClickBlock}, so it needs its own hook.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Runs only on the server; the client doesn't act on air clicks here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getItemStack().m_41720_() != ModItems.NPC_TOOL.get()) {
            return;
        }
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Advanced NPC Tool."));
            return;
        }
        // The armed-mob lookup below needs a ServerLevel.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Shift-right-clicking empty space opens the mob manager list.
        if (player.m_6144_()) {
            openManager(player);
            return;
        }

        UUID armedId = ARMED_NPC.get(player.m_20148_());
        if (armedId == null) {
            player.m_213846_(Component.m_237113_(
                    "The NPC Tool isn't armed to any mob yet - shift-right-click a mob first."));
            return;
        }

        // Same single-level lookup as for block clicks: a missing or dead mob disarms the tool.
        if (!(level.m_8791_(armedId) instanceof Mob target) || !target.m_6084_()) {
            ARMED_NPC.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("That mob is no longer around - the NPC Tool has been disarmed."));
            return;
        }

        // With no block clicked, the player's own block position is used as the point.
        applyClick(player, target, level, player.m_20183_());
    }

    private static void applyClick(ServerPlayer player, Mob target, ServerLevel level, BlockPos pos) {
        // The default branch also covers RESPAWN, matching the default of getClickMode.
        switch (getClickMode(player.m_20148_())) {
            case WAYPOINT -> addWaypoint(player, target, pos);
            case ANCHOR -> setAnchor(player, target, level, pos);
            default -> setRespawnPoint(player, target, level, pos);
        }
    }

    private static void setRespawnPoint(ServerPlayer player, Mob target, ServerLevel level, BlockPos pos) {
        NpcData data = NpcData.get(target);
        data.respawnPos = pos;
        // The dimension is stored alongside the position, so the respawn point is tied to the
        // level the admin clicked in.
        data.respawnDimension = level.m_46472_();
        data.save(target);
        player.m_213846_(Component.m_237113_(target.m_7755_().getString() + "'s respawn point set to "
                + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "."));
    }

    private static void addWaypoint(ServerPlayer player, Mob target, BlockPos pos) {
        NpcData data = NpcData.get(target);
        // Appends in click order with no duplicate check, so clicking the same spot twice adds it
        // twice.
        data.pathWaypoints.add(pos);
        data.save(target);
        player.m_213846_(Component.m_237113_(target.m_7755_().getString() + "'s patrol path now has "
                + data.pathWaypoints.size() + " waypoint(s)."));
    }

    private static void setAnchor(ServerPlayer player, Mob target, ServerLevel level, BlockPos pos) {
        NpcData data = NpcData.get(target);
        data.anchorPos = pos;
        data.save(target);
        player.m_213846_(Component.m_237113_(target.m_7755_().getString() + "'s anchor point set to "
                + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "."));
    }

    private static void openManager(ServerPlayer player) {
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public @NotNull Component m_5446_() {
                return Component.m_237113_("NPC Mob Manager");
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, @NotNull Inventory inv,
                    @NotNull Player p) {
                return new NpcManagerMenu(containerId);
            }
        });

        // Checks that the open actually produced a manager menu before asking it to rescan for
        // this player.
        if (player.f_36096_ instanceof NpcManagerMenu menu) {
            menu.rescan(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Particles only need to be frequent enough to be perceptible.
        if (player.m_9236_().m_46467_() % PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }

        // Either hand counts as holding the tool.
        boolean holdingTool = player.m_21205_().m_41720_() == ModItems.NPC_TOOL.get()
                || player.m_21206_().m_41720_() == ModItems.NPC_TOOL.get();
        if (!holdingTool) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        UUID armedId = ARMED_NPC.get(player.m_20148_());
        // Box around the player grown by NEARBY_RADIUS on each side.
        for (Mob mob : level.m_45976_(Mob.class, player.m_20191_().m_82400_(NEARBY_RADIUS))) {
            NpcData data = NpcData.get(mob);
            // Mobs with no NpcData configuration get no marker.
            if (!data.isConfigured()) {
                continue;
            }

            // Compared by UUID, because ARMED_NPC stores IDs rather than entity references.
            boolean isArmed = armedId != null && armedId.equals(mob.m_20148_());

            // Every configured mob gets a small marker; the armed one gets a larger,
            // different-colored burst.
            level.m_8624_(player, isArmed ? ParticleTypes.f_123810_ : ParticleTypes.f_123771_,
                    true, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.3, mob.m_20189_(),
                    isArmed ? 3 : 1, 0.1, 0.1, 0.1, 0.01);

            // Respawn point, anchor, and patrol waypoints are only shown for the
            // armed mob, so an area with many configured mobs isn't flooded.
            if (isArmed) {
                // Unset points are skipped, so only configured points show.
                if (data.respawnPos != null) {
                    BlockPos respawn = data.respawnPos;
                    level.m_8624_(player, ParticleTypes.f_123748_, true,
                            respawn.m_123341_() + 0.5, respawn.m_123342_() + 0.5, respawn.m_123343_() + 0.5,
                            5, 0.3, 0.3, 0.3, 0.0);
                }

                if (data.anchorPos != null) {
                    BlockPos anchor = data.anchorPos;
                    level.m_8624_(player, ParticleTypes.f_123745_, true,
                            anchor.m_123341_() + 0.5, anchor.m_123342_() + 0.5, anchor.m_123343_() + 0.5,
                            5, 0.3, 0.3, 0.3, 0.0);
                }

                // Every waypoint is marked, whatever its distance from the player.
                for (BlockPos waypoint : data.pathWaypoints) {
                    level.m_8624_(player, ParticleTypes.f_123797_, true,
                            waypoint.m_123341_() + 0.5, waypoint.m_123342_() + 0.5, waypoint.m_123343_() + 0.5,
                            3, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
    }

    /**
     * 5 ticks gives four bursts per second at 20 ticks per second.
     */
    private static final int PARTICLE_INTERVAL_TICKS = 5;
    /**
     * Half-size of the search box, in blocks.
     */
    private static final double NEARBY_RADIUS = 24.0;
}
