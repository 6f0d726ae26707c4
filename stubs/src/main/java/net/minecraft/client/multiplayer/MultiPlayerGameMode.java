// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** Sends the player's menu clicks to the server's copy of the open menu. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    /** handleInventoryButtonClick */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer player = connection.standinServerPlayer();
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ == containerId && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) menu.m_38946_();
    }

    /** handleInventoryMouseClick */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player clientPlayer) {
        ServerPlayer player = connection.standinServerPlayer();
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ != containerId || !menu.m_6875_(player)) return;
        if (slotId >= -1 && slotId < menu.f_38839_.size() || slotId == -999) menu.m_150399_(slotId, button, type, player);
        menu.m_38946_();
    }
}
