// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

public class ItemStackHandler implements IItemHandlerModifiable, INBTSerializable<CompoundTag> {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler() { this(1); }
    public ItemStackHandler(int size) { this(NonNullList.m_122780_(size, ItemStack.f_41583_)); }
    public ItemStackHandler(NonNullList<ItemStack> stacks) { this.stacks = stacks; }

    public void setSize(int size) { stacks = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int getSlots() { return stacks.size(); }

    @Override public ItemStack getStackInSlot(int slot) { validateSlotIndex(slot); return stacks.get(slot); }

    @Override public void setStackInSlot(int slot, ItemStack stack) {
        validateSlotIndex(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack here = getStackInSlot(slot);
        if (!here.m_41619_() && !ItemStack.m_150942_(here, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.m_41741_()) - here.m_41613_();
        int moved = Math.max(0, Math.min(room, stack.m_41613_()));
        if (moved == 0) return stack;
        if (!simulate) {
            // Stores a copy even when the slot was empty, whereas Forge's handler keeps the
            // caller's own stack object in the slot when all of it fits.
            ItemStack now = here.m_41619_() ? stack.m_41777_() : here;
            now.m_41764_(here.m_41613_() + moved);
            stacks.set(slot, now);
            onContentsChanged(slot);
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(moved);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = getStackInSlot(slot);
        int taken = Math.min(Math.min(amount, here.m_41613_()), here.m_41741_());
        if (taken <= 0) return ItemStack.f_41583_;
        // Always hands out a copy; when taking empties the slot, Forge's handler returns the
        // stored stack object itself instead.
        ItemStack out = here.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            ItemStack left = here.m_41777_();
            left.m_41774_(taken);
            stacks.set(slot, left.m_41619_() ? ItemStack.f_41583_ : left);
            onContentsChanged(slot);
        }
        return out;
    }

    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    /** Saved as a list of the non-empty stacks with their slot, and the size. */
    @Override
    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128405_("Slot", i);
            stacks.get(i).m_41739_(t);
            items.add(t);
        }
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("Items", items);
        nbt.m_128405_("Size", stacks.size());
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        setSize(nbt.m_128425_("Size", 3) ? nbt.m_128451_("Size") : stacks.size());
        ListTag items = nbt.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            int slot = t.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(t));
        }
        onLoad();
    }

    protected void validateSlotIndex(int slot) {
        if (slot < 0 || slot >= stacks.size()) throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    protected void onLoad() { }
    protected void onContentsChanged(int slot) { }
}
