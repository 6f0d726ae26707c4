/*
 * Applies a complete set of world-wide settings sent by a client. Three feature flags go to the
 * class, RPG loadout and perk pool saved data, and every other value goes to one
 * LoadoutSlotConfigSavedData. The handler then broadcasts the settings to all players through
 * S2CSyncGlobalTogglesPacket, adding whether Parcool is loaded on the server. Every field is sent
 * each time, so a client must supply current values for settings it does not mean to change.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ClassPoolSavedData;
import com.example.enderchestclone.core.LoadoutSlotConfigSavedData;
import com.example.enderchestclone.core.ParcoolCompat;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.core.RpgLoadoutPoolSavedData;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: set the per-world enable/disable toggle for every gated
 * feature. Requires op level 2. On apply we persist the values and broadcast
 * a sync packet to every player.
 */
public class C2SSetGlobalTogglesPacket {

    private final boolean classesEnabled;
    private final boolean rpgLoadoutEnabled;
    private final boolean perksEnabled;
    /**
     * Carried as an int; no range is checked anywhere in this packet.
     */
    private final int utilitySlotCount;
    private final boolean hubEnabled;
    private final boolean skillTreeEnabled;
    private final boolean classicCsEnabled;
    private final boolean fpsEnabled;
    private final boolean questsEnabled;
    private final boolean bronzeRankEnabled;
    private final boolean rankEnabled;
    private final String morphBlockId;
    private final String textFont;
    private final int textScalePercent;
    private final boolean rpgMapEnabled;
    /**
     * Both deltas are signed ints stored as sent, so a client may send, say, a negative win delta
     * or a positive loss delta and it is kept.
     */
    private final int winEloDelta;
    private final int lossEloDelta;

    public C2SSetGlobalTogglesPacket(boolean classesEnabled, boolean rpgLoadoutEnabled, boolean perksEnabled,
                                      int utilitySlotCount, boolean hubEnabled, boolean skillTreeEnabled,
                                      boolean classicCsEnabled, boolean fpsEnabled, boolean questsEnabled,
                                      boolean bronzeRankEnabled, boolean rankEnabled,
                                      @Nullable String morphBlockId, @Nullable String textFont,
                                      int textScalePercent, boolean rpgMapEnabled, int winEloDelta, int lossEloDelta) {
        this.classesEnabled = classesEnabled;
        this.rpgLoadoutEnabled = rpgLoadoutEnabled;
        this.perksEnabled = perksEnabled;
        this.utilitySlotCount = utilitySlotCount;
        this.hubEnabled = hubEnabled;
        this.skillTreeEnabled = skillTreeEnabled;
        this.classicCsEnabled = classicCsEnabled;
        this.fpsEnabled = fpsEnabled;
        this.questsEnabled = questsEnabled;
        this.bronzeRankEnabled = bronzeRankEnabled;
        this.rankEnabled = rankEnabled;
        // A null argument becomes the empty string so write always has a string to encode; the
        // handler then stores that empty string through the setters.
        this.morphBlockId = morphBlockId == null ? "" : morphBlockId;
        this.textFont = textFont == null ? "" : textFont;
        this.textScalePercent = textScalePercent;
        this.rpgMapEnabled = rpgMapEnabled;
        this.winEloDelta = winEloDelta;
        this.lossEloDelta = lossEloDelta;
    }

    /**
     * Reads must follow write exactly: utilitySlotCount sits after the third boolean, the two
     * strings and textScalePercent come after rankEnabled, and the two Elo deltas come last. A new
     * field has to go at the same position in both methods.
     */
    public C2SSetGlobalTogglesPacket(FriendlyByteBuf buf) {
        this.classesEnabled = buf.readBoolean();
        this.rpgLoadoutEnabled = buf.readBoolean();
        this.perksEnabled = buf.readBoolean();
        this.utilitySlotCount = buf.m_130242_();
        this.hubEnabled = buf.readBoolean();
        this.skillTreeEnabled = buf.readBoolean();
        this.classicCsEnabled = buf.readBoolean();
        this.fpsEnabled = buf.readBoolean();
        this.questsEnabled = buf.readBoolean();
        this.bronzeRankEnabled = buf.readBoolean();
        this.rankEnabled = buf.readBoolean();
        this.morphBlockId = buf.m_130277_();
        this.textFont = buf.m_130277_();
        this.textScalePercent = buf.m_130242_();
        this.rpgMapEnabled = buf.readBoolean();
        this.winEloDelta = buf.m_130242_();
        this.lossEloDelta = buf.m_130242_();
    }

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
        buf.writeBoolean(bronzeRankEnabled);
        buf.writeBoolean(rankEnabled);
        buf.m_130070_(morphBlockId);
        buf.m_130070_(textFont);
        buf.m_130130_(textScalePercent);
        buf.writeBoolean(rpgMapEnabled);
        buf.m_130130_(winEloDelta);
        buf.m_130130_(lossEloDelta);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // Nothing is stored unless the sender exists and passes m_20310_(2); a rejected
            // request gets no reply.
            if (player == null || !player.m_20310_(2)) return;
            // The three pool flags live in separate saved data objects, each fetched from the same
            // server-level chain; the remaining settings share the single cfg object fetched
            // below.
            ClassPoolSavedData.get(player.m_284548_().m_7654_().m_129783_()).setClassesEnabled(classesEnabled);
            RpgLoadoutPoolSavedData.get(player.m_284548_().m_7654_().m_129783_()).setRpgLoadoutEnabled(rpgLoadoutEnabled);
            PerkPoolSavedData.get(player.m_284548_().m_7654_().m_129783_()).setPerksEnabled(perksEnabled);
            LoadoutSlotConfigSavedData cfg = LoadoutSlotConfigSavedData.get(player.m_284548_().m_7654_().m_129783_());
            cfg.setUtilitySlotCount(utilitySlotCount);
            cfg.setHubEnabled(hubEnabled);
            cfg.setSkillTreeEnabled(skillTreeEnabled);
            cfg.setClassicCsEnabled(classicCsEnabled);
            cfg.setFpsEnabled(fpsEnabled);
            cfg.setQuestsEnabled(questsEnabled);
            cfg.setBronzeRankEnabled(bronzeRankEnabled);
            cfg.setRankEnabled(rankEnabled);
            // From the morph block id onward, the broadcast reads values back through cfg getters
            // rather than these fields, so clients get whatever the setters kept; the earlier
            // flags are echoed exactly as received.
            cfg.setMorphBlockId(morphBlockId);
            cfg.setTextFont(textFont);
            cfg.setTextScalePercent(textScalePercent);
            cfg.setRpgMapEnabled(rpgMapEnabled);
            cfg.setWinEloDelta(winEloDelta);
            cfg.setLossEloDelta(lossEloDelta);

            // Broadcast new values to every client, including whether Parcool
            // is loaded on the server.
            S2CSyncGlobalTogglesPacket.sendToAll(player.m_284548_().m_7654_(),
                    classesEnabled, rpgLoadoutEnabled, perksEnabled, utilitySlotCount, hubEnabled, skillTreeEnabled,
                    classicCsEnabled, fpsEnabled, questsEnabled, ParcoolCompat.isLoaded(),
                    bronzeRankEnabled, rankEnabled,
                    cfg.getMorphBlockId(),
                    cfg.getTextFont(),
                    cfg.getTextScalePercent(),
                    cfg.isRpgMapEnabled(),
                    cfg.getWinEloDelta(),
                    cfg.getLossEloDelta());
        });
        // This is set right after queuing, before the store and the broadcast have run.
        context.setPacketHandled(true);
    }
}
