/*
 * Sets the player an admin last picked with the Rank Wand to a chosen rank. The client sends only
 * a rank id or name. The target comes from RankWandEvents, keyed by the sender's UUID, so nothing
 * happens until a target has been picked. The handler checks the sender, then the target, then the
 * rank, each step able to stop it, and only then writes the rank's minimum ELO into
 * PlayerProgressionSavedData. It messages both players and sends S2CSyncRankWandTargetPacket back
 * to the admin.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.CoreRank;
import com.example.enderchestclone.core.PlayerProgressionSavedData;
import com.example.enderchestclone.core.RankWandEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SApplyRankToTargetPacket {

    private final String rankId;

    public C2SApplyRankToTargetPacket(String rankId) {
        this.rankId = rankId;
    }

    public C2SApplyRankToTargetPacket(FriendlyByteBuf buf) {
        // Reads the single string that write() puts on the buffer.
        this.rankId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(this.rankId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer admin = ctx.getSender();
        // The checks and changes run in the queued task, and every early return leaves saved data
        // unchanged.
        ctx.enqueueWork(() -> {
            if (admin == null || !admin.m_20310_(2)) {
                return;
            }
            UUID targetId = RankWandEvents.getTarget(admin.m_20148_());
            if (targetId == null) {
                admin.m_213846_(Component.m_237113_("Right-click a player with the Rank Wand first to pick who to edit."));
                return;
            }
            // The target is looked up in the server's player list by UUID, and a missing server
            // gives null the same way an offline player does.
            ServerPlayer target = admin.m_20194_() != null
                    ? admin.m_20194_().m_6846_().m_11259_(targetId) : null;
            if (target == null) {
                admin.m_213846_(Component.m_237113_("That player isn't online anymore."));
                // The stale target is dropped, so the admin has to pick again rather than keep
                // retrying an offline player.
                RankWandEvents.clearTarget(admin.m_20148_());
                return;
            }
            // byIdOrName accepts either form of the string, and null is echoed back with the raw
            // text the client sent.
            CoreRank rank = CoreRank.byIdOrName(this.rankId);
            if (rank == null) {
                admin.m_213846_(Component.m_237113_("Unknown rank \"" + this.rankId + "\"."));
                return;
            }

            PlayerProgressionSavedData data = PlayerProgressionSavedData.get(admin.m_284548_().m_7654_().m_129783_());
            // The rank is stored as ELO, so a rank whose minElo is 1200 leaves the target at
            // exactly 1200, whatever they had before.
            data.setElo(target.m_20148_(), rank.minElo);
            admin.m_213846_(Component.m_237113_(target.m_36316_().getName() + " set to " + rank.displayName + " (" + rank.minElo + " ELO)."));
            target.m_213846_(Component.m_237113_("Your rank was set to " + rank.displayName + "."));
            S2CSyncRankWandTargetPacket.sendTo(admin, true, target.m_36316_().getName(), rank.minElo);
        });
        ctx.setPacketHandled(true);
    }
}
