/*
 * Client-to-server request to add a named warp command to the custom tab at tabIndex. The queued
 * handler silently drops the request if there is no sender, the sender's permission level is below
 * 2, or the warp name or command is blank. Otherwise it trims both strings, calls
 * CustomTabsSavedData.addWarpToTab, and broadcasts the whole tab list to every player only when
 * that call returns null.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to record a (warp-name, warp-command) pair into the
 * custom tab at the given index. The server resolves the index
 * against the live tab list and gates on permission level 2.
 */
public class C2SAddWarpPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final int tabIndex;
    private final String warpName;
    private final String command;

    public C2SAddWarpPacket(int tabIndex, String warpName, String command) {
        this.tabIndex = tabIndex;
        this.warpName = warpName;
        this.command  = command;
    }

    /**
     * Reads the fields in the exact order write emits them: a var-int index, then strings capped
     * at 64 and 256 characters. Changing one side without the other would misalign every field
     * after it.
     */
    public C2SAddWarpPacket(FriendlyByteBuf buf) {
        this.tabIndex = buf.m_130242_();
        this.warpName = buf.m_130136_(64);
        this.command  = buf.m_130136_(256);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.tabIndex);
        buf.m_130072_(this.warpName, 64);
        buf.m_130072_(this.command,  256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            if (this.warpName.isBlank() || this.command.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            // tabIndex comes straight from the client and is passed on unchanged here. A non-null
            // error string from addWarpToTab is dropped without any feedback to the sender.
            String err = data.addWarpToTab(
                this.tabIndex,
                this.warpName.trim(),
                this.command.trim()
            );
            // Only broadcast on success.
            if (err == null) {
                S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
            }
        });
        ctx.setPacketHandled(true);
    }
}
