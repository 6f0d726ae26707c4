// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

/** The client's connection to the integrated server. */
public class ClientPacketListener {
    private final Supplier<ServerPlayer> serverPlayer;

    public ClientPacketListener(Supplier<ServerPlayer> serverPlayer) { this.serverPlayer = serverPlayer; }

    public ServerPlayer standinServerPlayer() { return serverPlayer.get(); }

    /** sendCommand: the server runs it as the player (no leading slash). */
    public void m_246623_(String command) {
        ServerPlayer player = serverPlayer.get();
        player.m_20194_().m_129892_().m_230957_(player.m_20203_(), command);
    }
}
