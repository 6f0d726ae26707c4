/*
 * Ties a placed chest to per-player loadout data. The block entity itself stores only a morph
 * block id and a rotation. It saves these to disk, sends them in its update tag and, whenever a
 * setter runs on the server, broadcasts them with S2CSyncChestMorphPacket. Opening the chest
 * builds a LoadoutChestMenu from the opening player's loadout capability, so each player sees
 * their own tabs, cells, presets, class slot and loadouts. On the server, it also adds two pistol
 * handlers built from shared saved defaults.
 */
package com.example.enderchestclone.block.entity;

import com.example.enderchestclone.capability.ILoadoutStorage;
import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.capability.LoadoutItemHandler;
import com.example.enderchestclone.capability.LoadoutPresetStorage;
import com.example.enderchestclone.core.ClassicCsDefaultsSavedData;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.packets.S2CSyncChestMorphPacket;
import com.example.enderchestclone.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoadoutChestBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SLOTS_PER_TAB = 27;
    public static final int STORAGE_TAB_COUNT = 2;

    /**
     * Null means no morph: the setter turns blank strings into null, and tags without the key load
     * as null.
     */
    @Nullable
    private String morphBlockId;
    private int morphRotation;

    public LoadoutChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOADOUT_CHEST.get(), pos, state);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.enderchestclone.loadout_chest");
    }

    @Nullable
    public String getMorphBlockId() {
        return morphBlockId;
    }

    public void setMorphBlockId(@Nullable String morphBlockId) {
        // For example, "" or "   " is stored as null, while "minecraft:stone" is kept as given.
        this.morphBlockId = morphBlockId == null || morphBlockId.isBlank() ? null : morphBlockId;
        syncToClients();
    }

    public int getMorphRotation() {
        return morphRotation;
    }

    public void setMorphRotation(int morphRotation) {
        // floorMod keeps the stored value in 0..3 even for negative or large input: 5 becomes 1
        // and -1 becomes 3.
        this.morphRotation = Math.floorMod(morphRotation, 4);
        syncToClients();
    }

    /**
     * Both setters end here. The entity is always flagged as changed, but the packet is sent only
     * when the level is a ServerLevel, so on a client only the flag is set.
     */
    private void syncToClients() {
        m_6596_();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            S2CSyncChestMorphPacket.sendToAll(serverLevel.m_7654_(), f_58858_, morphBlockId, morphRotation);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries only the two morph fields. morphBlockId is left out when null,
        // and readers map a missing key back to null.
        CompoundTag tag = new CompoundTag();
        if (morphBlockId != null) {
            tag.m_128359_("morphBlockId", morphBlockId);
        }
        tag.m_128405_("morphRotation", morphRotation);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Missing keys reset the fields to null and 0 instead of keeping earlier values, so an
        // update without a morph clears it.
        this.morphBlockId = tag.m_128441_("morphBlockId") ? tag.m_128461_("morphBlockId") : null;
        this.morphRotation = tag.m_128441_("morphRotation") ? tag.m_128451_("morphRotation") : 0;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (morphBlockId != null) {
            tag.m_128359_("morphBlockId", morphBlockId);
        }
        tag.m_128405_("morphRotation", morphRotation);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Mirrors handleUpdateTag, so a saved chest and a synced chest read the same two keys with
        // the same defaults.
        this.morphBlockId = tag.m_128441_("morphBlockId") ? tag.m_128461_("morphBlockId") : null;
        this.morphRotation = tag.m_128441_("morphRotation") ? tag.m_128451_("morphRotation") : 0;
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // If the player has no loadout capability, a fresh LoadoutItemHandler not attached to the
        // player is used, so the menu still opens.
        ILoadoutStorage storage = player.getCapability(LoadoutCapability.LOADOUT_STORAGE).orElseGet(LoadoutItemHandler::new);
        IItemHandler[] storageHandlers = new IItemHandler[STORAGE_TAB_COUNT];
        IItemHandler[] cellHandlers = new IItemHandler[STORAGE_TAB_COUNT];
        // Fills exactly STORAGE_TAB_COUNT (2) storage and cell handlers without consulting
        // getTabCount. The storage must therefore provide at least indexes 0 and 1.
        for (int tabIndex = 0; tabIndex < STORAGE_TAB_COUNT; tabIndex++) {
            storageHandlers[tabIndex] = storage.getHandler(tabIndex);
            cellHandlers[tabIndex] = storage.getCellHandler(tabIndex);
        }
        LoadoutPresetStorage presets = storage.getPresets();
        // isOp is false for any player that is not a ServerPlayer; for a ServerPlayer it is the
        // result of m_20310_(2).
        boolean isOp = player instanceof ServerPlayer sp && sp.m_20310_(2);
        IItemHandler tPistolHandler;
        IItemHandler ctPistolHandler;
        if (player instanceof ServerPlayer sp) {
            // The defaults are looked up through the server rather than the chest's own level.
            // Every chest therefore draws its T and CT pistol handlers from the same saved data.
            var defaults = ClassicCsDefaultsSavedData.get(
                sp.m_284548_().m_7654_().m_129783_()
            );
            tPistolHandler = defaults.createPistolHandler(true, isOp);
            ctPistolHandler = defaults.createPistolHandler(false, isOp);
        } else {
            // Players that are not ServerPlayer instances get empty one-slot handlers in place of
            // the saved defaults.
            tPistolHandler = new ItemStackHandler(1);
            ctPistolHandler = new ItemStackHandler(1);
        }
        return new LoadoutChestMenu(
            containerId,
            playerInventory,
            storageHandlers,
            cellHandlers,
            presets,
            storage.getClassHandler(),
            storage.getRpgLoadout(),
            storage.getClassicCsLoadout(),
            tPistolHandler,
            ctPistolHandler,
            this.m_58899_()
        );
    }
}
