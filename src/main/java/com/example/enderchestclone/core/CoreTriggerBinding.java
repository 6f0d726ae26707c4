/*
 * Binds a block position in a dimension to a trigger kind, together with an optional linked
 * objective id, a cooldown and an optional required item id, and round-trips these through NBT.
 * save leaves out the two optional ids when they are null. load restores each field's initializer
 * default for any key that fails its check.
 */
package com.example.enderchestclone.core;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;

public final class CoreTriggerBinding {
    public static final String ON_ACTIVATE = "onActivate";
    public static final String ON_BREAK = "onBreak";
    public static final String ON_PLACE = "onPlace";
    public static final String ON_STEP = "onStep";

    /**
     * load reads pos without a key check, unlike every other field.
     */
    public BlockPos pos;
    public String dimension = "minecraft:overworld";
    /**
     * Stored as a free string, so values other than the four constants survive a save and load.
     */
    public String triggerType = ON_ACTIVATE;
    @Nullable public String linkedObjectiveId;
    /**
     * load falls back to the same 0 when the key check fails.
     */
    public int cooldownSeconds = 0;
    @Nullable public String requiredItemId;

    public CoreTriggerBinding(BlockPos pos) {
        this.pos = pos;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("pos", NbtUtils.m_129224_(pos));
        tag.m_128359_("dimension", dimension);
        tag.m_128359_("triggerType", triggerType);
        if (linkedObjectiveId != null) tag.m_128359_("linkedObjectiveId", linkedObjectiveId);
        tag.m_128405_("cooldownSeconds", cooldownSeconds);
        if (requiredItemId != null) tag.m_128359_("requiredItemId", requiredItemId);
        return tag;
    }

    public static CoreTriggerBinding load(CompoundTag tag) {
        CoreTriggerBinding binding = new CoreTriggerBinding(NbtUtils.m_129239_(tag.m_128469_("pos")));
        binding.dimension = tag.m_128441_("dimension") ? tag.m_128461_("dimension") : "minecraft:overworld";
        binding.triggerType = tag.m_128441_("triggerType") ? tag.m_128461_("triggerType") : ON_ACTIVATE;
        binding.linkedObjectiveId = tag.m_128441_("linkedObjectiveId") ? tag.m_128461_("linkedObjectiveId") : null;
        binding.cooldownSeconds = tag.m_128441_("cooldownSeconds") ? tag.m_128451_("cooldownSeconds") : 0;
        binding.requiredItemId = tag.m_128441_("requiredItemId") ? tag.m_128461_("requiredItemId") : null;
        return binding;
    }
}
