/*
 * Pairs a PvE instance id with its zone shape and converts both to and from an NBT compound; shape
 * starts as a freshly constructed CoreZone, and load keeps it when the tag lacks a shape entry.
 */
package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;

/**
 * A PvE deployment instance: an {@link #id} and the zone shape it covers.
 */
public final class CorePveInstance {

    public final String id;
    public CoreZone shape = new CoreZone();

    public CorePveInstance(String id) {
        this.id = id;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        t.m_128365_("shape", shape.save());
        return t;
    }

    public static CorePveInstance load(CompoundTag t) {
        CorePveInstance inst = new CorePveInstance(t.m_128461_("id"));
        if (t.m_128441_("shape")) {
            inst.shape = CoreZone.load(t.m_128469_("shape"));
        }
        return inst;
    }
}
