/*
 * Sends the settings of one targeted mob to the player using the NPC tool. sendTo() gathers values
 * from NpcData, the mob's attributes and the player's click mode, and turns positions into display
 * text. write() serializes the fifteen fields in declaration order, and the buffer constructor
 * reads them back in that order. handle() passes all fifteen to ClientNpcToolState.update on the
 * game thread and then refreshes NpcToolScreen if it is open.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientNpcToolState;
import com.example.enderchestclone.core.NpcData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class S2CSyncNpcToolPacket {
    private final String targetName;
    private final boolean aggro;
    private final boolean fakeMelee;
    private final boolean rangedAttack;
    private final double maxHealth;
    private final double damage;
    /**
     * Positions travel as a flag plus preformatted text, so the client can show them without
     * BlockPos handling and still tell an unset point apart from its "Not set" label.
     */
    private final boolean hasRespawnPoint;
    private final String respawnPointText;
    private final int respawnDelayTicks;
    private final boolean passive;
    private final boolean aggroOnHit;
    private final String clickModeText;
    /**
     * Only the number of waypoints is sent, not the waypoints themselves.
     */
    private final int pathWaypointCount;
    private final boolean hasAnchor;
    private final String anchorText;

    public S2CSyncNpcToolPacket(String targetName, boolean aggro, boolean fakeMelee, boolean rangedAttack,
                                double maxHealth, double damage, boolean hasRespawnPoint, String respawnPointText,
                                int respawnDelayTicks, boolean passive, boolean aggroOnHit, String clickModeText,
                                int pathWaypointCount, boolean hasAnchor, String anchorText) {
        this.targetName = targetName;
        this.aggro = aggro;
        this.fakeMelee = fakeMelee;
        this.rangedAttack = rangedAttack;
        this.maxHealth = maxHealth;
        this.damage = damage;
        this.hasRespawnPoint = hasRespawnPoint;
        this.respawnPointText = respawnPointText;
        this.respawnDelayTicks = respawnDelayTicks;
        this.passive = passive;
        this.aggroOnHit = aggroOnHit;
        this.clickModeText = clickModeText;
        this.pathWaypointCount = pathWaypointCount;
        this.hasAnchor = hasAnchor;
        this.anchorText = anchorText;
    }

    /**
     * Each read must match the write at the same position in write(). The doubles use readDouble
     * and writeDouble, while the integers go through m_130242_ and m_130130_, so mixing them up
     * misaligns every later field.
     */
    public S2CSyncNpcToolPacket(FriendlyByteBuf buf) {
        this.targetName = buf.m_130277_();
        this.aggro = buf.readBoolean();
        this.fakeMelee = buf.readBoolean();
        this.rangedAttack = buf.readBoolean();
        this.maxHealth = buf.readDouble();
        this.damage = buf.readDouble();
        this.hasRespawnPoint = buf.readBoolean();
        this.respawnPointText = buf.m_130277_();
        this.respawnDelayTicks = buf.m_130242_();
        this.passive = buf.readBoolean();
        this.aggroOnHit = buf.readBoolean();
        this.clickModeText = buf.m_130277_();
        this.pathWaypointCount = buf.m_130242_();
        this.hasAnchor = buf.readBoolean();
        this.anchorText = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(targetName);
        buf.writeBoolean(aggro);
        buf.writeBoolean(fakeMelee);
        buf.writeBoolean(rangedAttack);
        buf.writeDouble(maxHealth);
        buf.writeDouble(damage);
        buf.writeBoolean(hasRespawnPoint);
        buf.m_130070_(respawnPointText);
        buf.m_130130_(respawnDelayTicks);
        buf.writeBoolean(passive);
        buf.writeBoolean(aggroOnHit);
        buf.m_130070_(clickModeText);
        buf.m_130130_(pathWaypointCount);
        buf.writeBoolean(hasAnchor);
        buf.m_130070_(anchorText);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ClientNpcToolState.update(targetName, aggro, fakeMelee, rangedAttack, maxHealth, damage,
                    hasRespawnPoint, respawnPointText, respawnDelayTicks, passive, aggroOnHit,
                    clickModeText, pathWaypointCount, hasAnchor, anchorText);
            // Runs after the state update so an open screen picks up the new values.
            com.example.enderchestclone.client.gui.NpcToolScreen.refreshIfOpen();
        });
        ctx.setPacketHandled(true);
    }

    public static void sendTo(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.Mob target) {
        NpcData data = NpcData.get(target);
        net.minecraft.world.entity.ai.attributes.AttributeInstance maxHealthAttr =
            target.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
        // Uses m_22115_ of the attribute instance when m_21051_ returns one, and otherwise falls
        // back to m_21233_ on the mob, so a mob without that attribute instance still gets a
        // value.
        double maxHealth = maxHealthAttr != null ? maxHealthAttr.m_22115_() : target.m_21233_();
        BlockPos respawnPos = data.respawnPos;
        // A null position becomes "Not set"; otherwise the three BlockPos components are joined
        // with ", ", so a position with components 10, 64 and -3 becomes the text "10, 64, -3".
        String respawnText = respawnPos == null
                ? "Not set"
                : respawnPos.m_123341_() + ", " + respawnPos.m_123342_() + ", " + respawnPos.m_123343_();
        BlockPos anchorPos = data.anchorPos;
        String anchorText = anchorPos == null
                ? "Not set"
                : anchorPos.m_123341_() + ", " + anchorPos.m_123342_() + ", " + anchorPos.m_123343_();

        // The click mode is looked up per player through NpcToolEvents.getClickMode keyed by
        // m_20148_(), so two players targeting the same mob can see different mode text.
        // hasRespawnPoint and hasAnchor come from the same null checks as the text above.
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncNpcToolPacket(
                        target.m_7755_().getString(),
                        data.aggro,
                        data.fakeMelee,
                        data.rangedAttack,
                        maxHealth,
                        data.damage,
                        respawnPos != null,
                        respawnText,
                        data.respawnDelayTicks,
                        data.passive,
                        data.aggroOnHit,
                        com.example.enderchestclone.core.NpcToolEvents.getClickMode(player.m_20148_()).displayName(),
                        data.pathWaypoints.size(),
                        anchorPos != null,
                        anchorText
                )
        );
    }
}
