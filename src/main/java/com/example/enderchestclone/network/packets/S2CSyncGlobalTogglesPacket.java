/*
 * Carries a snapshot of server-wide feature toggles and display settings from the server to every
 * connected client, where it replaces the client's cached copy and refreshes two open screens. The
 * server builds it through sendToAll, which creates one packet per player. write serialises the
 * eighteen fields, and the buffer constructor reads them back on the client in the same order.
 * handle then passes the values to ClientGlobalTogglesState. The two optional strings travel as
 * empty strings and are turned back into null on arrival.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.RankWandScreen;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class S2CSyncGlobalTogglesPacket {
    private final boolean classesEnabled;
    private final boolean rpgLoadoutEnabled;
    private final boolean perksEnabled;
    private final int utilitySlotCount;
    private final boolean hubEnabled;
    private final boolean skillTreeEnabled;
    private final boolean classicCsEnabled;
    private final boolean fpsEnabled;
    private final boolean questsEnabled;
    private final boolean parcoolAvailable;
    private final boolean bronzeRankEnabled;
    private final boolean rankEnabled;
    /**
     * Never null after construction: the value constructor stores "" in place of null, and the
     * buffer constructor stores whatever string was received.
     */
    private final String morphBlockId;
    private final String textFont;
    private final int textScalePercent;
    private final boolean rpgMapEnabled;
    private final int winEloDelta;
    private final int lossEloDelta;

    /**
     * Builds the packet on the server side before sending; all values are kept as given except the
     * two nullable strings.
     */
    public S2CSyncGlobalTogglesPacket(boolean classesEnabled, boolean rpgLoadoutEnabled, boolean perksEnabled,
            int utilitySlotCount, boolean hubEnabled, boolean skillTreeEnabled, boolean classicCsEnabled,
            boolean fpsEnabled, boolean questsEnabled, boolean parcoolAvailable, boolean bronzeRankEnabled,
            boolean rankEnabled, @Nullable String morphBlockId, @Nullable String textFont, int textScalePercent,
            boolean rpgMapEnabled, int winEloDelta, int lossEloDelta) {
        this.classesEnabled = classesEnabled;
        this.rpgLoadoutEnabled = rpgLoadoutEnabled;
        this.perksEnabled = perksEnabled;
        this.utilitySlotCount = utilitySlotCount;
        this.hubEnabled = hubEnabled;
        this.skillTreeEnabled = skillTreeEnabled;
        this.classicCsEnabled = classicCsEnabled;
        this.fpsEnabled = fpsEnabled;
        this.questsEnabled = questsEnabled;
        this.parcoolAvailable = parcoolAvailable;
        this.bronzeRankEnabled = bronzeRankEnabled;
        this.rankEnabled = rankEnabled;
        // Null becomes "" because the string write has no null marker; handle reverses this. A
        // null id therefore arrives as null, but so does any blank id, such as "   ".
        this.morphBlockId = morphBlockId == null ? "" : morphBlockId;
        this.textFont = textFont == null ? "" : textFont;
        this.textScalePercent = textScalePercent;
        this.rpgMapEnabled = rpgMapEnabled;
        this.winEloDelta = winEloDelta;
        this.lossEloDelta = lossEloDelta;
    }

    /**
     * Decodes on the receiving side. Every read must match write in position and type, so adding,
     * removing or reordering a field means changing both methods together; otherwise every later
     * field is read from the wrong bytes.
     */
    public S2CSyncGlobalTogglesPacket(FriendlyByteBuf buf) {
        this.classesEnabled = buf.readBoolean();
        this.rpgLoadoutEnabled = buf.readBoolean();
        this.perksEnabled = buf.readBoolean();
        this.utilitySlotCount = buf.m_130242_();
        this.hubEnabled = buf.readBoolean();
        this.skillTreeEnabled = buf.readBoolean();
        this.classicCsEnabled = buf.readBoolean();
        this.fpsEnabled = buf.readBoolean();
        this.questsEnabled = buf.readBoolean();
        this.parcoolAvailable = buf.readBoolean();
        this.bronzeRankEnabled = buf.readBoolean();
        this.rankEnabled = buf.readBoolean();
        this.morphBlockId = buf.m_130277_();
        this.textFont = buf.m_130277_();
        this.textScalePercent = buf.m_130242_();
        this.rpgMapEnabled = buf.readBoolean();
        this.winEloDelta = buf.m_130242_();
        this.lossEloDelta = buf.m_130242_();
    }

    /**
     * Fixed order: three booleans, the slot count, eight booleans, the two strings, the scale
     * percent, one boolean, then the win and loss Elo deltas.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(classesEnabled);
        buf.writeBoolean(rpgLoadoutEnabled);
        buf.writeBoolean(perksEnabled);
        buf.m_130130_(utilitySlotCount);
        buf.writeBoolean(hubEnabled);
        buf.writeBoolean(skillTreeEnabled);
        buf.writeBoolean(classicCsEnabled);
        buf.writeBoolean(fpsEnabled);
        buf.writeBoolean(questsEnabled);
        buf.writeBoolean(parcoolAvailable);
        buf.writeBoolean(bronzeRankEnabled);
        buf.writeBoolean(rankEnabled);
        buf.m_130070_(morphBlockId);
        buf.m_130070_(textFont);
        buf.m_130130_(textScalePercent);
        buf.writeBoolean(rpgMapEnabled);
        buf.m_130130_(winEloDelta);
        buf.m_130130_(lossEloDelta);
    }

    /**
     * Packet handling starts off the client's main thread, so the state update and screen
     * refreshes are queued with enqueueWork to run on the main thread. The packet is marked
     * handled straight away, before that queued work runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Blank strings map back to null, so a null given to sendToAll arrives here as null.
            // The state is updated before the refreshes so the screens read the new values.
            ClientGlobalTogglesState.update(classesEnabled, rpgLoadoutEnabled, perksEnabled, utilitySlotCount,
                    hubEnabled, skillTreeEnabled, classicCsEnabled, fpsEnabled, questsEnabled, parcoolAvailable,
                    bronzeRankEnabled, rankEnabled,
                    morphBlockId.isBlank() ? null : morphBlockId,
                    textFont.isBlank() ? null : textFont,
                    textScalePercent, rpgMapEnabled,
                    winEloDelta, lossEloDelta);
            LoadoutChestScreen.refreshIfOpen();
            RankWandScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Sends the same settings to each ServerPlayer that the server lookup returns, building a
     * separate packet for each one. Players who join after this call receive nothing from it.
     */
    public static void sendToAll(net.minecraft.server.MinecraftServer server, boolean classesEnabled,
            boolean rpgLoadoutEnabled, boolean perksEnabled, int utilitySlotCount, boolean hubEnabled,
            boolean skillTreeEnabled, boolean classicCsEnabled, boolean fpsEnabled, boolean questsEnabled,
            boolean parcoolAvailable, boolean bronzeRankEnabled, boolean rankEnabled, @Nullable String morphBlockId,
            @Nullable String textFont, int textScalePercent, boolean rpgMapEnabled, int winEloDelta, int lossEloDelta) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CSyncGlobalTogglesPacket(classesEnabled, rpgLoadoutEnabled, perksEnabled, utilitySlotCount,
                            hubEnabled, skillTreeEnabled, classicCsEnabled, fpsEnabled, questsEnabled, parcoolAvailable,
                            bronzeRankEnabled, rankEnabled, morphBlockId, textFont, textScalePercent, rpgMapEnabled,
                            winEloDelta, lossEloDelta));
        }
    }
}
