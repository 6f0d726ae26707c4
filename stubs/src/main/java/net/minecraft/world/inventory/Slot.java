// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int slot;
    /** index (in the menu), x, y */
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) { this.f_40218_ = container; this.slot = slot; this.f_40220_ = x; this.f_40221_ = y; }

    /** getItem, set, setChanged, hasItem, isActive, mayPickup, mayPlace, getMaxStackSize, remove */
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); m_6654_(); }
    public void m_6654_() { f_40218_.m_6596_(); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public boolean m_6659_() { return true; }
    public boolean m_8010_(Player player) { return true; }
    public boolean m_5857_(ItemStack stack) { return true; }
    public int m_6641_() { return 64; }
    /** getMaxStackSize(stack) */
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }
    public ItemStack m_6201_(int amount) { return m_7993_().m_41619_() ? ItemStack.f_41583_ : m_7993_().m_41620_(amount); }
    /** Puts the stack in as far as it fits; what is left is returned. */
    public ItemStack standinInsert(ItemStack stack) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack here = m_7993_();
        int room = m_5866_(stack) - here.m_41613_();
        if (room <= 0 || (!here.m_41619_() && !ItemStack.m_150942_(here, stack))) return stack;
        int move = Math.min(room, stack.m_41613_());
        ItemStack put = here.m_41619_() ? stack.m_41620_(move) : here.m_41777_();
        if (!here.m_41619_()) { put.m_41769_(move); stack.m_41774_(move); }
        m_5852_(put);
        return stack;
    }
}
