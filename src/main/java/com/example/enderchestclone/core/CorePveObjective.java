/*
 * Keeps one PvE objective definition as public mutable fields and round-trips it through an NBT
 * compound. save writes each field under a key of the same name. It leaves out nullable fields
 * that are null, and nests the spawner position and the reward loot table as sub-compounds. load
 * builds a new objective from the saved id and reads each key back, using the same defaults as the
 * field initializers when a key check fails. A save followed by a load therefore reproduces the
 * objective, with its command list in the same order.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;

public final class CorePveObjective {
    /**
     * The six objective kinds are plain strings and type is never checked against them, so any
     * string a tag holds survives a save and load unchanged.
     */
    public static final String CAPTURE_RETURN = "capture_return";
    public static final String CAPTURE_HOLD = "capture_hold";
    public static final String HARDPOINT = "hardpoint";
    public static final String DESTROY_STRUCTURE = "destroy_structure";
    public static final String KILL_IN_ZONE = "kill_in_zone";
    public static final String KILL_BOSS = "kill_boss";

    public final String id;
    public String name;
    public String type = CAPTURE_HOLD;
    public boolean required = true;
    public int order = 0;

    @Nullable public String zoneId;
    @Nullable public String returnZoneId;

    /**
     * These defaults are repeated as literals in load (10, 50 and 1), so changing one here means
     * changing its fallback there too.
     */
    public int captureSeconds = 10;
    public int structureMaxHp = 50;
    public int requiredKills = 1;
    @Nullable public String targetEntityType;
    @Nullable public BlockPos linkedSpawnerPos;

    @Nullable public CoreLootTable rewardLootTable;
    public final List<String> onCompleteCommands = new ArrayList<>();

    /**
     * The display name starts out equal to the id, and load applies the same rule when the tag has
     * no name.
     */
    public CorePveObjective(String id) {
        this.id = id;
        this.name = id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("name", name);
        tag.m_128359_("type", type);
        tag.m_128379_("required", required);
        tag.m_128405_("order", order);
        // A null optional field leaves its key out entirely, and load reads the missing key back
        // as null.
        if (zoneId != null) tag.m_128359_("zoneId", zoneId);
        if (returnZoneId != null) tag.m_128359_("returnZoneId", returnZoneId);
        tag.m_128405_("captureSeconds", captureSeconds);
        tag.m_128405_("structureMaxHp", structureMaxHp);
        tag.m_128405_("requiredKills", requiredKills);
        if (targetEntityType != null) tag.m_128359_("targetEntityType", targetEntityType);
        if (linkedSpawnerPos != null) tag.m_128365_("linkedSpawnerPos", NbtUtils.m_129224_(linkedSpawnerPos));
        if (rewardLootTable != null) tag.m_128365_("rewardLootTable", rewardLootTable.save());
        ListTag commands = new ListTag();
        for (String command : onCompleteCommands) commands.add(StringTag.m_129297_(command));
        tag.m_128365_("onCompleteCommands", commands);
        return tag;
    }

    public static CorePveObjective load(CompoundTag tag) {
        CorePveObjective objective = new CorePveObjective(tag.m_128461_("id"));
        objective.name = tag.m_128441_("name") ? tag.m_128461_("name") : objective.id;
        objective.type = tag.m_128441_("type") ? tag.m_128461_("type") : CAPTURE_HOLD;
        // A missing required key yields true, matching the field default; only a stored false
        // makes the objective optional.
        objective.required = !tag.m_128441_("required") || tag.m_128471_("required");
        objective.order = tag.m_128451_("order");
        objective.zoneId = tag.m_128441_("zoneId") ? tag.m_128461_("zoneId") : null;
        objective.returnZoneId = tag.m_128441_("returnZoneId") ? tag.m_128461_("returnZoneId") : null;
        objective.captureSeconds = tag.m_128441_("captureSeconds") ? tag.m_128451_("captureSeconds") : 10;
        objective.structureMaxHp = tag.m_128441_("structureMaxHp") ? tag.m_128451_("structureMaxHp") : 50;
        objective.requiredKills = tag.m_128441_("requiredKills") ? tag.m_128451_("requiredKills") : 1;
        objective.targetEntityType = tag.m_128441_("targetEntityType") ? tag.m_128461_("targetEntityType") : null;
        objective.linkedSpawnerPos = tag.m_128441_("linkedSpawnerPos") ? NbtUtils.m_129239_(tag.m_128469_("linkedSpawnerPos")) : null;
        objective.rewardLootTable = tag.m_128441_("rewardLootTable") ? CoreLootTable.load(tag.m_128469_("rewardLootTable")) : null;
        ListTag commands = tag.m_128437_("onCompleteCommands", 8);
        // Commands are appended to the new objective's empty list in saved order.
        for (int i = 0; i < commands.size(); i++) objective.onCompleteCommands.add(commands.m_128778_(i));
        return objective;
    }
}
