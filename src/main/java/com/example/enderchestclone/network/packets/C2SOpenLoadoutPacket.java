/*
 * Opens the loadout chest menu for the sending player; the empty constructors and write carry no
 * payload. On the server thread the handler gathers the player's storage handlers for two tabs and
 * two cell tabs, plus the presets, class, RPG and Classic CS data. It also builds two pistol
 * handlers and hands everything to LoadoutChestMenu through NetworkHooks.openScreen. The menu is
 * created only when openScreen asks the anonymous MenuProvider for it, so every handler is
 * gathered first and captured as a final or effectively final local.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.ILoadoutStorage;
import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.capability.LoadoutItemHandler;
import com.example.enderchestclone.capability.LoadoutPresetStorage;
import com.example.enderchestclone.core.ClassicCsDefaultsSavedData;
import com.example.enderchestclone.menu.LoadoutChestMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Client -> Server: opens the loadout chest GUI.
 */
public class C2SOpenLoadoutPacket {

    public C2SOpenLoadoutPacket() {}

    public C2SOpenLoadoutPacket(FriendlyByteBuf buf) {}

    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();

        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Capability not attached yet - fall back to an empty handler
            ILoadoutStorage storage = player.getCapability(LoadoutCapability.LOADOUT_STORAGE)
                    .orElseGet(LoadoutItemHandler::new);
            // Both arrays have length 2 to match the loop below, which takes handler indexes 0 and
            // 1 from storage. LoadoutChestMenu receives them in that order.
            IItemHandler[] tabs = new IItemHandler[2];
            IItemHandler[] cellTabs = new IItemHandler[2];
            for (int i = 0; i < 2; i++) {
                tabs[i] = storage.getHandler(i);
                cellTabs[i] = storage.getCellHandler(i);
            }
            LoadoutPresetStorage presets = storage.getPresets();
            // The sender's m_20310_(2) result is passed to both pistol handlers, so what those
            // handlers allow can differ for players who fail it.
            boolean opPrivilege = player.m_20310_(2);
            // Server-authoritative Classic CS pistol slots for the T and CT side.
            ClassicCsDefaultsSavedData ccsDefaults =
                ClassicCsDefaultsSavedData.get(player.m_284548_().m_7654_().m_129783_());
            final IItemHandler ccsPistolT =
                ccsDefaults.createPistolHandler(true, opPrivilege);
            final IItemHandler ccsPistolCT =
                ccsDefaults.createPistolHandler(false, opPrivilege);
            // The extra-data writer sends a single false boolean to the client, and the
            // client-side menu factory must read exactly that.
            NetworkHooks.openScreen(player, new MenuProvider() {
                @Override
                public @NotNull Component m_5446_() {
                    return Component.m_237115_("block.enderchestclone.loadout_chest");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player p) {
                    return new LoadoutChestMenu(containerId, inventory, tabs, cellTabs, presets,
                                                storage.getClassHandler(), storage.getRpgLoadout(),
                                                storage.getClassicCsLoadout(), ccsPistolT, ccsPistolCT, null);
                }
            }, buf -> buf.writeBoolean(false));
        });
        ctx.setPacketHandled(true);
    }
}
