/*
 * Deletes one command from a global-map button and sends the sender an updated copy of that map's
 * buttons. The map id comes from AdvancedMapEditorMenu.resolveMapId on the server, not from the
 * packet, so only the button key and the command's list position travel over the network.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRemoveGlobalMapCommandPacket {

    private final int buttonId;
    private final int commandIndex;

    public C2SRemoveGlobalMapCommandPacket(int buttonId, int commandIndex) {
        this.buttonId = buttonId;
        this.commandIndex = commandIndex;
    }

    public C2SRemoveGlobalMapCommandPacket(FriendlyByteBuf buf) {
        this.buttonId = buf.m_130242_();
        this.commandIndex = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(buttonId);
        buf.m_130130_(commandIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            if (!player.m_20310_(2)) return;

            String mapId = AdvancedMapEditorMenu.resolveMapId(player);
            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();
            GlobalMapSavedData data = GlobalMapSavedData.get(overworld, mapId);
            // The button is looked up by its id key; an unknown id ends silently.
            GlobalMapButton button = data.getButtons().get(buttonId);
            if (button == null) return;
            // Bounds check keeps remove from throwing: with 3 commands only 0 to 2 pass, while -1
            // or 3 are ignored.
            if (commandIndex < 0 || commandIndex >= button.commands.size()) return;

            // commandIndex is a primitive int, so this is List.remove(int), removing by position
            // rather than by value.
            button.commands.remove(commandIndex);
            // The button is changed in place inside data, so markDirty has to follow for the
            // change to be recorded.
            data.markDirty();

            // Only the sender is resynced, using the same map id and the value from
            // resolveCanGoBack.
            S2CSyncGlobalMapPacket.sendTo(player, data.getButtons().values(),
                mapId, AdvancedMapEditorMenu.resolveCanGoBack(player));
        });
        ctx.setPacketHandled(true);
    }
}
