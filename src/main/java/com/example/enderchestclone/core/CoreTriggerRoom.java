/*
 * Holds one trigger room's id, zone, command list and level-gate settings, and converts it to and
 * from a compound tag for storage. save writes the zone through CoreZone.save and each command as
 * a string entry; load reverses this and fills defaults for the zone and required level when their
 * keys are absent.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** A named trigger room: a zone with a list of commands, optionally gated by a
 *  required player level. */
public final class CoreTriggerRoom {

    public final String id;
    public CoreZone zone = new CoreZone();
    public final List<String> commands = new ArrayList<>();
    public boolean levelGateEnabled = false;
    public int requiredLevel = 1;

    public CoreTriggerRoom(String id) {
        this.id = id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128365_("zone", zone.save());
        ListTag commandList = new ListTag();
        // Commands are stored in list order, so load restores them in that same order.
        for (String command : commands) commandList.add(StringTag.m_129297_(command));
        tag.m_128365_("commands", commandList);
        tag.m_128379_("levelGateEnabled", levelGateEnabled);
        tag.m_128405_("requiredLevel", requiredLevel);
        return tag;
    }

    public static CoreTriggerRoom load(CompoundTag tag) {
        CoreTriggerRoom room = new CoreTriggerRoom(tag.m_128461_("id"));
        // A room saved without a zone key loads with a fresh default CoreZone, a cuboid with no
        // corners, whose contains returns false for every position.
        room.zone = tag.m_128441_("zone") ? CoreZone.load(tag.m_128469_("zone")) : new CoreZone();
        // 8 = string tag type
        ListTag commandList = tag.m_128437_("commands", 8);
        for (int i = 0; i < commandList.size(); i++) {
            room.commands.add(commandList.m_128778_(i));
        }
        room.levelGateEnabled = tag.m_128471_("levelGateEnabled");
        // A missing key gives 1, and a stored value below 1 is raised to 1, so a saved 0 or -5
        // loads as 1; save does not clamp, so an in-memory value below 1 is written as is.
        room.requiredLevel = tag.m_128441_("requiredLevel") ? Math.max(1, tag.m_128451_("requiredLevel")) : 1;
        return room;
    }
}
