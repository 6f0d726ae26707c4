// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** The tab list's header and footer. */
public class ClientboundTabListPacket implements Packet<ClientGamePacketListener> {
    public final Component header, footer;

    public ClientboundTabListPacket(Component header, Component footer) { this.header = header; this.footer = footer; }
}
