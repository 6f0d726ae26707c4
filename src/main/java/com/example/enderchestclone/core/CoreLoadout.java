/*
 * Holds one named kit of item stacks (nine hotbar slots, four armor slots and an offhand) and
 * converts it to and from a CompoundTag. The constructor fills every slot with ItemStack.f_41583_,
 * so no slot starts null. The setters replace single slots, and load builds a fresh instance from
 * the layout that save writes.
 */
package com.example.enderchestclone.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** Kit/loadout definition: hotbar items, armor, offhand. */
public final class CoreLoadout {

    /**
     * Fixes the hotbar array length and caps how many saved hotbar entries load will read.
     */
    public static final int HOTBAR_SIZE = 9;

    public enum ArmorSlot { HEAD, CHEST, LEGS, FEET }

    public final String name;
    /** Hotbar slots 0-8. */
    public final ItemStack[] hotbar = new ItemStack[HOTBAR_SIZE];
    /** Worn armor by slot. */
    public final Map<ArmorSlot, ItemStack> armor = new LinkedHashMap<>();
    public ItemStack offhand = ItemStack.f_41583_;

    public CoreLoadout(String name) {
        this.name = name;
        Arrays.fill(hotbar, ItemStack.f_41583_);
        // Every ArmorSlot is put in enum order, so save always writes all four keys and iteration
        // runs HEAD, CHEST, LEGS, FEET.
        for (ArmorSlot slot : ArmorSlot.values()) armor.put(slot, ItemStack.f_41583_);
    }

    /**
     * A slot outside 0-8 throws ArrayIndexOutOfBoundsException; the slot receives stack.m_41777_()
     * rather than the passed stack.
     */
    public void setHotbarItem(int slot, ItemStack stack) { hotbar[slot] = stack.m_41777_(); }

    public void setArmor(ArmorSlot slot, ItemStack stack) { armor.put(slot, stack.m_41777_()); }

    public void setOffhand(ItemStack stack) { offhand = stack.m_41777_(); }

    /* ---------- CompoundTag persistence ---------- */

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        ListTag hotbarList = new ListTag();
        // All nine slots are written, empty ones included, so a slot's list position equals its
        // slot index.
        for (ItemStack s : hotbar) hotbarList.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("hotbar", hotbarList);
        CompoundTag armorTag = new CompoundTag();
        for (Map.Entry<ArmorSlot, ItemStack> e : armor.entrySet()) {
            // Keys are the enum constant names, which load looks up again, so renaming a constant
            // leaves that slot unread in older tags.
            armorTag.m_128365_(e.getKey().name(), e.getValue().m_41739_(new CompoundTag()));
        }
        tag.m_128365_("armor", armorTag);
        tag.m_128365_("offhand", offhand.m_41739_(new CompoundTag()));
        return tag;
    }

    public static CoreLoadout load(CompoundTag tag) {
        CoreLoadout loadout = new CoreLoadout(tag.m_128461_("name"));
        // 10 = compound tag type
        ListTag hotbarList = tag.m_128437_("hotbar", 10);
        // Both bounds apply: a shorter list leaves later slots at their constructor default, and
        // entries past index 8 are ignored.
        for (int i = 0; i < hotbarList.size() && i < HOTBAR_SIZE; i++) {
            loadout.hotbar[i] = ItemStack.m_41712_(hotbarList.m_128728_(i));
        }
        if (tag.m_128441_("armor")) {
            CompoundTag armorTag = tag.m_128469_("armor");
            for (ArmorSlot slot : ArmorSlot.values()) {
                if (armorTag.m_128441_(slot.name())) {
                    loadout.armor.put(slot, ItemStack.m_41712_(armorTag.m_128469_(slot.name())));
                }
            }
        }
        if (tag.m_128441_("offhand")) loadout.offhand = ItemStack.m_41712_(tag.m_128469_("offhand"));
        return loadout;
    }
}
