// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots, containerId */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }

    @Nullable public MenuType<?> standinType() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }
    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot slot) { dataSlots.add(slot); remoteData.add(0); return slot; }
    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** quickMoveStack, stillValid */
    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    /** removed: what the carried stack was goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_() && !player.m_9236_().f_46443_) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }
    /** clickMenuButton */
    public boolean m_6366_(Player player, int id) { return false; }
    /** broadcastChanges, sendAllDataToRemote: the launcher copies menus to the client after every action. */
    public void m_38946_() { }
    public void m_182423_() { }

    /** moveItemStackTo: merges into matching stacks in [start, end), then fills empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.m_7993_();
                if (pass == 0 ? here.m_41619_() || !ItemStack.m_150942_(here, stack) : !here.m_41619_() || !slot.m_5857_(stack)) continue;
                int before = stack.m_41613_();
                slot.standinInsert(stack);
                if (stack.m_41613_() != before) moved = true;
            }
        }
        return moved;
    }

    /** clicked: pick up, place, swap and quick-move, as a player does with the mouse. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_MOVE && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            // The guard stops after 64 repeats, whereas the host keeps quick-moving for as long as
            // the same item comes back.
            for (int guard = 0; !moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved) && guard < 64; guard++) moved = m_7648_(player, slotId);
            return;
        }
        // Swap, clone, throw, pickup-all and quick-craft clicks do nothing in this stub, whereas
        // the host handles each of them.
        if (type != ClickType.PICKUP) return;
        if (slotId == -999) {
            if (!carried.m_41619_()) { player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true); if (button == 0) carried = ItemStack.f_41583_; }
            return;
        }
        if (slotId < 0) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack here = slot.m_7993_();
        if (carried.m_41619_()) {
            if (here.m_41619_() || !slot.m_8010_(player)) return;
            int take = button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2;
            carried = slot.m_6201_(take);
            if (slot.m_7993_().m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        } else if (slot.m_5857_(carried)) {
            if (here.m_41619_() || ItemStack.m_150942_(here, carried)) {
                if (button == 0) slot.standinInsert(carried);
                else { ItemStack one = carried.m_41620_(1); slot.standinInsert(one); carried.m_41769_(one.m_41613_()); }
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                ItemStack old = here.m_41777_();
                slot.m_5852_(carried);
                carried = old;
            }
        }
    }

    /** Copies changed slots, data slots and the carried stack to the client's copy of this menu. */
    public void standinSyncTo(AbstractContainerMenu client) {
        for (int i = 0; i < f_38839_.size() && i < client.f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (ItemStack.m_150942_(now, remoteSlots.get(i)) && now.m_41613_() == remoteSlots.get(i).m_41613_()
                    && ItemStack.m_150942_(now, client.f_38839_.get(i).m_7993_())) continue;
            remoteSlots.set(i, now.m_41777_());
            client.f_38839_.get(i).m_5852_(now.m_41777_());
        }
        for (int i = 0; i < dataSlots.size() && i < client.dataSlots.size(); i++) {
            int now = dataSlots.get(i).m_6501_();
            if (now == remoteData.get(i) && client.dataSlots.get(i).m_6501_() == now) continue;
            remoteData.set(i, now);
            client.dataSlots.get(i).m_6422_(now);
        }
        client.carried = carried.m_41777_();
    }
}
