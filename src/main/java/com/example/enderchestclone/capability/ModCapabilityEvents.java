package com.example.enderchestclone.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Registers this class's static handlers on the Forge event bus: attaching storage to players and
 * copying it when a player is cloned. Capability registration is a mod bus event, so
 * EnderChestCloneMod hooks register onto the mod bus.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class ModCapabilityEvents {

    /**
     * Key the storage provider is attached under. Each entity can hold only one capability per
     * key.
     */
    private static final ResourceLocation STORAGE_ID =
            new ResourceLocation("enderchestclone", "loadout_storage");

    private ModCapabilityEvents() {}

    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        event.register(ILoadoutStorage.class);
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get loadout storage. Other entities are skipped so no provider is created
        // for them.
        if (!(event.getObject() instanceof Player)) return;

        // A new provider for each player, so no two players share storage.
        LoadoutStorageProvider provider = new LoadoutStorageProvider();
        event.addCapability(STORAGE_ID, provider);
        // Lets the provider release its capability when the entity's capabilities are invalidated.
        event.addListener(provider::invalidate);
    }

    /**
     * Copies all capability data from the original player to the new player instance,
     * so nothing is lost when the player is cloned.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The original's capabilities may already be invalidated, which would make both lookups
        // below return nothing. Reviving first lets the copy run. They are invalidated again at
        // the end.
        event.getOriginal().reviveCaps();

        event.getOriginal().getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(oldStorage -> {
            event.getEntity().getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(newStorage -> {

                // Copies only the tabs both sides have. For example, with 4 old tabs and 6 new
                // ones, tabs 0 to 3 are copied and tabs 4 and 5 keep their defaults.
                int tabCount = Math.min(oldStorage.getTabCount(), newStorage.getTabCount());
                for (int tab = 0; tab < tabCount; tab++) {
                    // Item storage
                    IItemHandler oldHandler = oldStorage.getHandler(tab);
                    IItemHandler newHandler = newStorage.getHandler(tab);
                    // A target that is not modifiable is skipped silently, and the new player
                    // keeps that tab's default contents.
                    if (newHandler instanceof IItemHandlerModifiable modifiable) {
                        // Using the smaller slot count keeps either handler from being indexed
                        // past its end.
                        int slots = Math.min(oldHandler.getSlots(), modifiable.getSlots());
                        for (int s = 0; s < slots; s++) {
                            modifiable.setStackInSlot(s, oldHandler.getStackInSlot(s));
                        }
                    }

                    // Storage cell tabs
                    IItemHandler oldCellHandler = oldStorage.getCellHandler(tab);
                    IItemHandler newCellHandler = newStorage.getCellHandler(tab);
                    if (newCellHandler instanceof IItemHandlerModifiable modifiable) {
                        int slots = Math.min(oldCellHandler.getSlots(), modifiable.getSlots());
                        for (int s = 0; s < slots; s++) {
                            modifiable.setStackInSlot(s, oldCellHandler.getStackInSlot(s));
                        }
                    }
                }

                // Loadout presets
                copyPresets(oldStorage.getPresets(), newStorage.getPresets());

                // Classic CS loadout
                copyClassicCsLoadout(oldStorage.getClassicCsLoadout(), newStorage.getClassicCsLoadout());

                // Class items
                IItemHandler oldClassHandler = oldStorage.getClassHandler();
                IItemHandler newClassHandler = newStorage.getClassHandler();
                if (newClassHandler instanceof IItemHandlerModifiable modifiable) {
                    int slots = Math.min(oldClassHandler.getSlots(), modifiable.getSlots());
                    for (int s = 0; s < slots; s++) {
                        modifiable.setStackInSlot(s, oldClassHandler.getStackInSlot(s));
                    }
                }

                // RPG loadout
                copyRpgLoadout(oldStorage.getRpgLoadout(), newStorage.getRpgLoadout());
            });
        });

        // Puts the original's capabilities back into the invalidated state once the copy is
        // finished.
        event.getOriginal().invalidateCaps();
    }

    /**
     * Copies every RPG loadout slot slot-for-slot.
     * @param oldLoadout Old RpgLoadoutInventory
     * @param newLoadout New RpgLoadoutInventory
     */
    private static void copyRpgLoadout(RpgLoadoutInventory oldLoadout, RpgLoadoutInventory newLoadout) {
        for (RpgLoadoutInventory.Slot rSlot : RpgLoadoutInventory.Slot.values()) {
            IItemHandler oldHandler = oldLoadout.getHandler(rSlot);
            IItemHandler newHandler = newLoadout.getHandler(rSlot);
            if (newHandler instanceof IItemHandlerModifiable modifiable) {
                int slots = Math.min(oldHandler.getSlots(), modifiable.getSlots());
                for (int s = 0; s < slots; s++) {
                    modifiable.setStackInSlot(s, oldHandler.getStackInSlot(s));
                }
            }
        }
    }

    /**
     * Copies all presets and the selected preset index.
     * @param oldPresets Old loadout presets
     * @param newPresets New ones
     */
    private static void copyPresets(LoadoutPresetStorage oldPresets, LoadoutPresetStorage newPresets) {
        // Assumes both storages hold presets 0 to 4.
        for (int p = 0; p < 5; p++) {
            LoadoutPreset oldPreset = oldPresets.getPreset(p);
            LoadoutPreset newPreset = newPresets.getPreset(p);
            for (LoadoutPreset.Slot rSlot : LoadoutPreset.Slot.values()) {
                copyHandler(oldPreset.getHandler(rSlot), newPreset.getHandler(rSlot));
            }
        }
        // The selected index is copied as is, with no range check against the new storage.
        newPresets.setSelectedIndex(oldPresets.getSelectedIndex());
    }

    /**
     * Copies every classic CS loadout slot.
     * @param oldLoadout Old classic CS loadout
     * @param newLoadout New one
     */
    private static void copyClassicCsLoadout(ClassicCsLoadout oldLoadout, ClassicCsLoadout newLoadout) {
        for (ClassicCsLoadout.Slot rSlot : ClassicCsLoadout.Slot.values()) {
            copyHandler(oldLoadout.getHandler(rSlot), newLoadout.getHandler(rSlot));
        }
    }

    /**
     * Slot-for-slot copy helper; only copies into modifiable handlers.
     * @param oldHandler Source handler
     * @param newHandler Target handler
     */
    private static void copyHandler(IItemHandler oldHandler, IItemHandler newHandler) {
        if (newHandler instanceof IItemHandlerModifiable modifiable) {
            int slots = Math.min(oldHandler.getSlots(), modifiable.getSlots());
            for (int s = 0; s < slots; s++) {
                modifiable.setStackInSlot(s, oldHandler.getStackInSlot(s));
            }
        }
    }
}
