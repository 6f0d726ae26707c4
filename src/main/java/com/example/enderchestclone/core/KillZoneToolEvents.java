/*
 * Handles the Kill Zone Tool on the server. A plain right-click on a block sets the next corner of
 * the armed zone, alternating between corner 1 and corner 2. A shift-right-click on a block opens
 * the editor for the armed zone or creates a new zone. A shift-right-click in the air opens the
 * manager. State is kept per player UUID in two maps: ARMED_ZONE holds the zone being edited and
 * NEXT_IS_CORNER1 holds which corner comes next. Zones are read from the overworld's
 * KillZoneSavedData and persisted through markDirty.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.KillZoneManagerMenu;
import com.example.enderchestclone.menu.KillZoneMenu;
import com.example.enderchestclone.network.packets.S2CSyncKillZonePacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class KillZoneToolEvents {

    // Keyed by player UUID so it survives player object recreation.
    private static final Map<UUID, String>    ARMED_ZONE      = new ConcurrentHashMap<>();
    /**
     * A missing entry counts as true, so a player's first capture always sets corner 1.
     */
    private static final Map<UUID, Boolean>   NEXT_IS_CORNER1 = new ConcurrentHashMap<>();

    private KillZoneToolEvents() {}

    // ---------------------------------------------------------------------------
    // Cuboid corner capture
    // ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Clicks with any other item are left untouched for normal handling.
        if (event.getItemStack().m_41720_() != ModItems.KILL_ZONE_TOOL.get()) return;

        // Always cancel, on both sides, so the click does not go on to the item's air click;
        // we handle everything server-side.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The client copy of the event stops here, after cancelling.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Both block and air clicks require permission level 2.
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Kill Zone Tool."));
            return;
        }

        // Sneaking takes priority over corner capture; no corner is set on a shift-click.
        if (player.m_6144_()) {
            // Shift-right-click block: open editor for the armed zone, or create a
            // fresh zone and arm/open it when nothing is armed yet.
            openEditorForArmedOrNewZone(player);
            return;
        }

        // Corner capture needs a zone armed first, either by a shift-click here or through
        // openEditor.
        String armedId = ARMED_ZONE.get(player.m_20148_());
        if (armedId == null) {
            player.m_213846_(Component.m_237113_(
                    "The Kill Zone Tool isn't armed to any zone yet - shift-right-click a block first."));
            return;
        }

        // Zones always come from the overworld's saved data, whatever dimension the player is in.
        KillZoneSavedData data = KillZoneSavedData.get(player.m_284548_().m_7654_().m_129783_());
        KillZone kz = data.getZone(armedId);
        // A zone deleted after arming clears the arm, but leaves the corner toggle as it was.
        if (kz == null) {
            ARMED_ZONE.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_(
                    "That zone no longer exists - the Kill Zone Tool has been disarmed."));
            return;
        }

        BlockPos clicked = event.getPos();
        // Example: on a fresh state the first click sets pos1 and stores false, the second sets
        // pos2 and stores true, and the third overwrites pos1.
        boolean isCorner1 = NEXT_IS_CORNER1.getOrDefault(player.m_20148_(), true);

        kz.zone.shape     = "cuboid";
        // Each click sets the zone's shape and moves its dimension to the clicker's current one,
        // while the corner not being set keeps its earlier position.
        kz.zone.dimension = player.m_9236_().m_46472_().m_135782_().toString();

        if (isCorner1) {
            // Stores an immutable copy of the clicked position.
            kz.zone.pos1 = clicked.m_7949_();
            player.m_213846_(Component.m_237113_(
                    "Set \"" + armedId + "\" corner 1 to " + clicked.m_123341_() + ", "
                            + clicked.m_123342_() + ", " + clicked.m_123343_()
                            + ". Right-click another block for corner 2."));
        } else {
            kz.zone.pos2 = clicked.m_7949_();
            player.m_213846_(Component.m_237113_(
                    "Set \"" + armedId + "\" corner 2 to " + clicked.m_123341_() + ", "
                            + clicked.m_123342_() + ", " + clicked.m_123343_()
                            + ". Zone bounds complete."));
        }

        // Needed because kz is mutated in place; without it the change may not be saved.
        data.markDirty();
        // The toggle flips only after a corner was actually set; the early returns leave it
        // unchanged.
        NEXT_IS_CORNER1.put(player.m_20148_(), !isCorner1);
    }

    // ---------------------------------------------------------------------------
    // Shift-right-click in the air -> open manager
    // ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Unlike the block handler, this neither cancels the event nor acts on the client.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.KILL_ZONE_TOOL.get()) return;
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Kill Zone Tool."));
            return;
        }
        // A plain air click with the tool does nothing here.
        if (!player.m_6144_()) return;

        openManager(player);
    }

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    private static void openEditorForArmedOrNewZone(ServerPlayer player) {
        KillZoneSavedData data = KillZoneSavedData.get(player.m_284548_().m_7654_().m_129783_());
        String armedId = ARMED_ZONE.get(player.m_20148_());
        // Arms a new zone when none is armed or the armed one was deleted; createZone picks the
        // lowest free killzoneN, for example killzone1.
        if (armedId == null || data.getZone(armedId) == null) {
            armedId = data.createZone();
            player.m_213846_(Component.m_237113_("Created and armed new zone \"" + armedId + "\"."));
        }
        // armAndOpen resets the toggle, so the next block click sets corner 1.
        armAndOpen(player, armedId);
    }

    /** Arm the tool for a zone and open the editor for it, resetting corner state. */
    private static void armAndOpen(ServerPlayer player, String zoneId) {
        ARMED_ZONE.put(player.m_20148_(), zoneId);
        NEXT_IS_CORNER1.put(player.m_20148_(), true);
        openEditor(player, zoneId);
    }

    /** Arm the tool for a zone and open its editor without touching corner-capture state. */
    public static void openEditor(ServerPlayer player, String zoneId) {
        // NEXT_IS_CORNER1 is left untouched here, so the corner-toggle state is preserved.
        ARMED_ZONE.put(player.m_20148_(), zoneId);
        // If the zone is gone, the tool stays armed to its id but no screen opens.
        KillZoneSavedData data = KillZoneSavedData.get(player.m_284548_().m_7654_().m_129783_());
        KillZone kz = data.getZone(zoneId);
        if (kz == null) return;
        // The menu receives only the zone id; the zone's settings reach the client through the
        // sync packet sent afterwards.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull
            @Override
            public Component m_5446_() {
                return Component.m_237113_(zoneId + " Kill Zone");
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                return new KillZoneMenu(id, zoneId);
            }
        });
        // Sent after the screen opens so the client menu gets the current settings.
        S2CSyncKillZonePacket.sendTo(player, kz);
    }

    private static void openManager(ServerPlayer player) {
        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull
            @Override
            public Component m_5446_() {
                return Component.m_237113_("Kill Zone Manager");
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                return new KillZoneManagerMenu(id);
            }
        });
        // Force a rescan after the container is open and slots exist.
        if (player.f_36096_ instanceof KillZoneManagerMenu m) {
            m.rescan(player);
        }
    }
}
