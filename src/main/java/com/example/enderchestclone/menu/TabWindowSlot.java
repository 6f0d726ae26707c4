package com.example.enderchestclone.menu;

import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Server-side inventory slot for a tab window.
 *
 * <p>Unlike vanilla {@link net.minecraft.world.inventory.Slot}, all state is
 * derived from an {@link IItemHandler} at call time — no mirror copies
 * to drift out of sync.
 *
 * <p>The handler and index are supplied via {@link Supplier}s so the slot
 * follows the handler even when it is replaced.
 *
 * <p>A slot can optionally be "ghosted" while it holds a particular
 * item — {@link #m_6201_} then still extracts from the handler but
 * returns empty for that stack. Once the item stops meeting the
 * predicate, removals return the extracted stack again.
 *
 * <p>Can also be {@link #setHidden hidden} at runtime. When hidden, the
 * slot reports itself as inactive and empty, accepts nothing and cannot
 * be picked up from.
 */
public class TabWindowSlot extends Slot {

    /**
     * Read on every access instead of cached, so a replaced handler is picked up without
     * rebuilding the slot.
     */
    private final Supplier<IItemHandler> handlerSupplier;
    private final IntSupplier            indexSupplier;
    @Nullable
    private final Predicate<ItemStack>   ghostIfMatches;
    private boolean hidden = false;

    /** Fixed index into the handler. */
    public TabWindowSlot(Supplier<IItemHandler> handlerSupplier, int localIndex, int xPosition, int yPosition) {
        // The lambda captures the fixed index, so this slot always addresses the same handler
        // position.
        this(handlerSupplier, () -> localIndex, xPosition, yPosition);
    }

    /**
     * Index resolved through a supplier each time it is needed.
     */
    public TabWindowSlot(Supplier<IItemHandler> handlerSupplier, IntSupplier indexSupplier, int xPosition, int yPosition) {
        this(handlerSupplier, indexSupplier, xPosition, yPosition, null);
    }

    /**
     * Variant whose removals hand back nothing while the slot's current
     * item matches {@code ghostIfMatches}. A {@code null} predicate
     * disables ghosting.
     */
    public TabWindowSlot(
        Supplier<IItemHandler> handlerSupplier,
        IntSupplier indexSupplier,
        int xPosition,
        int yPosition,
        @Nullable Predicate<ItemStack> ghostIfMatches
    ) {
        // The zero-size container only satisfies the base constructor. Reads, writes, limits and
        // checks in this class all go to the handler and never touch this container.
        super(new SimpleContainer(0), 0, xPosition, yPosition);
        this.handlerSupplier = handlerSupplier;
        this.indexSupplier   = indexSupplier;
        this.ghostIfMatches  = ghostIfMatches;
    }

    private IItemHandler handler() { return this.handlerSupplier.get(); }
    private int localIndex()       { return this.indexSupplier.getAsInt(); }

    public void setHidden(boolean hidden) { this.hidden = hidden; }

    // ── Read ──────────────────────────────────────────────────────────────────

    @Override
    public ItemStack m_7993_() {
        if (this.hidden) return ItemStack.f_41583_;
        return this.handler().getStackInSlot(this.localIndex());
    }

    /**
     * Goes through m_7993_, so a hidden slot also reports that it holds no item.
     */
    @Override public boolean m_6657_() { return !this.m_7993_().m_41619_(); }

    /** Inactive while hidden. */
    public boolean m_6659_() { return !this.hidden; }

    // ── Write ─────────────────────────────────────────────────────────────────

    @Override
    public void m_5852_(ItemStack stack) {
        // If the handler is not IItemHandlerModifiable, the stack is dropped without any signal to
        // the caller.
        if (this.handler() instanceof IItemHandlerModifiable mod) {
            mod.setStackInSlot(this.localIndex(), stack);
            this.m_6654_();
        }
    }

    /**
     * Nothing to mirror or flag, because state is always read back from the handler.
     */
    @Override public void m_6654_() { /* no-op — handler is the source of truth */ }

    // ── Capacity ──────────────────────────────────────────────────────────────

    public int m_6641_() { return this.handler().getSlotLimit(this.localIndex()); }

    public int m_5866_(ItemStack stack) {
        // For example, a handler limit of 64 with a stack whose own maximum is 16 gives 16, and a
        // handler limit of 1 gives 1.
        return Math.min(this.m_6641_(), stack.m_41741_());
    }

    // ── Permission ────────────────────────────────────────────────────────────

    @Override
    public boolean m_5857_(ItemStack stack) {
        if (this.hidden) return false;
        return this.handler().isItemValid(this.localIndex(), stack);
    }

    @Override
    public boolean m_8010_(Player player) {
        if (this.hidden) return false;
        // Simulate extraction to check whether the slot is locked.
        // Try to take a single item with simulate=true; if the handler
        // returns empty even though a stack is present, the slot is locked.
        return !this.handler().extractItem(this.localIndex(), 1, true).m_41619_();
    }

    // ── Extraction ────────────────────────────────────────────────────────────

    public ItemStack m_6201_(int amount) {
        // While the ghost predicate matches, the handler is still drained
        // but the caller receives nothing.
        boolean ghosted = this.ghostIfMatches != null
                && this.ghostIfMatches.test(this.handler().getStackInSlot(this.localIndex()));
        // The ghost test above reads the stack before extraction. Testing afterwards would only
        // see what is left in the slot.
        ItemStack taken = this.handler().extractItem(this.localIndex(), amount, false);
        return ghosted ? ItemStack.f_41583_ : taken;
    }
}
