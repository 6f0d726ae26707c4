package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.menu.NpcAttributesMenu;
import com.example.enderchestclone.menu.SpawnerAttributesMenu;
import com.example.enderchestclone.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * The shared "open this mob's RPG stat-template editor" flow, used by both the
 * custom spawner (block entity) and the NPC (entity interaction). A stat-template
 * item carrying the current tag is put into a one-slot handler; every change to
 * that slot is read back out and stored in the caller's own location (the
 * spawner's block entity or the NPC's NpcData).
 */
public final class RpgMobAttributesEditSession {
    private RpgMobAttributesEditSession() {}

    /**
     * This always returns a template item. A null or empty tag gives a blank one, so the slot
     * never starts empty.
     */
    private static ItemStack carrierFor(CompoundTag attributesTag) {
        ItemStack stack = new ItemStack(ModItems.RPG_STAT_TEMPLATE.get());
        if (attributesTag != null && !attributesTag.m_128456_()) {
            RpgItemStats.applyRawTag(stack, attributesTag);
        }
        return stack;
    }

    /** Open the spawner's editor; slot 0 is saved back to {@code spawner} on every change. */
    public static void openForSpawner(ServerPlayer player, CustomSpawnerBlockEntity spawner) {
        // Each open builds a new handler. Two players editing the same spawner work on separate
        // copies, and the last change written wins.
        ItemStackHandler handler = new ItemStackHandler(1) {
            @Override protected void onContentsChanged(int slot) {
                spawner.setAttributesTag(RpgItemStats.extractRawTag(getStackInSlot(0)));
            }
        };
        // Forge's setStackInSlot fires onContentsChanged, so seeding the slot already writes the
        // tag back to the spawner.
        handler.setStackInSlot(0, carrierFor(spawner.getAttributesTag()));
        net.minecraftforge.network.NetworkHooks.openScreen(player, new MenuProvider() {
            @Override public @NotNull Component m_5446_() { return Component.m_237113_("Spawner Attributes"); }
            // The menu wraps this same handler, so slot edits reach the callback above.
            @Override public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv, @NotNull Player p) {
                return new SpawnerAttributesMenu(containerId, handler, inv);
            }
        });
    }

    /** Open the NPC's editor; saves to the persistent {@link NpcData} on every change. */
    public static void openForNpc(ServerPlayer player, Mob target) {
        // This copy is used only to seed the slot. The callback reads NpcData again on every
        // change, so it saves onto current data and not onto this snapshot.
        NpcData initial = NpcData.get(target);
        ItemStackHandler handler = new ItemStackHandler(1) {
            @Override protected void onContentsChanged(int slot) {
                CompoundTag tag = RpgItemStats.extractRawTag(getStackInSlot(0));
                NpcData data = NpcData.get(target);
                data.attributesTag = tag;
                // The save persists the tag. The apply below changes only the live attribute
                // values.
                data.save(target);
                // Re-apply immediately so the live mob's attribute values reflect the change.
                RpgMobAttributeApplier.apply(target, tag);
            }
        };
        // Seeding fires onContentsChanged, so opening the editor already saves and re-applies the
        // tag. That refills the NPC's health, also when the tag is empty.
        handler.setStackInSlot(0, carrierFor(initial.attributesTag));
        net.minecraftforge.network.NetworkHooks.openScreen(player, new MenuProvider() {
            @Override public @NotNull Component m_5446_() { return Component.m_237113_("NPC Attributes"); }
            @Override public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inv, @NotNull Player p) {
                return new NpcAttributesMenu(containerId, handler, inv);
            }
        });
    }
}
