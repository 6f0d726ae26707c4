/*
 * Asks the server to change the name and command of the tab at an index. Both strings have length
 * caps on write and on read, so changing one limit means changing the matching call on the other
 * side. On the queued task, handle checks the sender against REQUIRED_PERMISSION_LEVEL, rejects
 * blank fields and trims both strings. It broadcasts the full tab list only when updateTab reports
 * success.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.data.CustomTabsSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server admin request: rename/reconfigure an existing tab.
 *
 * <p>Op-2 gated server-side. A blank name or blank command is ignored.
 */
public class C2SUpdateCustomTabPacket {

    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final int index;
    private final String name;
    private final String command;

    public C2SUpdateCustomTabPacket(int index, String name, String command) {
        this.index = index;
        this.name = name;
        this.command = command;
    }

    public C2SUpdateCustomTabPacket(FriendlyByteBuf buf) {
        this.index = buf.m_130242_();
        // The limits 64 and 256 here must stay equal to the ones passed in write below.
        this.name = buf.m_130136_(64);
        this.command = buf.m_130136_(256);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(index);
        buf.m_130072_(name, 64);
        buf.m_130072_(command, 256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Unlike its sibling handlers, this one reads the sender inside the queued task.
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!player.m_20203_().m_6761_(REQUIRED_PERMISSION_LEVEL)) return;
            // A name of "   " is blank and stops here; " Spawn " passes and is stored as "Spawn"
            // after the trim below.
            if (name.isBlank() || command.isBlank()) return;
            CustomTabsSavedData data = CustomTabsSavedData.get(player.m_20194_().m_129783_());
            // sendToAll runs only when updateTab returns true, so a false result changes nothing
            // on any client.
            if (data.updateTab(index, name.trim(), command.trim())) {
                S2CSyncCustomTabsPacket.sendToAll(player.m_20194_(), data.getTabs());
            }
        });
        ctx.setPacketHandled(true);
    }
}
