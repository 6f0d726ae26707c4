/*
 * Creates the mod's one Forge SimpleChannel and binds 143 message classes to it. The channel is
 * built during class initialisation with a fixed version string that the peer must match exactly.
 * register() then walks a fixed list. For each class it hands Forge the next value of a shared
 * static counter as the id, plus an encoder (write), a decoder (the constructor taking a
 * FriendlyByteBuf) and a handler (handle). Since ids come only from call order, register() must
 * run once on each side, before any of these messages is sent or received, with the same list in
 * the same order.
 */
package com.example.enderchestclone.network;

import com.example.enderchestclone.network.packets.C2SAcceptQuestOfferPacket;
import com.example.enderchestclone.network.packets.C2SAddCanvasTabPacket;
import com.example.enderchestclone.network.packets.C2SAddCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SAddGlobalMapCommandPacket;
import com.example.enderchestclone.network.packets.C2SAddRpgLoadoutTabPacket;
import com.example.enderchestclone.network.packets.C2SAddTeamPacket;
import com.example.enderchestclone.network.packets.C2SAddWarpPacket;
import com.example.enderchestclone.network.packets.C2SAddWarpTabPacket;
import com.example.enderchestclone.network.packets.C2SAdjustEloOnTargetPacket;
import com.example.enderchestclone.network.packets.C2SAdvancedCraftingSocketPacket;
import com.example.enderchestclone.network.packets.C2SApplyRankToTargetPacket;
import com.example.enderchestclone.network.packets.C2SApplyWillowVariantPacket;
import com.example.enderchestclone.network.packets.C2SArmQuestWandPacket;
import com.example.enderchestclone.network.packets.C2SBuyItemPacket;
import com.example.enderchestclone.network.packets.C2SBuyNpcItemPacket;
import com.example.enderchestclone.network.packets.C2SClearBombSitesPacket;
import com.example.enderchestclone.network.packets.C2SClearObjectivePointsPacket;
import com.example.enderchestclone.network.packets.C2SClearPayloadWaypointsPacket;
import com.example.enderchestclone.network.packets.C2SClearRankWandTargetPacket;
import com.example.enderchestclone.network.packets.C2SClearZonePacket;
import com.example.enderchestclone.network.packets.C2SCreateMapPacket;
import com.example.enderchestclone.network.packets.C2SCreateObjectivePacket;
import com.example.enderchestclone.network.packets.C2SCreateRpgLoadoutPresetPacket;
import com.example.enderchestclone.network.packets.C2SCreateWillowItemPacket;
import com.example.enderchestclone.network.packets.C2SDeleteMapPacket;
import com.example.enderchestclone.network.packets.C2SDeleteObjectivePacket;
import com.example.enderchestclone.network.packets.C2SDepositToCellPacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerAddLinePacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerAddOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerRemoveLinePacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerRemoveOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerSetRolePacket;
import com.example.enderchestclone.network.packets.C2SEjectCellPacket;
import com.example.enderchestclone.network.packets.C2SInstallAttachmentPacket;
import com.example.enderchestclone.network.packets.C2SJoinMatchPacket;
import com.example.enderchestclone.network.packets.C2SLeaveMatchPacket;
import com.example.enderchestclone.network.packets.C2SNpcOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SOpenInfectedLoadoutPacket;
import com.example.enderchestclone.network.packets.C2SOpenLoadoutPacket;
import com.example.enderchestclone.network.packets.C2SOpenQuestRewardsPacket;
import com.example.enderchestclone.network.packets.C2SPickNpcDialogueResponsePacket;
import com.example.enderchestclone.network.packets.C2SQuestWandCreatePacket;
import com.example.enderchestclone.network.packets.C2SQuestWandDeletePacket;
import com.example.enderchestclone.network.packets.C2SQuestWandSetDescriptionPacket;
import com.example.enderchestclone.network.packets.C2SQuestWandSetRewardPacket;
import com.example.enderchestclone.network.packets.C2SQuestWandSetStatusPacket;
import com.example.enderchestclone.network.packets.C2SRankWandTargetSelfPacket;
import com.example.enderchestclone.network.packets.C2SRegistryBenchRegisterPacket;
import com.example.enderchestclone.network.packets.C2SRegistryBenchSetWeaponAmmoPacket;
import com.example.enderchestclone.network.packets.C2SRemoveCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SRemoveGlobalMapCommandPacket;
import com.example.enderchestclone.network.packets.C2SRemoveNpcBindingPacket;
import com.example.enderchestclone.network.packets.C2SRemoveTeamPacket;
import com.example.enderchestclone.network.packets.C2SRemoveWarpPacket;
import com.example.enderchestclone.network.packets.C2SRenameTeamPacket;
import com.example.enderchestclone.network.packets.C2SRequestAttachmentsPacket;
import com.example.enderchestclone.network.packets.C2SRequestCellContentsPacket;
import com.example.enderchestclone.network.packets.C2SRequestClassPoolPacket;
import com.example.enderchestclone.network.packets.C2SRequestCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalMapListPacket;
import com.example.enderchestclone.network.packets.C2SRequestGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapTeamsPacket;
import com.example.enderchestclone.network.packets.C2SRequestMatchStatusPacket;
import com.example.enderchestclone.network.packets.C2SRequestMobEggsPacket;
import com.example.enderchestclone.network.packets.C2SRequestNpcToolPacket;
import com.example.enderchestclone.network.packets.C2SRequestPerkPoolPacket;
import com.example.enderchestclone.network.packets.C2SRequestPlayListPacket;
import com.example.enderchestclone.network.packets.C2SRequestPlayerStatsPacket;
import com.example.enderchestclone.network.packets.C2SRequestQuestsPacket;
import com.example.enderchestclone.network.packets.C2SRequestRpgLoadoutPoolPacket;
import com.example.enderchestclone.network.packets.C2SRequestRpgStatsPacket;
import com.example.enderchestclone.network.packets.C2SRequestShopCatalogPacket;
import com.example.enderchestclone.network.packets.C2SRequestShopPacket;
import com.example.enderchestclone.network.packets.C2SRequestSlotPoolsPacket;
import com.example.enderchestclone.network.packets.C2SRequestSpawnerConfigPacket;
import com.example.enderchestclone.network.packets.C2SRpgItemTemplateActionPacket;
import com.example.enderchestclone.network.packets.C2SSaveNpcDialoguePacket;
import com.example.enderchestclone.network.packets.C2SSelectLoadoutSlotItemPacket;
import com.example.enderchestclone.network.packets.C2SSetChestMorphPacket;
import com.example.enderchestclone.network.packets.C2SSetDialogueBoxPositionPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapDescriptionPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapNamePacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapPositionPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SSetMapConfigPacket;
import com.example.enderchestclone.network.packets.C2SSetMobEntryNamePacket;
import com.example.enderchestclone.network.packets.C2SSetNpcRolePacket;
import com.example.enderchestclone.network.packets.C2SSetRpgItemTriggerCommandPacket;
import com.example.enderchestclone.network.packets.C2SSetShopPricesPacket;
import com.example.enderchestclone.network.packets.C2SSetSpawnerNamePacket;
import com.example.enderchestclone.network.packets.C2SStartGlobalMapButtonPacket;
import com.example.enderchestclone.network.packets.C2SSwitchTeamPacket;
import com.example.enderchestclone.network.packets.C2SUpdateCustomTabPacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetBombSitePacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetObjectivePacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetPayloadWaypointPacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetSpawnPacket;
import com.example.enderchestclone.network.packets.C2SWandCreateMapPacket;
import com.example.enderchestclone.network.packets.C2SWandSetAmmoConfigPacket;
import com.example.enderchestclone.network.packets.C2SWandSetGamemodePacket;
import com.example.enderchestclone.network.packets.C2SWandSetObjectiveTimingPacket;
import com.example.enderchestclone.network.packets.C2SWandSetPayloadSpeedPacket;
import com.example.enderchestclone.network.packets.C2SWithdrawFromCellPacket;
import com.example.enderchestclone.network.packets.S2CKillZoneWarningPacket;
import com.example.enderchestclone.network.packets.S2CNpcShopPacket;
import com.example.enderchestclone.network.packets.S2COfferQuestsPacket;
import com.example.enderchestclone.network.packets.S2COpenNpcDialogueEditorPacket;
import com.example.enderchestclone.network.packets.S2CShowDialoguePacket;
import com.example.enderchestclone.network.packets.S2CShowNpcDialogueNodePacket;
import com.example.enderchestclone.network.packets.S2CSyncAttachmentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncCellContentsPacket;
import com.example.enderchestclone.network.packets.S2CSyncChestMorphPacket;
import com.example.enderchestclone.network.packets.S2CSyncClassPoolPacket;
import com.example.enderchestclone.network.packets.S2CSyncCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.S2CSyncCustomTabsPacket;
import com.example.enderchestclone.network.packets.S2CSyncDialogueMakerPacket;
import com.example.enderchestclone.network.packets.S2CSyncGlobalMapListPacket;
import com.example.enderchestclone.network.packets.S2CSyncGlobalMapPacket;
import com.example.enderchestclone.network.packets.S2CSyncGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.S2CSyncKillZoneManagerPacket;
import com.example.enderchestclone.network.packets.S2CSyncKillZonePacket;
import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapTeamsPacket;
import com.example.enderchestclone.network.packets.S2CSyncMatchHudPacket;
import com.example.enderchestclone.network.packets.S2CSyncMatchStatusPacket;
import com.example.enderchestclone.network.packets.S2CSyncMobEggsPacket;
import com.example.enderchestclone.network.packets.S2CSyncNpcManagerPacket;
import com.example.enderchestclone.network.packets.S2CSyncNpcToolPacket;
import com.example.enderchestclone.network.packets.S2CSyncPerkPoolPacket;
import com.example.enderchestclone.network.packets.S2CSyncPlayListPacket;
import com.example.enderchestclone.network.packets.S2CSyncPlayerStatsPacket;
import com.example.enderchestclone.network.packets.S2CSyncQuestsPacket;
import com.example.enderchestclone.network.packets.S2CSyncRankWandTargetPacket;
import com.example.enderchestclone.network.packets.S2CSyncRpgLoadoutPoolPacket;
import com.example.enderchestclone.network.packets.S2CSyncRpgShieldPacket;
import com.example.enderchestclone.network.packets.S2CSyncRpgStatsPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopCatalogPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopPacket;
import com.example.enderchestclone.network.packets.S2CSyncSlotPoolsPacket;
import com.example.enderchestclone.network.packets.S2CSyncSpawnerConfigPacket;
import com.example.enderchestclone.network.packets.S2CXpPopupPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static state and has a private constructor. CHANNEL and the id counter are therefore
 * shared by the whole process, and nothing in this code creates an instance.
 */
public final class ModNetworking {
    /**
     * Both sides compare this with String.equals, so only the exact text counts: a peer reporting
     * "1.0" or "2" is refused, just as one without the channel is. The ids handed out in
     * register() and each message's byte layout are not part of this string. Builds that differ in
     * either but still say "1" pass the handshake and then decode each other's messages with the
     * wrong ids or layouts.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Built once, when ModNetworking is first initialised. That happens no later than the first
     * register() call, so the channel exists before any message is bound to it. The name
     * enderchestclone:main is what Forge uses to route payloads to this channel on both ends. The
     * two acceptance predicates only test string equality with PROTOCOL_VERSION. When the peer
     * lacks the channel, Forge passes its own marker strings instead, and those fail the test. So
     * a client or server without this channel is refused during login rather than connecting with
     * no way to exchange these messages.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("enderchestclone", "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .simpleChannel();

    /**
     * Next discriminator to hand out. Each registration reads it and then adds one
     * (post-increment), so the first message gets 0. Once register() returns, it holds 143, one
     * past the last id used. Nothing here resets it, so a second call to register() would carry on
     * from 143, and its ids would no longer match a peer that called it once.
     */
    private static int id = 0;

    /**
     * Keeps the class from being instantiated; all access goes through the static members.
     */
    private ModNetworking() {}

    /**
     * Forge puts each message's id in front of its payload and, on receipt, uses that id alone to
     * choose the decoder and handler. A class must therefore get the same id on client and server,
     * and both sides run this same method to keep the numbering aligned. Inserting, removing or
     * reordering a registration shifts the id of every one after it, whereas a new message
     * appended at the end leaves existing ids unchanged. No NetworkDirection is passed, so the
     * channel itself lets each of these messages travel either way; the C2S and S2C prefixes are
     * only names.
     */
    public static void register() {
        // Id 0. As in every registration here, Forge calls write with the message and a
        // FriendlyByteBuf when sending. The FriendlyByteBuf constructor is the decoder run on the
        // receiving side, and handle gets the decoded message plus a Supplier of the network
        // context. The constructor has to read fields in exactly the order and types that write
        // puts them down. One mismatched field shifts every read after it, so the handler sees
        // wrong values or decoding fails.
        CHANNEL.registerMessage(id++, C2SAddCustomTabPacket.class, C2SAddCustomTabPacket::write, C2SAddCustomTabPacket::new, C2SAddCustomTabPacket::handle);
        // Id 1. Forge calls each handler on the network thread rather than the game thread, which
        // matters for anything a handler does to world or player state.
        CHANNEL.registerMessage(id++, C2SRemoveCustomTabPacket.class, C2SRemoveCustomTabPacket::write, C2SRemoveCustomTabPacket::new, C2SRemoveCustomTabPacket::handle);
        CHANNEL.registerMessage(id++, C2SUpdateCustomTabPacket.class, C2SUpdateCustomTabPacket::write, C2SUpdateCustomTabPacket::new, C2SUpdateCustomTabPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestCustomTabsPacket.class, C2SRequestCustomTabsPacket::write, C2SRequestCustomTabsPacket::new, C2SRequestCustomTabsPacket::handle);
        // Id 4. The request at id 3 and this reply are separate classes with separate ids. The
        // channel records no link between them, so any pairing is up to the code that sends and
        // handles them.
        CHANNEL.registerMessage(id++, S2CSyncCustomTabsPacket.class, S2CSyncCustomTabsPacket::write, S2CSyncCustomTabsPacket::new, S2CSyncCustomTabsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestPlayListPacket.class, C2SRequestPlayListPacket::write, C2SRequestPlayListPacket::new, C2SRequestPlayListPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncPlayListPacket.class, S2CSyncPlayListPacket::write, S2CSyncPlayListPacket::new, S2CSyncPlayListPacket::handle);
        // Id 7. A registration's place in this list decides only its id; it has no effect on when
        // the message may be sent or in what order messages arrive.
        CHANNEL.registerMessage(id++, C2SJoinMatchPacket.class, C2SJoinMatchPacket::write, C2SJoinMatchPacket::new, C2SJoinMatchPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestMapConfigsPacket.class, C2SRequestMapConfigsPacket::write, C2SRequestMapConfigsPacket::new, C2SRequestMapConfigsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncMapConfigsPacket.class, S2CSyncMapConfigsPacket::write, S2CSyncMapConfigsPacket::new, S2CSyncMapConfigsPacket::handle);
        // Id 10. Inserting a new registration just above this one would give the newcomer 10 and
        // push this message to 11, with every later message also moving up by one. A peer built
        // from the old list would then decode all of them as different classes.
        CHANNEL.registerMessage(id++, C2SCreateMapPacket.class, C2SCreateMapPacket::write, C2SCreateMapPacket::new, C2SCreateMapPacket::handle);
        // Id 11. A message's id depends on the position of its line, not on its class name.
        // Renaming the class or moving it to another package keeps the id, while moving the line
        // changes it.
        CHANNEL.registerMessage(id++, C2SDeleteMapPacket.class, C2SDeleteMapPacket::write, C2SDeleteMapPacket::new, C2SDeleteMapPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddTeamPacket.class, C2SAddTeamPacket::write, C2SAddTeamPacket::new, C2SAddTeamPacket::handle);
        CHANNEL.registerMessage(id++, C2SRemoveTeamPacket.class, C2SRemoveTeamPacket::write, C2SRemoveTeamPacket::new, C2SRemoveTeamPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetMapConfigPacket.class, C2SSetMapConfigPacket::write, C2SSetMapConfigPacket::new, C2SSetMapConfigPacket::handle);
        CHANNEL.registerMessage(id++, C2SLeaveMatchPacket.class, C2SLeaveMatchPacket::write, C2SLeaveMatchPacket::new, C2SLeaveMatchPacket::handle);
        CHANNEL.registerMessage(id++, C2SOpenLoadoutPacket.class, C2SOpenLoadoutPacket::write, C2SOpenLoadoutPacket::new, C2SOpenLoadoutPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestMatchStatusPacket.class, C2SRequestMatchStatusPacket::write, C2SRequestMatchStatusPacket::new, C2SRequestMatchStatusPacket::handle);
        // Id 18. The object passed to handle on the receiver is a new instance built by the
        // constructor, not the sender's object. Only what write puts into the buffer reaches the
        // handler, so any field write skips arrives as whatever the constructor leaves it as.
        CHANNEL.registerMessage(id++, S2CSyncMatchStatusPacket.class, S2CSyncMatchStatusPacket::write, S2CSyncMatchStatusPacket::new, S2CSyncMatchStatusPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestMapTeamsPacket.class, C2SRequestMapTeamsPacket::write, C2SRequestMapTeamsPacket::new, C2SRequestMapTeamsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncMapTeamsPacket.class, S2CSyncMapTeamsPacket::write, S2CSyncMapTeamsPacket::new, S2CSyncMapTeamsPacket::handle);
        // Id 21. The generic message type of registerMessage ties the class, write, the
        // constructor and handle together at compile time. A method reference that does not accept
        // this class will not compile here, but the compiler cannot check that the encoder and
        // decoder agree on field order.
        CHANNEL.registerMessage(id++, C2SSwitchTeamPacket.class, C2SSwitchTeamPacket::write, C2SSwitchTeamPacket::new, C2SSwitchTeamPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddWarpTabPacket.class, C2SAddWarpTabPacket::write, C2SAddWarpTabPacket::new, C2SAddWarpTabPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddWarpPacket.class, C2SAddWarpPacket::write, C2SAddWarpPacket::new, C2SAddWarpPacket::handle);
        CHANNEL.registerMessage(id++, C2SRemoveWarpPacket.class, C2SRemoveWarpPacket::write, C2SRemoveWarpPacket::new, C2SRemoveWarpPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestGlobalTogglesPacket.class, C2SRequestGlobalTogglesPacket::write, C2SRequestGlobalTogglesPacket::new, C2SRequestGlobalTogglesPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncGlobalTogglesPacket.class, S2CSyncGlobalTogglesPacket::write, S2CSyncGlobalTogglesPacket::new, S2CSyncGlobalTogglesPacket::handle);
        // Id 27, one after the sync message at id 26. Here the setter follows the sync, while
        // elsewhere a setter or request comes first. The channel needs none of this grouping, and
        // reordering these lines for neatness would renumber everything below them.
        CHANNEL.registerMessage(id++, C2SSetGlobalTogglesPacket.class, C2SSetGlobalTogglesPacket::write, C2SSetGlobalTogglesPacket::new, C2SSetGlobalTogglesPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestClassPoolPacket.class, C2SRequestClassPoolPacket::write, C2SRequestClassPoolPacket::new, C2SRequestClassPoolPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncClassPoolPacket.class, S2CSyncClassPoolPacket::write, S2CSyncClassPoolPacket::new, S2CSyncClassPoolPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestRpgLoadoutPoolPacket.class, C2SRequestRpgLoadoutPoolPacket::write, C2SRequestRpgLoadoutPoolPacket::new, C2SRequestRpgLoadoutPoolPacket::handle);
        // Id 31. Deleting any registration shifts every later id down by one, so a peer still
        // built with it would decode those messages as their neighbours. Leaving a line in place
        // keeps the numbering intact.
        CHANNEL.registerMessage(id++, S2CSyncRpgLoadoutPoolPacket.class, S2CSyncRpgLoadoutPoolPacket::write, S2CSyncRpgLoadoutPoolPacket::new, S2CSyncRpgLoadoutPoolPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestPerkPoolPacket.class, C2SRequestPerkPoolPacket::write, C2SRequestPerkPoolPacket::new, C2SRequestPerkPoolPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncPerkPoolPacket.class, S2CSyncPerkPoolPacket::write, S2CSyncPerkPoolPacket::new, S2CSyncPerkPoolPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestSlotPoolsPacket.class, C2SRequestSlotPoolsPacket::write, C2SRequestSlotPoolsPacket::new, C2SRequestSlotPoolsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncSlotPoolsPacket.class, S2CSyncSlotPoolsPacket::write, S2CSyncSlotPoolsPacket::new, S2CSyncSlotPoolsPacket::handle);
        CHANNEL.registerMessage(id++, C2SSelectLoadoutSlotItemPacket.class, C2SSelectLoadoutSlotItemPacket::write, C2SSelectLoadoutSlotItemPacket::new, C2SSelectLoadoutSlotItemPacket::handle);
        // Id 37. Unlike the pairs around it, no request message is registered next to this one. A
        // message needs no counterpart to be registered or sent.
        CHANNEL.registerMessage(id++, S2CSyncMatchHudPacket.class, S2CSyncMatchHudPacket::write, S2CSyncMatchHudPacket::new, S2CSyncMatchHudPacket::handle);
        CHANNEL.registerMessage(id++, C2SClearBombSitesPacket.class, C2SClearBombSitesPacket::write, C2SClearBombSitesPacket::new, C2SClearBombSitesPacket::handle);
        CHANNEL.registerMessage(id++, C2SClearObjectivePointsPacket.class, C2SClearObjectivePointsPacket::write, C2SClearObjectivePointsPacket::new, C2SClearObjectivePointsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestShopPacket.class, C2SRequestShopPacket::write, C2SRequestShopPacket::new, C2SRequestShopPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncShopPacket.class, S2CSyncShopPacket::write, S2CSyncShopPacket::new, S2CSyncShopPacket::handle);
        CHANNEL.registerMessage(id++, C2SBuyItemPacket.class, C2SBuyItemPacket::write, C2SBuyItemPacket::new, C2SBuyItemPacket::handle);
        // Id 43. For server-bound messages, the context from the Supplier reports the sending
        // ServerPlayer. For client-bound ones it has no sender, so the same handle signature
        // serves both directions with different context contents.
        CHANNEL.registerMessage(id++, C2SRequestAttachmentsPacket.class, C2SRequestAttachmentsPacket::write, C2SRequestAttachmentsPacket::new, C2SRequestAttachmentsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncAttachmentsPacket.class, S2CSyncAttachmentsPacket::write, S2CSyncAttachmentsPacket::new, S2CSyncAttachmentsPacket::handle);
        CHANNEL.registerMessage(id++, C2SInstallAttachmentPacket.class, C2SInstallAttachmentPacket::write, C2SInstallAttachmentPacket::new, C2SInstallAttachmentPacket::handle);
        // Id 46. When this message is sent, the payload starts with the discriminator 46, followed
        // by whatever write adds. The receiver reads 46, looks up this class and runs its
        // constructor on the rest of the buffer.
        CHANNEL.registerMessage(id++, S2CXpPopupPacket.class, S2CXpPopupPacket::write, S2CXpPopupPacket::new, S2CXpPopupPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestPlayerStatsPacket.class, C2SRequestPlayerStatsPacket::write, C2SRequestPlayerStatsPacket::new, C2SRequestPlayerStatsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncPlayerStatsPacket.class, S2CSyncPlayerStatsPacket::write, S2CSyncPlayerStatsPacket::new, S2CSyncPlayerStatsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestCellContentsPacket.class, C2SRequestCellContentsPacket::write, C2SRequestCellContentsPacket::new, C2SRequestCellContentsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncCellContentsPacket.class, S2CSyncCellContentsPacket::write, S2CSyncCellContentsPacket::new, S2CSyncCellContentsPacket::handle);
        CHANNEL.registerMessage(id++, C2SDepositToCellPacket.class, C2SDepositToCellPacket::write, C2SDepositToCellPacket::new, C2SDepositToCellPacket::handle);
        CHANNEL.registerMessage(id++, C2SWithdrawFromCellPacket.class, C2SWithdrawFromCellPacket::write, C2SWithdrawFromCellPacket::new, C2SWithdrawFromCellPacket::handle);
        // Id 53. Registration names the class, encoder, decoder and handler separately, and the
        // channel does not check that they agree field by field. A write that omits a field the
        // constructor reads shows up only as a decode error or wrong values on the receiving side.
        CHANNEL.registerMessage(id++, C2SRequestCsMatchmakingPacket.class, C2SRequestCsMatchmakingPacket::write, C2SRequestCsMatchmakingPacket::new, C2SRequestCsMatchmakingPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncCsMatchmakingPacket.class, S2CSyncCsMatchmakingPacket::write, S2CSyncCsMatchmakingPacket::new, S2CSyncCsMatchmakingPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestShopCatalogPacket.class, C2SRequestShopCatalogPacket::write, C2SRequestShopCatalogPacket::new, C2SRequestShopCatalogPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncShopCatalogPacket.class, S2CSyncShopCatalogPacket::write, S2CSyncShopCatalogPacket::new, S2CSyncShopCatalogPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetShopPricesPacket.class, C2SSetShopPricesPacket::write, C2SSetShopPricesPacket::new, C2SSetShopPricesPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandCreateMapPacket.class, C2SWandCreateMapPacket::write, C2SWandCreateMapPacket::new, C2SWandCreateMapPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandSetGamemodePacket.class, C2SWandSetGamemodePacket::write, C2SWandSetGamemodePacket::new, C2SWandSetGamemodePacket::handle);
        CHANNEL.registerMessage(id++, C2SWandBeginSetSpawnPacket.class, C2SWandBeginSetSpawnPacket::write, C2SWandBeginSetSpawnPacket::new, C2SWandBeginSetSpawnPacket::handle);
        // Id 61. This team message sits among the wand messages rather than beside the other team
        // messages further up. Moving it there would change id 61 and every id between the two
        // spots.
        CHANNEL.registerMessage(id++, C2SRenameTeamPacket.class, C2SRenameTeamPacket::write, C2SRenameTeamPacket::new, C2SRenameTeamPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandBeginSetBombSitePacket.class, C2SWandBeginSetBombSitePacket::write, C2SWandBeginSetBombSitePacket::new, C2SWandBeginSetBombSitePacket::handle);
        CHANNEL.registerMessage(id++, C2SWandBeginSetObjectivePacket.class, C2SWandBeginSetObjectivePacket::write, C2SWandBeginSetObjectivePacket::new, C2SWandBeginSetObjectivePacket::handle);
        CHANNEL.registerMessage(id++, C2SWandBeginSetPayloadWaypointPacket.class, C2SWandBeginSetPayloadWaypointPacket::write, C2SWandBeginSetPayloadWaypointPacket::new, C2SWandBeginSetPayloadWaypointPacket::handle);
        CHANNEL.registerMessage(id++, C2SClearPayloadWaypointsPacket.class, C2SClearPayloadWaypointsPacket::write, C2SClearPayloadWaypointsPacket::new, C2SClearPayloadWaypointsPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandSetPayloadSpeedPacket.class, C2SWandSetPayloadSpeedPacket::write, C2SWandSetPayloadSpeedPacket::new, C2SWandSetPayloadSpeedPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandSetAmmoConfigPacket.class, C2SWandSetAmmoConfigPacket::write, C2SWandSetAmmoConfigPacket::new, C2SWandSetAmmoConfigPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestRpgStatsPacket.class, C2SRequestRpgStatsPacket::write, C2SRequestRpgStatsPacket::new, C2SRequestRpgStatsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncRpgStatsPacket.class, S2CSyncRpgStatsPacket::write, S2CSyncRpgStatsPacket::new, S2CSyncRpgStatsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestQuestsPacket.class, C2SRequestQuestsPacket::write, C2SRequestQuestsPacket::new, C2SRequestQuestsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncQuestsPacket.class, S2CSyncQuestsPacket::write, S2CSyncQuestsPacket::new, S2CSyncQuestsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestSpawnerConfigPacket.class, C2SRequestSpawnerConfigPacket::write, C2SRequestSpawnerConfigPacket::new, C2SRequestSpawnerConfigPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncSpawnerConfigPacket.class, S2CSyncSpawnerConfigPacket::write, S2CSyncSpawnerConfigPacket::new, S2CSyncSpawnerConfigPacket::handle);
        CHANNEL.registerMessage(id++, C2SEjectCellPacket.class, C2SEjectCellPacket::write, C2SEjectCellPacket::new, C2SEjectCellPacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestWandCreatePacket.class, C2SQuestWandCreatePacket::write, C2SQuestWandCreatePacket::new, C2SQuestWandCreatePacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestWandDeletePacket.class, C2SQuestWandDeletePacket::write, C2SQuestWandDeletePacket::new, C2SQuestWandDeletePacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestWandSetDescriptionPacket.class, C2SQuestWandSetDescriptionPacket::write, C2SQuestWandSetDescriptionPacket::new, C2SQuestWandSetDescriptionPacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestWandSetRewardPacket.class, C2SQuestWandSetRewardPacket::write, C2SQuestWandSetRewardPacket::new, C2SQuestWandSetRewardPacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestWandSetStatusPacket.class, C2SQuestWandSetStatusPacket::write, C2SQuestWandSetStatusPacket::new, C2SQuestWandSetStatusPacket::handle);
        // Id 80. Client-bound and server-bound messages are mixed freely in this list. The counter
        // keeps no separate sequences per direction, so both share the single range that starts at
        // 0.
        CHANNEL.registerMessage(id++, S2CSyncRankWandTargetPacket.class, S2CSyncRankWandTargetPacket::write, S2CSyncRankWandTargetPacket::new, S2CSyncRankWandTargetPacket::handle);
        CHANNEL.registerMessage(id++, C2SApplyRankToTargetPacket.class, C2SApplyRankToTargetPacket::write, C2SApplyRankToTargetPacket::new, C2SApplyRankToTargetPacket::handle);
        CHANNEL.registerMessage(id++, C2SRankWandTargetSelfPacket.class, C2SRankWandTargetSelfPacket::write, C2SRankWandTargetSelfPacket::new, C2SRankWandTargetSelfPacket::handle);
        CHANNEL.registerMessage(id++, C2SClearRankWandTargetPacket.class, C2SClearRankWandTargetPacket::write, C2SClearRankWandTargetPacket::new, C2SClearRankWandTargetPacket::handle);
        CHANNEL.registerMessage(id++, C2SWandSetObjectiveTimingPacket.class, C2SWandSetObjectiveTimingPacket::write, C2SWandSetObjectiveTimingPacket::new, C2SWandSetObjectiveTimingPacket::handle);
        CHANNEL.registerMessage(id++, C2SOpenInfectedLoadoutPacket.class, C2SOpenInfectedLoadoutPacket::write, C2SOpenInfectedLoadoutPacket::new, C2SOpenInfectedLoadoutPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncChestMorphPacket.class, S2CSyncChestMorphPacket::write, S2CSyncChestMorphPacket::new, S2CSyncChestMorphPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetChestMorphPacket.class, C2SSetChestMorphPacket::write, C2SSetChestMorphPacket::new, C2SSetChestMorphPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetSpawnerNamePacket.class, C2SSetSpawnerNamePacket::write, C2SSetSpawnerNamePacket::new, C2SSetSpawnerNamePacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestMobEggsPacket.class, C2SRequestMobEggsPacket::write, C2SRequestMobEggsPacket::new, C2SRequestMobEggsPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncMobEggsPacket.class, S2CSyncMobEggsPacket::write, S2CSyncMobEggsPacket::new, S2CSyncMobEggsPacket::handle);
        CHANNEL.registerMessage(id++, C2SAdjustEloOnTargetPacket.class, C2SAdjustEloOnTargetPacket::write, C2SAdjustEloOnTargetPacket::new, C2SAdjustEloOnTargetPacket::handle);
        // Id 92, registered before its request at id 93. Within a request and reply pair the order
        // is arbitrary, but once released it is part of the numbering both sides must share.
        CHANNEL.registerMessage(id++, S2CSyncNpcToolPacket.class, S2CSyncNpcToolPacket::write, S2CSyncNpcToolPacket::new, S2CSyncNpcToolPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestNpcToolPacket.class, C2SRequestNpcToolPacket::write, C2SRequestNpcToolPacket::new, C2SRequestNpcToolPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncNpcManagerPacket.class, S2CSyncNpcManagerPacket::write, S2CSyncNpcManagerPacket::new, S2CSyncNpcManagerPacket::handle);
        CHANNEL.registerMessage(id++, C2SRegistryBenchRegisterPacket.class, C2SRegistryBenchRegisterPacket::write, C2SRegistryBenchRegisterPacket::new, C2SRegistryBenchRegisterPacket::handle);
        CHANNEL.registerMessage(id++, C2SRegistryBenchSetWeaponAmmoPacket.class, C2SRegistryBenchSetWeaponAmmoPacket::write, C2SRegistryBenchSetWeaponAmmoPacket::new, C2SRegistryBenchSetWeaponAmmoPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncKillZonePacket.class, S2CSyncKillZonePacket::write, S2CSyncKillZonePacket::new, S2CSyncKillZonePacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncKillZoneManagerPacket.class, S2CSyncKillZoneManagerPacket::write, S2CSyncKillZoneManagerPacket::new, S2CSyncKillZoneManagerPacket::handle);
        // Id 99, the third client-bound message in a row (ids 97 to 99). Nothing ties a
        // registration to its neighbours; each line stands alone apart from the counter value it
        // takes.
        CHANNEL.registerMessage(id++, S2CKillZoneWarningPacket.class, S2CKillZoneWarningPacket::write, S2CKillZoneWarningPacket::new, S2CKillZoneWarningPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncGlobalMapPacket.class, S2CSyncGlobalMapPacket::write, S2CSyncGlobalMapPacket::new, S2CSyncGlobalMapPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetGlobalMapNamePacket.class, C2SSetGlobalMapNamePacket::write, C2SSetGlobalMapNamePacket::new, C2SSetGlobalMapNamePacket::handle);
        CHANNEL.registerMessage(id++, C2SSetGlobalMapDescriptionPacket.class, C2SSetGlobalMapDescriptionPacket::write, C2SSetGlobalMapDescriptionPacket::new, C2SSetGlobalMapDescriptionPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddGlobalMapCommandPacket.class, C2SAddGlobalMapCommandPacket::write, C2SAddGlobalMapCommandPacket::new, C2SAddGlobalMapCommandPacket::handle);
        CHANNEL.registerMessage(id++, C2SRemoveGlobalMapCommandPacket.class, C2SRemoveGlobalMapCommandPacket::write, C2SRemoveGlobalMapCommandPacket::new, C2SRemoveGlobalMapCommandPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestGlobalMapListPacket.class, C2SRequestGlobalMapListPacket::write, C2SRequestGlobalMapListPacket::new, C2SRequestGlobalMapListPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncGlobalMapListPacket.class, S2CSyncGlobalMapListPacket::write, S2CSyncGlobalMapListPacket::new, S2CSyncGlobalMapListPacket::handle);
        CHANNEL.registerMessage(id++, C2SStartGlobalMapButtonPacket.class, C2SStartGlobalMapButtonPacket::write, C2SStartGlobalMapButtonPacket::new, C2SStartGlobalMapButtonPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetGlobalMapPositionPacket.class, C2SSetGlobalMapPositionPacket::write, C2SSetGlobalMapPositionPacket::new, C2SSetGlobalMapPositionPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddCanvasTabPacket.class, C2SAddCanvasTabPacket::write, C2SAddCanvasTabPacket::new, C2SAddCanvasTabPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetRpgItemTriggerCommandPacket.class, C2SSetRpgItemTriggerCommandPacket::write, C2SSetRpgItemTriggerCommandPacket::new, C2SSetRpgItemTriggerCommandPacket::handle);
        CHANNEL.registerMessage(id++, C2SRpgItemTemplateActionPacket.class, C2SRpgItemTemplateActionPacket::write, C2SRpgItemTemplateActionPacket::new, C2SRpgItemTemplateActionPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetMobEntryNamePacket.class, C2SSetMobEntryNamePacket::write, C2SSetMobEntryNamePacket::new, C2SSetMobEntryNamePacket::handle);
        // Id 113. The channel finds the id to send from the message's class. An instance of a
        // class that register() never bound therefore has no id for Forge to write and cannot go
        // out on this channel.
        CHANNEL.registerMessage(id++, S2CShowDialoguePacket.class, S2CShowDialoguePacket::write, S2CShowDialoguePacket::new, S2CShowDialoguePacket::handle);
        CHANNEL.registerMessage(id++, C2SSetDialogueBoxPositionPacket.class, C2SSetDialogueBoxPositionPacket::write, C2SSetDialogueBoxPositionPacket::new, C2SSetDialogueBoxPositionPacket::handle);
        CHANNEL.registerMessage(id++, S2COfferQuestsPacket.class, S2COfferQuestsPacket::write, S2COfferQuestsPacket::new, S2COfferQuestsPacket::handle);
        CHANNEL.registerMessage(id++, C2SAcceptQuestOfferPacket.class, C2SAcceptQuestOfferPacket::write, C2SAcceptQuestOfferPacket::new, C2SAcceptQuestOfferPacket::handle);
        CHANNEL.registerMessage(id++, S2CSyncDialogueMakerPacket.class, S2CSyncDialogueMakerPacket::write, S2CSyncDialogueMakerPacket::new, S2CSyncDialogueMakerPacket::handle);
        CHANNEL.registerMessage(id++, C2SDialogueMakerSetRolePacket.class, C2SDialogueMakerSetRolePacket::write, C2SDialogueMakerSetRolePacket::new, C2SDialogueMakerSetRolePacket::handle);
        CHANNEL.registerMessage(id++, C2SDialogueMakerAddLinePacket.class, C2SDialogueMakerAddLinePacket::write, C2SDialogueMakerAddLinePacket::new, C2SDialogueMakerAddLinePacket::handle);
        CHANNEL.registerMessage(id++, C2SDialogueMakerRemoveLinePacket.class, C2SDialogueMakerRemoveLinePacket::write, C2SDialogueMakerRemoveLinePacket::new, C2SDialogueMakerRemoveLinePacket::handle);
        CHANNEL.registerMessage(id++, C2SDialogueMakerAddOfferQuestPacket.class, C2SDialogueMakerAddOfferQuestPacket::write, C2SDialogueMakerAddOfferQuestPacket::new, C2SDialogueMakerAddOfferQuestPacket::handle);
        CHANNEL.registerMessage(id++, C2SDialogueMakerRemoveOfferQuestPacket.class, C2SDialogueMakerRemoveOfferQuestPacket::write, C2SDialogueMakerRemoveOfferQuestPacket::new, C2SDialogueMakerRemoveOfferQuestPacket::handle);
        // Id 123. Each line evaluates id++ exactly once, so the ids run without gaps. A
        // registration wrapped in a condition would leave every later id different on any side
        // where the condition went the other way.
        CHANNEL.registerMessage(id++, S2CSyncRpgShieldPacket.class, S2CSyncRpgShieldPacket::write, S2CSyncRpgShieldPacket::new, S2CSyncRpgShieldPacket::handle);
        CHANNEL.registerMessage(id++, S2CNpcShopPacket.class, S2CNpcShopPacket::write, S2CNpcShopPacket::new, S2CNpcShopPacket::handle);
        CHANNEL.registerMessage(id++, C2SBuyNpcItemPacket.class, C2SBuyNpcItemPacket::write, C2SBuyNpcItemPacket::new, C2SBuyNpcItemPacket::handle);
        CHANNEL.registerMessage(id++, C2SAdvancedCraftingSocketPacket.class, C2SAdvancedCraftingSocketPacket::write, C2SAdvancedCraftingSocketPacket::new, C2SAdvancedCraftingSocketPacket::handle);
        CHANNEL.registerMessage(id++, C2SCreateObjectivePacket.class, C2SCreateObjectivePacket::write, C2SCreateObjectivePacket::new, C2SCreateObjectivePacket::handle);
        CHANNEL.registerMessage(id++, C2SDeleteObjectivePacket.class, C2SDeleteObjectivePacket::write, C2SDeleteObjectivePacket::new, C2SDeleteObjectivePacket::handle);
        CHANNEL.registerMessage(id++, C2SArmQuestWandPacket.class, C2SArmQuestWandPacket::write, C2SArmQuestWandPacket::new, C2SArmQuestWandPacket::handle);
        CHANNEL.registerMessage(id++, C2SClearZonePacket.class, C2SClearZonePacket::write, C2SClearZonePacket::new, C2SClearZonePacket::handle);
        CHANNEL.registerMessage(id++, C2SRemoveNpcBindingPacket.class, C2SRemoveNpcBindingPacket::write, C2SRemoveNpcBindingPacket::new, C2SRemoveNpcBindingPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetNpcRolePacket.class, C2SSetNpcRolePacket::write, C2SSetNpcRolePacket::new, C2SSetNpcRolePacket::handle);
        CHANNEL.registerMessage(id++, C2SNpcOfferQuestPacket.class, C2SNpcOfferQuestPacket::write, C2SNpcOfferQuestPacket::new, C2SNpcOfferQuestPacket::handle);
        CHANNEL.registerMessage(id++, C2SCreateWillowItemPacket.class, C2SCreateWillowItemPacket::write, C2SCreateWillowItemPacket::new, C2SCreateWillowItemPacket::handle);
        CHANNEL.registerMessage(id++, C2SApplyWillowVariantPacket.class, C2SApplyWillowVariantPacket::write, C2SApplyWillowVariantPacket::new, C2SApplyWillowVariantPacket::handle);
        CHANNEL.registerMessage(id++, C2SOpenQuestRewardsPacket.class, C2SOpenQuestRewardsPacket::write, C2SOpenQuestRewardsPacket::new, C2SOpenQuestRewardsPacket::handle);
        CHANNEL.registerMessage(id++, C2SAddRpgLoadoutTabPacket.class, C2SAddRpgLoadoutTabPacket::write, C2SAddRpgLoadoutTabPacket::new, C2SAddRpgLoadoutTabPacket::handle);
        CHANNEL.registerMessage(id++, C2SCreateRpgLoadoutPresetPacket.class, C2SCreateRpgLoadoutPresetPacket::write, C2SCreateRpgLoadoutPresetPacket::new, C2SCreateRpgLoadoutPresetPacket::handle);
        CHANNEL.registerMessage(id++, S2COpenNpcDialogueEditorPacket.class, S2COpenNpcDialogueEditorPacket::write, S2COpenNpcDialogueEditorPacket::new, S2COpenNpcDialogueEditorPacket::handle);
        CHANNEL.registerMessage(id++, C2SSaveNpcDialoguePacket.class, C2SSaveNpcDialoguePacket::write, C2SSaveNpcDialoguePacket::new, C2SSaveNpcDialoguePacket::handle);
        CHANNEL.registerMessage(id++, S2CShowNpcDialogueNodePacket.class, S2CShowNpcDialogueNodePacket::write, S2CShowNpcDialogueNodePacket::new, S2CShowNpcDialogueNodePacket::handle);
        // Id 142, the last one, leaving the counter at 143. Forge writes the discriminator as a
        // single unsigned byte, so ids have to stay within 0 to 255. This channel therefore has
        // room for 113 more registrations before reaching that limit.
        CHANNEL.registerMessage(id++, C2SPickNpcDialogueResponsePacket.class, C2SPickNpcDialogueResponsePacket::write, C2SPickNpcDialogueResponsePacket::new, C2SPickNpcDialogueResponsePacket::handle);
    }
}
