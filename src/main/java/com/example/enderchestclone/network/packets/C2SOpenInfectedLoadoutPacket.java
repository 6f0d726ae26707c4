/*
 * Carries a map name and a survivor flag from the client. After checks on the server thread, it
 * opens the role-loadout editor through LoadoutEditSession.openForRole. write and the buffer
 * constructor use the same order: name, then flag.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.LoadoutEditSession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Opens the Infected role-loadout editor for a chosen map and faction (see {@link LoadoutEditSession#openForRole}).
 *  OP-only, since it edits the faction's role kit. */
public class C2SOpenInfectedLoadoutPacket {

    private final String mapName;
    /**
     * Passed straight to openForRole, which decides what each value means.
     */
    private final boolean survivor;

    public C2SOpenInfectedLoadoutPacket(String mapName, boolean survivor) {
        this.mapName = mapName; this.survivor = survivor;
    }

    public C2SOpenInfectedLoadoutPacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_(); this.survivor = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) { buf.m_130070_(mapName); buf.writeBoolean(survivor); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            // A null sender or one failing m_20310_(2) is dropped silently, while the map checks
            // below answer with a chat message.
            if (player == null || !player.m_20310_(2)) return;
            CoreMap map = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_()).getMap(mapName);
            if (map == null) { player.m_213846_(Component.m_237113_("No such map: " + mapName)); return; }
            // The faction flag only matters on Infected maps, so any other gamemode stops here
            // with an explanation to the player.
            if (!CoreGamemodes.isInfected(map.gamemode)) {
                player.m_213846_(Component.m_237113_("\"" + mapName + "\" isn't Infected - role loadouts don't apply."));
                return;
            }
            LoadoutEditSession.openForRole(player, mapName, survivor);
        });
        ctx.setPacketHandled(true);
    }
}
