/*
 * Resolves an entity by UUID in the sender's level and, if it is a Mob, hands it to
 * S2CSyncNpcToolPacket.sendTo, which answers the sender.
 */
package com.example.enderchestclone.network.packets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server: "open the NPC tool for this mob". Server replies with sync. */
public class C2SRequestNpcToolPacket {
    /**
     * The target entity's id, written and read with matching UUID buffer calls.
     */
    private final UUID targetId;

    public C2SRequestNpcToolPacket(UUID targetId) { this.targetId = targetId; }
    public C2SRequestNpcToolPacket(FriendlyByteBuf buf) {
        this.targetId = buf.m_130259_();
    }
    public void write(FriendlyByteBuf buf) { buf.m_130077_(targetId); }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            Level level = sp.m_9236_();
            // The UUID lookup below needs a ServerLevel; any other level ends the request.
            if (!(level instanceof ServerLevel sl)) return;
            Entity ent = sl.m_8791_(targetId);
            // Only Mob instances qualify; a missing entity or a non-mob entity, such as a player,
            // gets no reply.
            if (!(ent instanceof Mob mob)) return;
            S2CSyncNpcToolPacket.sendTo(sp, mob);
        });
        ctx.setPacketHandled(true);
    }
}
