/*
 * Describes a zone as an ordered list of instance ids and resolves them through a CoreMap on every
 * query. The zone therefore stores no geometry and reflects later edits to the instances it names.
 * save and load round-trip the id, name and id list through NBT.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Zone composed from one or more PvE instances.
 */
public final class CorePveZone {
    public final String id;
    public String name;
    public final List<String> instanceIds = new ArrayList<>();

    public CorePveZone(String id) {
        this.id = id;
        this.name = id;
    }

    /**
     * Returns true at the first instance whose dimension equals dim and whose shape contains pos.
     * Ids the map cannot resolve are skipped, so an empty or fully unresolved list gives false.
     */
    public boolean contains(CoreMap map, String dim, BlockPos pos) {
        for (String instanceId : instanceIds) {
            CorePveInstance inst = map.getPveInstance(instanceId);
            if (inst == null || !dim.equals(inst.shape.dimension)) continue;
            if (inst.shape.contains(pos)) return true;
        }
        return false;
    }

    /**
     * A zone with no resolvable instance reports the overworld instead of null.
     */
    public String firstDimension(CoreMap map) {
        for (String instanceId : instanceIds) {
            CorePveInstance inst = map.getPveInstance(instanceId);
            if (inst != null) return inst.shape.dimension;
        }
        return "minecraft:overworld";
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("name", name);
        ListTag ids = new ListTag();
        for (String instanceId : instanceIds) ids.add(StringTag.m_129297_(instanceId));
        tag.m_128365_("instanceIds", ids);
        return tag;
    }

    public static CorePveZone load(CompoundTag tag) {
        CorePveZone zone = new CorePveZone(tag.m_128461_("id"));
        zone.name = tag.m_128441_("name") ? tag.m_128461_("name") : zone.id;
        ListTag ids = tag.m_128437_("instanceIds", 8);
        for (int i = 0; i < ids.size(); i++) zone.instanceIds.add(ids.m_128778_(i));
        return zone;
    }
}
