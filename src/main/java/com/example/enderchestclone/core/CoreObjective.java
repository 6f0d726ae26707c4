/*
 * Models one quest objective as a mutable record whose public fields callers edit directly, and
 * converts it to and from an NBT compound. save writes each scalar and list field under its own
 * key, writes parallelGroupId, zone and lootTable only when they are non-null, and hands nested
 * conditions, zone, loot table and bindings to those types' own save methods. load rebuilds a
 * fresh instance from the stored id, restoring each optional key or falling back to the default
 * the field initializers use, and reads lists back in stored order.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * One quest objective with its availability and fail conditions, NPC/trigger bindings,
 * alternate objectives and completion commands, stored as NBT.
 */
public final class CoreObjective {

    /**
     * The logic, visibility and fail-action strings serve as defaults and reference values; load
     * copies whatever string was stored, so a value outside these constants survives a save and
     * load round trip unchanged.
     */
    public static final String LOGIC_AND = "AND";
    public static final String LOGIC_OR = "OR";
    public static final String LOGIC_NOT = "NOT";

    public static final String VISIBILITY_HIDDEN = "hidden";
    public static final String VISIBILITY_REVEALED = "revealed";
    public static final String VISIBILITY_REVEALED_ON_CONDITION = "revealedOnCondition";

    public static final String ON_FAIL_FAIL_QUEST = "failQuest";
    public static final String ON_FAIL_SKIP_OBJECTIVE = "skipObjective";
    public static final String ON_FAIL_RETRY_OBJECTIVE = "retryObjective";
    public static final String ON_FAIL_TRIGGER_ALTERNATE = "triggerAlternateObjective";

    /**
     * id is the only field fixed at construction; it is written first, read first by load, and
     * used as the fallback for name.
     */
    public final String id;
    public String name;
    public String description = "";

    /** Conditions for availability, combined by {@link #availabilityLogic}. */
    public final List<CoreCondition> availabilityConditions = new ArrayList<>();
    public String availabilityLogic = LOGIC_AND;

    public final List<CoreCondition> failConditions = new ArrayList<>();
    public String onFailAction = ON_FAIL_FAIL_QUEST;
    public final List<String> alternateObjectiveIds = new ArrayList<>();

    public String visibility = VISIBILITY_REVEALED;
    /** Objectives sharing this group id may complete in parallel. */
    @Nullable
    public String parallelGroupId;
    /**
     * weight is 1 both here and in load when the stored tag has no weight key.
     */
    public int weight = 1;

    @Nullable
    public CoreZone zone;
    @Nullable
    public CoreLootTable lootTable;

    public final List<CoreNpcBinding> npcBindings = new ArrayList<>();
    public final List<CoreTriggerBinding> triggerBindings = new ArrayList<>();
    /** Commands run on completion. */
    public final List<String> onCompleteCommands = new ArrayList<>();

    /**
     * name starts equal to id, so an objective has a display name before any other value is set.
     */
    public CoreObjective(String id) {
        this.id = id;
        this.name = id;
    }

    /**
     * The list keys are written even when their lists are empty; the three nullable fields are
     * omitted instead, and load turns their absence back into null.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        t.m_128359_("name", name);
        t.m_128359_("description", description);
        t.m_128365_("availabilityConditions", saveConditions(availabilityConditions));
        t.m_128359_("availabilityLogic", availabilityLogic);
        t.m_128365_("failConditions", saveConditions(failConditions));
        t.m_128359_("onFailAction", onFailAction);
        t.m_128365_("alternateObjectiveIds", saveStrings(alternateObjectiveIds));
        t.m_128359_("visibility", visibility);
        // Leaving the key out when null lets load's presence check restore null rather than read a
        // string.
        if (parallelGroupId != null) {
            t.m_128359_("parallelGroupId", parallelGroupId);
        }
        t.m_128405_("weight", weight);
        if (zone != null) {
            t.m_128365_("zone", zone.save());
        }
        if (lootTable != null) {
            t.m_128365_("lootTable", lootTable.save());
        }
        ListTag npcs = new ListTag();
        for (CoreNpcBinding b : npcBindings) {
            npcs.add(b.save());
        }
        t.m_128365_("npcBindings", npcs);
        ListTag triggers = new ListTag();
        for (CoreTriggerBinding b : triggerBindings) {
            triggers.add(b.save());
        }
        t.m_128365_("triggerBindings", triggers);
        t.m_128365_("onCompleteCommands", saveStrings(onCompleteCommands));
        return t;
    }

    /**
     * Builds through the constructor so name starts as the id, then overwrites each field; the
     * final lists are filled with addAll because they cannot be reassigned.
     */
    public static CoreObjective load(CompoundTag t) {
        CoreObjective o = new CoreObjective(t.m_128461_("id"));
        // A missing name falls back to the id and a missing description to the empty string,
        // matching the constructor and field initializer.
        o.name = t.m_128441_("name") ? t.m_128461_("name") : o.id;
        o.description = t.m_128441_("description") ? t.m_128461_("description") : "";
        o.availabilityConditions.addAll(loadConditions(t, "availabilityConditions"));
        o.availabilityLogic = t.m_128441_("availabilityLogic") ? t.m_128461_("availabilityLogic")
            : LOGIC_AND;
        o.failConditions.addAll(loadConditions(t, "failConditions"));
        o.onFailAction = t.m_128441_("onFailAction") ? t.m_128461_("onFailAction") : ON_FAIL_FAIL_QUEST;
        o.alternateObjectiveIds.addAll(loadStrings(t, "alternateObjectiveIds"));
        o.visibility = t.m_128441_("visibility") ? t.m_128461_("visibility") : VISIBILITY_REVEALED;
        // Absent parallelGroupId, zone and lootTable become null, mirroring save, which omits them
        // when null.
        o.parallelGroupId = t.m_128441_("parallelGroupId") ? t.m_128461_("parallelGroupId") : null;
        o.weight = t.m_128441_("weight") ? t.m_128451_("weight") : 1;
        o.zone = t.m_128441_("zone") ? CoreZone.load(t.m_128469_("zone")) : null;
        o.lootTable = t.m_128441_("lootTable") ? CoreLootTable.load(t.m_128469_("lootTable")) : null;
        // 10 = compound tag type
        ListTag npcs = t.m_128437_("npcBindings", 10);
        for (int i = 0; i < npcs.size(); i++) {
            o.npcBindings.add(CoreNpcBinding.load(npcs.m_128728_(i)));
        }
        ListTag triggers = t.m_128437_("triggerBindings", 10);
        for (int i = 0; i < triggers.size(); i++) {
            o.triggerBindings.add(CoreTriggerBinding.load(triggers.m_128728_(i)));
        }
        o.onCompleteCommands.addAll(loadStrings(t, "onCompleteCommands"));
        return o;
    }

    /**
     * Each condition is converted by its own save in list order, so loadConditions rebuilds the
     * same sequence.
     */
    private static ListTag saveConditions(List<CoreCondition> conditions) {
        ListTag list = new ListTag();
        for (CoreCondition c : conditions) {
            list.add(c.save());
        }
        return list;
    }

    /**
     * Reads the entries under key with the same compound type id used for the binding lists and
     * loads each by index into a new list that load then appends.
     */
    private static List<CoreCondition> loadConditions(CompoundTag t, String key) {
        List<CoreCondition> out = new ArrayList<>();
        ListTag list = t.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            out.add(CoreCondition.load(list.m_128728_(i)));
        }
        return out;
    }

    private static ListTag saveStrings(List<String> strings) {
        ListTag list = new ListTag();
        for (String s : strings) {
            list.add(StringTag.m_129297_(s));
        }
        return list;
    }

    /**
     * Counterpart of saveStrings: each string entry is read back by index, so order and duplicates
     * are kept.
     */
    private static List<String> loadStrings(CompoundTag t, String key) {
        List<String> out = new ArrayList<>();
        // 8 = string tag type
        ListTag list = t.m_128437_(key, 8);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }
}
