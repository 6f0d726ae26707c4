package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * A single class in the class pool: just a name bound to a spellbook item stack.
 * Any spell data lives in the item's own NBT.
 */
public final class CoreClass {

    public final String name;
    /**
     * Not final, because setspellbook replaces it; after that, the pool must be marked dirty.
     */
    public ItemStack spellbook;

    public CoreClass(String name, ItemStack spellbook) {
        this.name = name;
        this.spellbook = spellbook.m_41777_();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        tag.m_128365_("spellbook", spellbook.m_41739_(new CompoundTag()));
        return tag;
    }

    /** A missing spellbook tag loads as an empty stack. */
    public static CoreClass load(CompoundTag tag) {
        // A missing spellbook tag becomes an empty stack instead of a failed read.
        ItemStack spellbook = tag.m_128441_("spellbook")
            ? ItemStack.m_41712_(tag.m_128469_("spellbook")) : ItemStack.f_41583_;
        return new CoreClass(tag.m_128461_("name"), spellbook);
    }
}
