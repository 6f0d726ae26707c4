package com.example.enderchestclone.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A {@link Slot} that can be hidden and re-shown. While hidden, the slot
 * reports itself as empty and inactive and refuses insertion and extraction,
 * so the menu cannot move items through it.
 */
public class HideableSlot extends Slot {
    /**
     * Starts visible and only setHidden changes it. Hiding never touches the container, so stored
     * items stay put and reappear when the slot is shown again.
     */
    private boolean hidden = false;

    public HideableSlot(Container container, int index, int xPosition, int yPosition) {
        super(container, index, xPosition, yPosition);
    }

    /**
     * Takes effect on the next query. Nothing is moved or cleared when the flag flips.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public ItemStack m_7993_() {
        // While hidden, the contents are invisible to the client and to
        // quick-move logic. The underlying container slot is not mutated.
        return hidden ? ItemStack.f_41583_ : super.m_7993_();
    }

    @Override
    public boolean m_6657_() {
        return !hidden && super.m_6657_();
    }

    @Override
    public boolean m_6659_() {
        // While visible this always returns true and never consults the superclass.
        return !hidden;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // Reject all insertion attempts while hidden.
        return !hidden && super.m_5857_(stack);
    }

    @Override
    public boolean m_8010_(Player player) {
        // Reject all extraction attempts while hidden (quick-move, drop, etc.).
        return !hidden && super.m_8010_(player);
    }
}
