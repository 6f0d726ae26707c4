/*
 * Starts bomb-site capture with the wand for a named map. Only the map name is serialized. On the
 * queued task, handle drops senders that fail m_20310_(2). It answers in chat when the map is
 * missing or its gamemode is not round-based. Otherwise it calls m_6915_ on the sender and hands
 * over to MatchmakingWandEvents.beginSetBombSite.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.core.CoreMap;
import com.example.enderchestclone.core.CoreMapsSavedData;
import com.example.enderchestclone.core.MatchmakingWandEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: arms the wand to capture a bomb site of {@code mapName}. Op-level gated.
 */
public class C2SWandBeginSetBombSitePacket {

    private final String mapName;

    public C2SWandBeginSetBombSitePacket(String mapName) {
        this.mapName = mapName;
    }

    public C2SWandBeginSetBombSitePacket(FriendlyByteBuf buf) {
        this.mapName = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(mapName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            // Senders that fail this check get no reply, so nothing tells them why the request did
            // nothing.
            if (!player.m_20310_(2)) return;
            CoreMapsSavedData data = CoreMapsSavedData.get(
                    player.m_284548_().m_7654_().m_129783_());
            CoreMap map = data.getMap(mapName);
            // An unknown name gets a chat line that quotes it back, and nothing else happens.
            if (map == null) {
                player.m_213846_(
                        Component.m_237113_("No such map: " + mapName));
                return;
            }
            // The chat text names the accepted gamemodes by hand, so it has to be kept in step
            // with what isRoundBased accepts.
            if (!CoreGamemodes.isRoundBased(map.gamemode)) {
                player.m_213846_(Component.m_237113_("\"" + mapName
                        + "\" isn't Search and Destroy or Classic CS - bomb sites don't apply."));
                return;
            }
            // Close the open screen before the wand takes over.
            player.m_6915_();
            // Reached only after both checks pass, so the wand is armed only for an existing
            // round-based map.
            MatchmakingWandEvents.beginSetBombSite(player, mapName);
        });
        ctx.setPacketHandled(true);
    }
}
