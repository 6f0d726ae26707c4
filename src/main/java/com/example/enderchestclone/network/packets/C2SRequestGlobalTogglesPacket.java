/*
 * Collects the server's global feature switches in one pass on the server thread and sends them to
 * the requester as a single S2CSyncGlobalTogglesPacket. The values come from four saved-data
 * stores of the overworld level (class pool, RPG loadout pool, perk pool and loadout slot config),
 * plus ParcoolCompat.isLoaded(). The request carries no data.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ClassPoolSavedData;
import com.example.enderchestclone.core.LoadoutSlotConfigSavedData;
import com.example.enderchestclone.core.ParcoolCompat;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.core.RpgLoadoutPoolSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks the server for the current global feature switches; answered with a
 * {@link S2CSyncGlobalTogglesPacket}.
 */
public class C2SRequestGlobalTogglesPacket {
    public C2SRequestGlobalTogglesPacket() {}
    public C2SRequestGlobalTogglesPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sp == null) return;
            // Each store is reached through the same level chain; this handler only reads from
            // them and changes nothing.
            boolean classes = ClassPoolSavedData.get(sp.m_284548_().m_7654_().m_129783_()).isClassesEnabled();
            boolean rpg     = RpgLoadoutPoolSavedData.get(sp.m_284548_().m_7654_().m_129783_()).isRpgLoadoutEnabled();
            boolean perks   = PerkPoolSavedData.get(sp.m_284548_().m_7654_().m_129783_()).isPerksEnabled();
            // A single config instance supplies every remaining value except the ParCool flag, so
            // they all come from one consistent read.
            LoadoutSlotConfigSavedData cfg =
                    LoadoutSlotConfigSavedData.get(sp.m_284548_().m_7654_().m_129783_());
            int utilCount       = cfg.getUtilitySlotCount();
            boolean hubEnabled  = cfg.isHubEnabled();
            boolean skillTree   = cfg.isSkillTreeEnabled();
            boolean classicCs   = cfg.isClassicCsEnabled();
            boolean fpsTabs     = cfg.isFpsEnabled();
            boolean quests      = cfg.isQuestsEnabled();
            boolean bronzeRank  = cfg.isBronzeRankEnabled();
            boolean rank        = cfg.isRankEnabled();
            String morphBlockId = cfg.getMorphBlockId();
            String textFont     = cfg.getTextFont();
            int textScaleP      = cfg.getTextScalePercent();
            boolean rpgMap      = cfg.isRpgMapEnabled();
            int winEloDelta     = cfg.getWinEloDelta();
            int lossEloDelta    = cfg.getLossEloDelta();
            // This flag is worked out at request time rather than read from saved data.
            boolean parcool     = ParcoolCompat.isLoaded();
            // The constructor arguments are positional: parcool sits between quests and
            // bronzeRank, not at the end. The order must match S2CSyncGlobalTogglesPacket exactly,
            // or values land in the wrong fields, so adding a toggle means editing both sides.
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new S2CSyncGlobalTogglesPacket(classes, rpg, perks, utilCount, hubEnabled,
                            skillTree, classicCs, fpsTabs, quests, parcool, bronzeRank, rank,
                            morphBlockId, textFont, textScaleP, rpgMap, winEloDelta, lossEloDelta));
        });
        ctx.setPacketHandled(true);
    }
}
