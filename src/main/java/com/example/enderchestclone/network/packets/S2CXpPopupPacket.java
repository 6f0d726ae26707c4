/*
 * Four values travel in a fixed order: write puts them into the buffer, the FriendlyByteBuf
 * constructor reads them back in that same order on the receiving side, and handle passes them to
 * ClientXpPopupState.push.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientXpPopupState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: XP gained from a kill, shown as a floating popup by {@link ClientXpPopupState}.
 */
public class S2CXpPopupPacket {

    private final int xp;
    private final boolean headshot;
    private final boolean leveledUp;
    private final int level;

    public S2CXpPopupPacket(int xp, boolean headshot, boolean leveledUp, int level) {
        this.xp = xp;
        this.headshot = headshot;
        this.leveledUp = leveledUp;
        this.level = level;
    }

    /**
     * Reads the fields in exactly the order write emits them; adding or reordering a field in one
     * without the other shifts every later read.
     */
    public S2CXpPopupPacket(FriendlyByteBuf buf) {
        this.xp = buf.m_130242_();
        this.headshot = buf.readBoolean();
        this.leveledUp = buf.readBoolean();
        this.level = buf.m_130242_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(xp);
        buf.writeBoolean(headshot);
        buf.writeBoolean(leveledUp);
        buf.m_130130_(level);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork runs the push on the main game thread rather than the network thread that
        // delivered the packet, and setPacketHandled marks the packet as consumed.
        ctx.enqueueWork(() -> ClientXpPopupState.push(xp, headshot, leveledUp, level));
        ctx.setPacketHandled(true);
    }
}
