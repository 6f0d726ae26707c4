package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotTypeMessage;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Thin compatibility layer for the Curios mod - every method here checks
 * {@link #isLoaded()} first and no-ops/returns an empty result without
 * touching Curios's API at all if it's missing.
 */
public final class CuriosCompat {

    /**
     * Curios slot ids of the RPG loadout positions, paired by position with
     * {@link #RPG_LOADOUT_SLOT_INDEXES}.
     */
    public static final String[] RPG_LOADOUT_SLOT_IDS = {
            "artifact", "relic", "trinket", "trinket", "accessory", "belt", "ring", "classmod", "shield"
    };

    /**
     * Slot index within the slot type of the matching {@link #RPG_LOADOUT_SLOT_IDS}
     * entry - the two "trinket" entries use indexes 0 and 1.
     */
    public static final int[] RPG_LOADOUT_SLOT_INDEXES = {
            0, 0, 0, 1, 0, 0, 0, 0, 0
    };

    /**
     * Null means the mod list hasn't been checked yet. After the first call the answer is fixed
     * for the run.
     */
    private static Boolean loadedCache;

    private CuriosCompat() {}

    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded("curios");
        }
        return loadedCache;
    }

    /** Every non-empty item in one of the player's equipped Curios slots. Empty
     *  if Curios isn't loaded. */
    public static List<ItemStack> getEquippedCurios(ServerPlayer player) {
        // The empty result here is immutable, unlike the ArrayList returned otherwise.
        if (!isLoaded()) return List.of();
        List<ItemStack> result = new ArrayList<>();
        // If the player has no Curios inventory, nothing is added and the list stays empty.
        CuriosApi.getCuriosInventory(player).resolve().ifPresent(handler -> {
            IItemHandlerModifiable equippedHandler = handler.getEquippedCurios();
            for (int i = 0; i < equippedHandler.getSlots(); i++) {
                ItemStack stack = equippedHandler.getStackInSlot(i);
                if (!stack.m_41619_()) result.add(stack);
            }
        });
        return result;
    }

    /** Registers this mod's Curios slot types. No-op without Curios. */
    public static void registerCustomSlots(InterModEnqueueEvent event) {
        if (!isLoaded()) return;
        // The sizes set how many slots each type holds. "trinket" gets 2 so RPG loadout indexes 0
        // and 1 both exist.
        registerSlot("relic", 1);
        registerSlot("shield", 1);
        registerSlot("classmod", 1);
        registerSlot("belt", 1);
        registerSlot("artifact", 1);
        registerSlot("trinket", 2);
        registerSlot("accessory", 1);
        registerSlot("ring", 1);
    }

    /** Sends a Curios slot type registration with this mod's icon for that slot. */
    private static void registerSlot(String slotId, int size) {
        // The message is built only when Curios pulls it from the supplier. For "shield" the icon
        // is enderchestclone:item/curio_icons/shield_mod.
        InterModComms.sendTo("curios", "register_type", () -> new SlotTypeMessage.Builder(slotId).size(size).icon(new ResourceLocation("enderchestclone", "item/curio_icons/" + slotIconPath(slotId))).build());
    }

    /** Icon file name for a slot id. */
    private static String slotIconPath(String slotId) {
        return switch (slotId) {
            case "shield" -> "shield_mod";
            case "classmod" -> "class_mod";
            default -> slotId;
        };
    }

    /** Reads one specific slot index within a Curios slot type.
     *  Empty ItemStack without Curios, or if that slot type/index isn't held by
     *  this player. */
    public static ItemStack getCurioSlot(ServerPlayer player, String slotId, int slotIndex) {
        if (!isLoaded()) return ItemStack.f_41583_;
        // A one-element array, because the lambda cannot assign a local variable.
        final ItemStack[] result = {ItemStack.f_41583_};
        CuriosApi.getCuriosInventory(player).resolve().ifPresent(handler ->
                handler.getStacksHandler(slotId).ifPresent(stacksHandler -> {
                    IDynamicStackHandler stacks = stacksHandler.getStacks();
                    // An index at or beyond the slot count leaves the result empty.
                    if (slotIndex < stacks.getSlots()) result[0] = stacks.getStackInSlot(slotIndex);
                }));
        return result[0];
    }

    /** Writes one specific slot index within a Curios slot type - see
     *  {@link #getCurioSlot}. No-op without Curios or if the slot isn't held. */
    public static void setCurioSlot(ServerPlayer player, String slotId, int slotIndex, ItemStack stack) {
        if (!isLoaded()) return;
        CuriosApi.getCuriosInventory(player).resolve().ifPresent(handler ->
                handler.getStacksHandler(slotId).ifPresent(stacksHandler -> {
                    IDynamicStackHandler stacks = stacksHandler.getStacks();
                    // Out-of-range indexes are dropped silently; nothing is written.
                    if (slotIndex < stacks.getSlots()) stacks.setStackInSlot(slotIndex, stack);
                }));
    }

}
