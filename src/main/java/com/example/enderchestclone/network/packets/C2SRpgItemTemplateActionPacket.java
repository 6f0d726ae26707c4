/*
 * Asks the server to run the export or the import action of the RpgItemMenu the sender currently
 * has open, chosen by a single boolean on the wire. Only senders passing the m_20310_(2) check
 * with that menu open have any effect.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.menu.RpgItemMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/** Admin-only: export/import templates via the open RpgItemMenu. */
public class C2SRpgItemTemplateActionPacket {
    private final boolean export;

    public C2SRpgItemTemplateActionPacket(boolean export) { this.export = export; }

    public C2SRpgItemTemplateActionPacket(FriendlyByteBuf buf) { this.export = buf.readBoolean(); }

    public void write(FriendlyByteBuf buf) { buf.writeBoolean(export); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !player.m_20310_(2)) return;
            // The action applies only to the menu held in f_36096_; any other menu type ends the
            // work silently.
            AbstractContainerMenu menu = player.f_36096_;
            if (!(menu instanceof RpgItemMenu rpgMenu)) return;
            // true selects exportTemplate and false selects importTemplate; each reports whether
            // something changed.
            boolean changed = export ? rpgMenu.exportTemplate(player) : rpgMenu.importTemplate(player);
            // m_182423_ on f_36095_ is called only after a change, so an action that changed
            // nothing skips it.
            if (changed) player.f_36095_.m_182423_();
        });
        ctx.setPacketHandled(true);
    }
}
