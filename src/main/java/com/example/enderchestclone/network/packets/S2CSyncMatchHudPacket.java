/*
 * Carries the match HUD from server to client. A leading flag says whether a match is running;
 * when it is, the packet also carries a title, optional kill-limit and timer values, per-team
 * lines and free text lines. The server builds it with the public constructor or with inactive(),
 * and write() serializes the fields in a fixed order that the buffer constructor reads back on the
 * client. handle() then passes the values to ClientMatchHudState on the game thread, or clears
 * that state when the packet is inactive.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientMatchHudState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class S2CSyncMatchHudPacket {
    private final boolean active;
    private final String title;
    private final boolean showKillLimit;
    private final int killLimit;
    private final boolean showTimer;
    private final int secondsLeft;
    private final List<ClientMatchHudState.TeamLine> teams;
    private final List<String> extraLines;

    public S2CSyncMatchHudPacket(String title,
                                  boolean showKillLimit, int killLimit,
                                  boolean showTimer, int secondsLeft,
                                  List<ClientMatchHudState.TeamLine> teams,
                                  List<String> extraLines) {
        // Every packet built from arguments is active, so inactive() is the only way to make one
        // that clears the client HUD.
        this.active = true;
        this.title = title;
        this.showKillLimit = showKillLimit;
        this.killLimit = killLimit;
        this.showTimer = showTimer;
        this.secondsLeft = secondsLeft;
        this.teams = teams;
        this.extraLines = extraLines;
    }

    public static S2CSyncMatchHudPacket inactive() {
        return new S2CSyncMatchHudPacket();
    }

    /**
     * Fills every field with an empty value so write() can still serialize it: the packet goes out
     * as false, an empty title, false, 0, false, 0 and two zero counts, and the client only clears
     * its state.
     */
    private S2CSyncMatchHudPacket() {
        this.active = false;
        this.title = "";
        this.showKillLimit = false;
        this.killLimit = 0;
        this.showTimer = false;
        this.secondsLeft = 0;
        this.teams = List.of();
        this.extraLines = List.of();
    }

    public S2CSyncMatchHudPacket(FriendlyByteBuf buf) {
        this.active       = buf.readBoolean();
        this.title        = buf.m_130277_();
        this.showKillLimit = buf.readBoolean();
        this.killLimit    = buf.m_130242_();
        this.showTimer    = buf.readBoolean();
        this.secondsLeft  = buf.m_130242_();

        int teamCount = buf.m_130242_();
        List<ClientMatchHudState.TeamLine> list = new ArrayList<>(teamCount);
        for (int i = 0; i < teamCount; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow write()'s
            // order of name, color and kills; changing that order on one side alone shifts every
            // later field.
            list.add(new ClientMatchHudState.TeamLine(buf.m_130277_(), buf.readInt(), buf.m_130242_()));
        }
        this.teams = list;

        int lineCount = buf.m_130242_();
        List<String> lines = new ArrayList<>(lineCount);
        for (int i = 0; i < lineCount; i++) {
            lines.add(buf.m_130277_());
        }
        this.extraLines = lines;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.m_130070_(title);
        buf.writeBoolean(showKillLimit);
        buf.m_130130_(killLimit);
        buf.writeBoolean(showTimer);
        buf.m_130130_(secondsLeft);

        buf.m_130130_(teams.size());
        for (ClientMatchHudState.TeamLine t : teams) {
            buf.m_130070_(t.teamName);
            buf.writeInt(t.color);
            buf.m_130130_(t.kills);
        }

        buf.m_130130_(extraLines.size());
        for (String line : extraLines) {
            buf.m_130070_(line);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            if (active) {
                // On first activation, briefly show title on screen via standard title API
                if (!ClientMatchHudState.isActive()) {
                    var mc = Minecraft.m_91087_();
                    mc.f_91065_.m_168684_(10, 50, 20);
                    mc.f_91065_.m_168714_(Component.m_237113_(title));
                    mc.f_91065_.m_168711_(Component.m_237113_("Match started!"));
                }
                ClientMatchHudState.update(title, showKillLimit, killLimit, showTimer, secondsLeft, teams, extraLines);
            } else {
                ClientMatchHudState.clear();
            }
        });
        ctx.setPacketHandled(true);
    }
}
