/*
 * Keeps a nine-slot hotbar as two parallel arrays, a registry id string and an optional NBT tag
 * per slot, instead of live item stacks. setStack turns a stack into that pair and getStack
 * rebuilds a fresh stack from it on each call. save writes only the occupied slots as indexed
 * entries in a list, and load reads them back into a new holder.
 */
package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stores a hotbar as a simple 9-slot store.
 */
public final class ItemHotbarData {

    /**
     * Sizes both arrays and bounds load's index check; getStack and setStack do not check their
     * slot argument, so a value outside 0..8 throws ArrayIndexOutOfBoundsException.
     */
    public static final int SLOT_COUNT = 9;

    private static final String TAG_SLOTS = "slots";
    private static final String TAG_INDEX = "index";
    private static final String TAG_ITEM_ID = "itemId";
    private static final String TAG_ITEM_NBT = "itemNbt";

    // Each slot stores an item's registry id + serialized NBT
    // null id means the slot is empty
    private final String[] itemIds = new String[SLOT_COUNT];
    /**
     * A slot's tag only matters while its id is non-null; setStack clears both together for an
     * empty stack.
     */
    private final CompoundTag[] itemNbts = new CompoundTag[SLOT_COUNT];

    public ItemStack getStack(int slot) {
        if (itemIds[slot] == null) {
            return ItemStack.f_41583_;  // empty stack
        }
        // An id with no registered item yields an empty stack, but the slot keeps its stored id
        // and tag.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemIds[slot]));
        if (item == null) {
            return ItemStack.f_41583_;  // item no longer exists in the registry for some reason so we return empty
        }
        // The count is not stored, so every rebuilt stack holds one item.
        ItemStack stack = new ItemStack(item);
        if (itemNbts[slot] != null) {
            // Passes a copy, so changes to the returned stack's tag do not reach the stored tag.
            stack.m_41751_(itemNbts[slot].m_6426_());
        }

        return stack;
    }

    public void setStack(int slot, ItemStack stack) {
        if (stack.m_41619_()) {
            itemIds[slot] = null;
            itemNbts[slot] = null;
            return;
        }
        // ResourceLocation to a String
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        itemIds[slot] = key != null ? key.toString() : null;
        // Stores a copy of the stack's tag, so later edits to the caller's stack do not reach this
        // slot.
        itemNbts[slot] = stack.m_41782_() ? stack.m_41783_().m_6426_() : null;
    }

    /**
     * True if at least one slot holds an item.
     */
    public boolean hasAnyItem() {
        for (String id : itemIds) {
            if (id != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new holder gets its own arrays, but the tag objects in them are shared with this one.
     */
    public ItemHotbarData copy() {
        ItemHotbarData other = new ItemHotbarData();
        System.arraycopy(itemIds, 0, other.itemIds, 0, SLOT_COUNT);
        System.arraycopy(itemNbts, 0, other.itemNbts, 0, SLOT_COUNT);
        return other;
    }

    public CompoundTag save() {
        CompoundTag root = new CompoundTag();
        ListTag slotsTag = new ListTag();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Empty slots are left out, so load leaves them null.
            if (itemIds[slot] == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_(TAG_INDEX, slot);
            entry.m_128359_(TAG_ITEM_ID, itemIds[slot]);
            if (itemNbts[slot] != null) {
                entry.m_128365_(TAG_ITEM_NBT, itemNbts[slot]);
            }
            slotsTag.add(entry);
        }
        root.m_128365_(TAG_SLOTS, slotsTag);
        return root;
    }

    public static ItemHotbarData load(CompoundTag root) {
        ItemHotbarData data = new ItemHotbarData();
        // Type 10 selects compound entries.
        ListTag slotsTag = root.m_128437_(TAG_SLOTS, 10);
        for (int i = 0; i < slotsTag.size(); i++) {
            CompoundTag entry = slotsTag.m_128728_(i);
            int slot = entry.m_128451_(TAG_INDEX);
            // Out-of-range indices are skipped; if two entries share an index, the later one wins.
            if (slot < 0 || slot >= SLOT_COUNT) continue;
            // An entry without an id leaves that slot empty.
            data.itemIds[slot] = entry.m_128441_(TAG_ITEM_ID) ? entry.m_128461_(TAG_ITEM_ID) : null;
            data.itemNbts[slot] = entry.m_128425_(TAG_ITEM_NBT, 10)
                    ? entry.m_128469_(TAG_ITEM_NBT) : null;
        }
        return data;
    }
}
