/*
 * Turns right-clicks with the Room Tool into zone edits for the room each admin picked with /core
 * room select. The selection and the corner order are kept per player UUID in two concurrent maps,
 * which selectRoom fills. The click handler cancels the event, checks permission, resolves the
 * selected room in the saved data, and then either clears the zone on a sneak-click or writes
 * corner 1 or corner 2 and flips the toggle. Every change to the zone is followed by markDirty.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking a block with the Room Tool while a room is selected (via
 * {@code /core room select}) defines that room's zone - two alternating right-click corners.
 * Sneak+right-click clears the selected room's zone instead.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RoomToolEvents {
    private RoomToolEvents() {}

    /** Which room each admin is currently editing - set by {@code /core room select}. */
    private static final Map<UUID, String> SELECTED_ROOM = new ConcurrentHashMap<>();

    /** Alternates between corner 1 and corner 2 per admin, then wraps so the next click
     *  starts a fresh corner 1 again (e.g. to redraw the zone). */
    private static final Map<UUID, Boolean> NEXT_IS_CORNER1 = new ConcurrentHashMap<>();

    /**
     * Resets the toggle to corner 1, so switching rooms never starts halfway through a pair.
     */
    public static void selectRoom(UUID adminId, String roomId) {
        SELECTED_ROOM.put(adminId, roomId);
        NEXT_IS_CORNER1.put(adminId, true);
    }

    /**
     * Returns null for a player who has never selected a room, or whose selection was dropped
     * after its room was removed.
     */
    @Nullable
    public static String getSelectedRoom(UUID adminId) {
        return SELECTED_ROOM.get(adminId);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItemStack().m_41720_() != ModItems.ROOM_TOOL.get()) return;
        // The event is cancelled before the permission check, so any right-click on a block with
        // the tool is cancelled, even for a player who is then refused.
        event.setCanceled(true);

        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use the Room Tool."));
            return;
        }

        String roomId = SELECTED_ROOM.get(player.m_20148_());
        if (roomId == null) {
            player.m_213846_(Component.m_237113_("Select a room first: /core room select <id> (see /core room add/list)."));
            return;
        }

        CoreTriggerRoomSavedData data =
                CoreTriggerRoomSavedData.get(player.m_284548_().m_7654_().m_129783_());
        CoreTriggerRoom room = data.getRoom(roomId);
        // A selection left over after its room was removed is dropped, so the next click asks for
        // a new selection.
        if (room == null) {
            player.m_213846_(Component.m_237113_("\"" + roomId + "\" no longer exists - select another room."));
            SELECTED_ROOM.remove(player.m_20148_());
            return;
        }

        BlockPos clicked = event.getPos();
        // A sneak-click clears both corners and resets the toggle, so the next normal click starts
        // again at corner 1.
        if (player.m_6144_()) {
            room.zone.pos1 = null;
            room.zone.pos2 = null;
            data.markDirty();
            NEXT_IS_CORNER1.put(player.m_20148_(), true);
            player.m_213846_(Component.m_237113_("Cleared \"" + roomId + "\"'s zone."));
            return;
        }

        // Defaults to corner 1 for a player who has no toggle entry.
        boolean wasCorner1 = NEXT_IS_CORNER1.getOrDefault(player.m_20148_(), true);
        room.zone.shape = "cuboid";
        // The dimension is overwritten on every click. If corner 2 is set in another dimension,
        // the zone takes the later dimension while keeping pos1 from the first.
        room.zone.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        if (wasCorner1) {
            room.zone.pos1 = clicked.m_7949_();
            player.m_213846_(Component.m_237113_(
                    "Set \"" + roomId + "\" corner 1 to " + clicked.m_123341_() + ", " + clicked.m_123342_() + ", "
                            + clicked.m_123343_() + ". Right-click another block for corner 2."));
        } else {
            room.zone.pos2 = clicked.m_7949_();
            player.m_213846_(Component.m_237113_(
                    "Set \"" + roomId + "\" corner 2 to " + clicked.m_123341_() + ", " + clicked.m_123342_() + ", "
                            + clicked.m_123343_() + ". Zone complete."));
        }
        data.markDirty();
        // The toggle alternates 1, 2, 1. A third click overwrites pos1, while pos2 keeps its old
        // value until the fourth click.
        NEXT_IS_CORNER1.put(player.m_20148_(), !wasCorner1);
    }
}
