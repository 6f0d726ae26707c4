package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.PlayerProgressionSavedData;
import com.example.enderchestclone.core.RankWandEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request from the Rank Wand menu: bump the
 * currently-targeted player's Elo by {@code delta}. The
 * delta is not capped server-side.
 *
 * <p>Server resolves the target UUID from
 * {@link RankWandEvents#getTarget(java.util.UUID)} for the
 * sending OP and applies a {@link PlayerProgressionSavedData#addElo
 * signed delta} against it. After the write, the server
 * pushes {@link S2CSyncRankWandTargetPacket} back to the
 * admin so the wand menu can refresh the displayed Elo.
 */
public class C2SAdjustEloOnTargetPacket {

    /**
     * Signed delta to apply to the target's Elo. Negative
     * values subtract; no sign is enforced at this layer.
     */
    private final int delta;

    public C2SAdjustEloOnTargetPacket(int delta) {
        this.delta = delta;
    }

    public C2SAdjustEloOnTargetPacket(FriendlyByteBuf buf) {
        this.delta = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.delta);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The sender is captured before queuing and reused inside the lambda.
        ServerPlayer admin = ctx.getSender();
        ctx.enqueueWork(() -> {
            // Non-op senders are ignored without any message.
            if (admin == null || !admin.m_20310_(2)) return;
            // Resolve the current target — without one, tell the
            // admin how to pick a player first.
            UUID targetUuid = RankWandEvents.getTarget(admin.m_20148_());
            if (targetUuid == null) {
                admin.m_213846_(Component.m_237113_(
                        "Right-click a player with the Rank Wand first to pick who to edit."));
                return;
            }
            MinecraftServer srv = admin.m_20194_();
            // The target must be online. It is looked up by UUID in the server's player list.
            ServerPlayer target = srv != null
                    ? srv.m_6846_().m_11259_(targetUuid)
                    : null;
            if (target == null) {
                admin.m_213846_(Component.m_237113_("That player isn't online anymore."));
                // Drop the stale target.
                RankWandEvents.clearTarget(admin.m_20148_());
                return;
            }
            ServerLevel overworld = admin.m_284548_()
                    .m_7654_().m_129783_();
            PlayerProgressionSavedData data = PlayerProgressionSavedData.get(overworld);
            // The admin is shown the value addElo returns, so the display matches what was stored.
            int newElo = data.addElo(target.m_20148_(), this.delta);
            // Push the targeted state back so the menu's
            // display updates. The packet carries the
            // display name so the label refresh has
            // everything it needs.
            S2CSyncRankWandTargetPacket.sendTo(admin, true,
                    target.m_36316_().getName(), newElo);
        });
        ctx.setPacketHandled(true);
    }
}
