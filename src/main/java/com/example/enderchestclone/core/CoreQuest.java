/*
 * Holds a quest definition with an ordered objective list, an optional main loot table and three
 * command lists, keyed by an id that also seeds the display name. The objective helpers treat the
 * objective id as the unique key within the quest. saveExtras and loadExtras move the loot table,
 * objectives, command lists and debug flag to and from a tag the caller supplies. They do not
 * touch the id, name, description or reward fields.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class CoreQuest {
    public final String id;
    public String name;
    public String description = "";
    public String rewardItemId;
    public int rewardCount = 1;
    public net.minecraft.nbt.CompoundTag rewardNbt;
    @Nullable public CoreLootTable mainLootTable;
    public final List<CoreObjective> objectives = new ArrayList<>();
    public final List<String> onStartCommands = new ArrayList<>();
    public final List<String> onCompleteCommands = new ArrayList<>();
    public final List<String> onFailCommands = new ArrayList<>();
    public boolean debug = false;

    public CoreQuest(String id) {
        this.id = id;
        this.name = id;
    }

    /**
     * Scans the list in order and returns the first objective with a matching id, or null.
     */
    @Nullable
    public CoreObjective getObjective(String objectiveId) {
        for (CoreObjective objective : objectives) {
            if (objective.id.equals(objectiveId)) {
                return objective;
            }
        }
        return null;
    }

    /**
     * Returns null without adding anything when the id is already taken, so ids stay unique
     * through this path. A null or blank name keeps whatever name the CoreObjective constructor
     * set.
     */
    @Nullable
    public CoreObjective createObjective(String objectiveId, @Nullable String name) {
        if (getObjective(objectiveId) != null) {
            return null;
        }
        CoreObjective objective = new CoreObjective(objectiveId);
        if (name != null && !name.isBlank()) {
            objective.name = name;
        }
        objectives.add(objective);
        return objective;
    }

    /**
     * Removes every objective with that id and reports whether any was removed.
     */
    public boolean removeObjective(String objectiveId) {
        return objectives.removeIf(objective -> objective.id.equals(objectiveId));
    }

    public void saveExtras(CompoundTag tag) {
        if (mainLootTable != null) tag.m_128365_("mainLootTable", mainLootTable.save());
        ListTag objectiveTags = new ListTag();
        for (CoreObjective objective : objectives) objectiveTags.add(objective.save());
        tag.m_128365_("objectives", objectiveTags);
        tag.m_128365_("onStartCommands", saveStrings(onStartCommands));
        tag.m_128365_("onCompleteCommands", saveStrings(onCompleteCommands));
        tag.m_128365_("onFailCommands", saveStrings(onFailCommands));
        tag.m_128379_("debug", debug);
    }

    /**
     * Appends to the objective and command lists without clearing them, so it expects a freshly
     * constructed quest; mainLootTable and debug are assigned outright.
     */
    public void loadExtras(CompoundTag tag) {
        mainLootTable = tag.m_128441_("mainLootTable") ? CoreLootTable.load(tag.m_128469_("mainLootTable")) : null;
        ListTag objectiveTags = tag.m_128437_("objectives", 10);
        for (int i = 0; i < objectiveTags.size(); i++) objectives.add(CoreObjective.load(objectiveTags.m_128728_(i)));
        onStartCommands.addAll(loadStrings(tag, "onStartCommands"));
        onCompleteCommands.addAll(loadStrings(tag, "onCompleteCommands"));
        onFailCommands.addAll(loadStrings(tag, "onFailCommands"));
        debug = tag.m_128471_("debug");
    }

    private static ListTag saveStrings(List<String> strings) {
        ListTag list = new ListTag();
        for (String value : strings) list.add(StringTag.m_129297_(value));
        return list;
    }

    /**
     * Returns a new list of the string entries under key, in saved order.
     */
    private static List<String> loadStrings(CompoundTag tag, String key) {
        List<String> values = new ArrayList<>();
        ListTag list = tag.m_128437_(key, 8);
        for (int i = 0; i < list.size(); i++) values.add(list.m_128778_(i));
        return values;
    }
}
