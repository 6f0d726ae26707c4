/*
 * Keeps one default pistol stack for each side, T and CT, in the level's saved data. Setters store
 * copies and mark the data dirty. Operators get an item handler that writes its slot back through
 * those setters. Empty stacks are left out on save and come back empty on load.
 */
package com.example.enderchestclone.core;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.items.ItemStackHandler;

public class ClassicCsDefaultsSavedData extends SavedData {
    private static final String DATA_NAME = "enderchestclone_classic_cs_defaults";
	
    /**
     * Both defaults start as the empty stack until a setter or load fills them.
     */
    private ItemStack tPistol = ItemStack.f_41583_;
    private ItemStack ctPistol = ItemStack.f_41583_;
	
    public ItemStack getTPistol() { return tPistol; }
    /**
     * Copies, so later changes to the caller's stack don't alter the stored default.
     */
    public void setTPistol(ItemStack stack) { this.tPistol = stack.m_41777_(); m_77762_(); }
	
    public ItemStack getCtPistol() { return ctPistol; }
    public void setCtPistol(ItemStack stack) { this.ctPistol = stack.m_41777_(); m_77762_(); }
	
    /** Operators get a handler backed by the stored default pistol, written back on
     *  every change; everyone else gets an empty, unlinked one-slot handler. */
    public ItemStackHandler createPistolHandler(boolean isT, boolean isOp) {
        // Non-operators get a detached slot, so nothing they put in it is saved.
        if (!isOp) return new ItemStackHandler(1);
        // The handler starts with a copy, so edits reach the stored pistol only through
        // onContentsChanged.
        ItemStack initial = isT ? tPistol.m_41777_() : ctPistol.m_41777_();
        ClassicCsDefaultsSavedData self = this;
        return new ItemStackHandler(NonNullList.m_122780_(1, initial)) {
            @Override
            protected void onContentsChanged(int slot) {
                // Each slot change goes through the setter, which copies again and marks dirty.
                // Clearing the slot therefore stores an empty default.
                if (isT) self.setTPistol(getStackInSlot(0));
                else self.setCtPistol(getStackInSlot(0));
            }
        };
    }
	
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Empty stacks are skipped, so load finds no key and keeps the empty default.
        if (!tPistol.m_41619_()) tag.m_128365_("tPistol", tPistol.m_41739_(new CompoundTag()));
        if (!ctPistol.m_41619_()) tag.m_128365_("ctPistol", ctPistol.m_41739_(new CompoundTag()));
        return tag;
    }
	
    private static ClassicCsDefaultsSavedData load(CompoundTag tag) {
        ClassicCsDefaultsSavedData data = new ClassicCsDefaultsSavedData();
        if (tag.m_128441_("tPistol")) data.tPistol = ItemStack.m_41712_(tag.m_128469_("tPistol"));
        if (tag.m_128441_("ctPistol")) data.ctPistol = ItemStack.m_41712_(tag.m_128469_("ctPistol"));
        return data;
    }
	
    public static ClassicCsDefaultsSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            ClassicCsDefaultsSavedData::load, ClassicCsDefaultsSavedData::new, DATA_NAME);
    }
}
