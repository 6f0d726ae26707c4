/*
 * Holds a condition's type and its ordered string arguments, and round-trips both through NBT.
 * Each argument is written as a string tag in the args list.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * A condition: a {@code type} id plus its ordered string {@code args}, saved to
 * and loaded from NBT.
 */
public final class CoreCondition {

    public String type;
    public final List<String> args = new ArrayList<>();

    public CoreCondition(String type) {
        this.type = type;
    }

    /**
     * Copies the given arguments, so later changes to the caller's list don't reach this
     * condition.
     */
    public CoreCondition(String type, List<String> args) {
        this.type = type;
        this.args.addAll(args);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type);
        ListTag argList = new ListTag();
        for (String arg : args) argList.add(StringTag.m_129297_(arg));
        tag.m_128365_("args", argList);
        return tag;
    }

    public static CoreCondition load(CompoundTag tag) {
        CoreCondition condition = new CoreCondition(tag.m_128461_("type"));
        // 8 is the NBT string tag type, matching the StringTag entries written by save.
        ListTag argList = tag.m_128437_("args", 8);
        for (int i = 0; i < argList.size(); i++) condition.args.add(argList.m_128778_(i));
        return condition;
    }
}
