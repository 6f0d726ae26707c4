package com.example.enderchestclone.capability;

import com.example.enderchestclone.core.PerkRegistryCache;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Single-slot perk handler that only accepts items valid for this slot number
 * and not already held by one of its sibling slots.
 */
public class PerkSlotHandler extends ItemStackHandler {

    /**
     * Slot number passed to the registry cache to decide which perks fit here.
     */
    private final int slotNumber;
    /**
     * A supplier rather than an array, so the sibling set can include this handler and be built
     * after it.
     */
    private final Supplier<ItemStackHandler[]> siblingsSupplier;

    public PerkSlotHandler(int slotNumber, Supplier<ItemStackHandler[]> siblingsSupplier) {
        // One slot only. The sibling check below reads slot 0 of each handler.
        super(1);
        this.slotNumber = slotNumber;
        this.siblingsSupplier = siblingsSupplier;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (stack.m_41619_()) return true;
        // While perks are disabled, every item is rejected; only the case accepted above still
        // passes.
        if (!PerkRegistryCache.isEnabled()) return false;

        // The registry name string is the key the cache is queried with.
        String registryName = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        if (!PerkRegistryCache.isValidForSlot(registryName, slotNumber)) return false;

        // Reject a perk that another slot already holds
        for (ItemStackHandler sibling : siblingsSupplier.get()) {
            // Skips itself, so checking the stack this handler already holds is not rejected as a
            // duplicate.
            if (sibling == this) continue;
            if (ItemStack.m_150942_(sibling.getStackInSlot(0), stack)) return false;
        }
        return true;
    }
}
