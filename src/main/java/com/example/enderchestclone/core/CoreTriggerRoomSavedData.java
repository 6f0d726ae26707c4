/*
 * Stores every trigger room of the world in one saved-data entry named by DATA_NAME, reached
 * through get on the overworld level. Rooms live in a map keyed by id. createRoom and deleteRoom
 * change that map and call m_77762_ themselves, while changes made to a room object obtained from
 * getRoom need a separate markDirty call. m_7176_ writes the rooms as a list of room tags, and
 * load rebuilds the map from that list.
 */
package com.example.enderchestclone.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Level-wide persistence for trigger rooms (named zones with commands). */
public class CoreTriggerRoomSavedData extends SavedData {

    private static final String DATA_NAME = "enderchestclone_trigger_rooms";

    /** Rooms by id, in insertion order. */
    private final Map<String, CoreTriggerRoom> rooms = new LinkedHashMap<>();

    /**
     * Returns the map itself, so additions or removals made through it are not followed by any
     * m_77762_ call here; markDirty covers that.
     */
    public Map<String, CoreTriggerRoom> getRooms() {
        return rooms;
    }

    @Nullable
    public CoreTriggerRoom getRoom(String id) {
        return rooms.get(id);
    }

    public boolean createRoom(String id) {
        // A duplicate id is refused rather than replacing the existing room, so that room keeps
        // its zone and commands.
        if (rooms.containsKey(id)) return false;
        rooms.put(id, new CoreTriggerRoom(id));
        m_77762_();
        return true;
    }

    public boolean deleteRoom(String id) {
        boolean removed = rooms.remove(id) != null;
        if (removed) m_77762_();
        return removed;
    }

    /** Call after mutating a room retrieved from this data (zone, commands list, ...). */
    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CoreTriggerRoom room : rooms.values()) {
            list.add(room.save());
        }
        tag.m_128365_("rooms", list);
        return tag;
    }

    private static CoreTriggerRoomSavedData load(CompoundTag tag) {
        CoreTriggerRoomSavedData data = new CoreTriggerRoomSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("rooms", 10);
        for (int i = 0; i < list.size(); i++) {
            CoreTriggerRoom room = CoreTriggerRoom.load(list.m_128728_(i));
            // If two stored rooms share an id, the later one replaces the earlier but keeps the
            // earlier one's position in the insertion order.
            data.rooms.put(room.id, room);
        }
        return data;
    }

    public static CoreTriggerRoomSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                CoreTriggerRoomSavedData::load,
                CoreTriggerRoomSavedData::new,
                DATA_NAME);
    }
}
