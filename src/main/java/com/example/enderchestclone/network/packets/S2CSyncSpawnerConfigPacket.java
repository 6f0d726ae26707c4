/*
 * Carries a custom spawner's settings to one player: sendTo reads them from a
 * CustomSpawnerBlockEntity, write and the buffer constructor move fifteen values in a fixed order,
 * and handle passes them all to ClientSpawnerConfigState.update on the client's main thread. The
 * optional positions travel as a flag plus a position, and the optional strings as a presence flag
 * plus the string, so both sides must keep the same sequence.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.client.ClientSpawnerConfigState;
import com.example.enderchestclone.core.SpawnerWandEvents;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: the spawner settings the menu does not carry, stored in
 * {@link ClientSpawnerConfigState}. Each of the three strings may be null; a presence flag is
 * written before it.
 */
public class S2CSyncSpawnerConfigPacket {

    @Nullable private final String entityTypeId;
    private final boolean powered;
    /**
     * True only when the spawner reports an anchor override; the anchor itself is always sent,
     * exactly as getAnchor returns it.
     */
    private final boolean anchorOverridden;
    private final BlockPos anchor;
    @Nullable private final String requiredBlockId;
    private final int timeOfDayMode;
    /**
     * hasExitPoint, hasRoom and hasGate tell the client whether the matching position below is
     * real or a placeholder.
     */
    private final boolean hasExitPoint;
    private final BlockPos exitPoint;
    private final boolean hasRoom;
    /**
     * The room is two corners, which are both present or both placeholders under the single
     * hasRoom flag.
     */
    private final BlockPos roomMin;
    private final BlockPos roomMax;
    private final boolean hasGate;
    private final BlockPos gatePos;
    @Nullable private final String customName;
    private final boolean boundToViewer;

    public S2CSyncSpawnerConfigPacket(@Nullable String entityTypeId, boolean powered, boolean anchorOverridden, BlockPos anchor,
                                      @Nullable String requiredBlockId, int timeOfDayMode, boolean hasExitPoint, BlockPos exitPoint,
                                      boolean hasRoom, BlockPos roomMin, BlockPos roomMax,
                                      boolean hasGate, BlockPos gatePos, @Nullable String customName, boolean boundToViewer) {
        this.entityTypeId = entityTypeId;
        this.powered = powered;
        this.anchorOverridden = anchorOverridden;
        this.anchor = anchor;
        this.requiredBlockId = requiredBlockId;
        this.timeOfDayMode = timeOfDayMode;
        this.hasExitPoint = hasExitPoint;
        this.exitPoint = exitPoint;
        this.hasRoom = hasRoom;
        this.roomMin = roomMin;
        this.roomMax = roomMax;
        this.hasGate = hasGate;
        this.gatePos = gatePos;
        this.customName = customName;
        this.boundToViewer = boundToViewer;
    }

    /**
     * Fifteen values in the exact order write emits them.
     */
    public S2CSyncSpawnerConfigPacket(FriendlyByteBuf buf) {
        // Each nullable string is read by readNullable, which consumes its flag and, only when the
        // flag is true, the string.
        this.entityTypeId = readNullable(buf);
        this.powered = buf.readBoolean();
        this.anchorOverridden = buf.readBoolean();
        // Positions are always on the wire, even when their flag says unset, so no flag decides
        // whether to read one.
        this.anchor = buf.m_130135_();
        this.requiredBlockId = readNullable(buf);
        this.timeOfDayMode = buf.m_130242_();
        this.hasExitPoint = buf.readBoolean();
        this.exitPoint = buf.m_130135_();
        this.hasRoom = buf.readBoolean();
        this.roomMin = buf.m_130135_();
        this.roomMax = buf.m_130135_();
        this.hasGate = buf.readBoolean();
        this.gatePos = buf.m_130135_();
        this.customName = readNullable(buf);
        this.boundToViewer = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        // Any change to the order or count of writes here needs the same change in the buffer
        // constructor, or every later field is misread.
        writeNullable(buf, entityTypeId);
        buf.writeBoolean(powered);
        buf.writeBoolean(anchorOverridden);
        buf.m_130064_(anchor);
        writeNullable(buf, requiredBlockId);
        buf.m_130130_(timeOfDayMode);
        buf.writeBoolean(hasExitPoint);
        buf.m_130064_(exitPoint);
        buf.writeBoolean(hasRoom);
        buf.m_130064_(roomMin);
        buf.m_130064_(roomMax);
        buf.writeBoolean(hasGate);
        buf.m_130064_(gatePos);
        writeNullable(buf, customName);
        buf.writeBoolean(boundToViewer);
    }

    @Nullable
    private static String readNullable(FriendlyByteBuf buf) {
        // Example: a false flag returns null and reads nothing more, while true followed by "abc"
        // returns "abc" after two reads.
        return buf.readBoolean() ? buf.m_130277_() : null;
    }

    private static void writeNullable(FriendlyByteBuf buf, @Nullable String s) {
        // The flag is written on every call, null or not, so the reader always finds one boolean
        // first.
        buf.writeBoolean(s != null);
        if (s != null) buf.m_130070_(s);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // All fifteen values are handed over together in the constructor's order.
        ctx.enqueueWork(() -> ClientSpawnerConfigState.update(entityTypeId, powered, anchorOverridden, anchor,
                requiredBlockId, timeOfDayMode, hasExitPoint, exitPoint, hasRoom, roomMin, roomMax,
                hasGate, gatePos, customName, boundToViewer));
        ctx.setPacketHandled(true);
    }

    /**
     * Positions that are not set go out as BlockPos.f_121853_ with their flag false. "Bound to
     * viewer" means the player's Spawner Wand is bound to this spawner.
     */
    public static void sendTo(ServerPlayer player, CustomSpawnerBlockEntity spawner) {
        // Exit and gate are fetched once into locals, so each null check and the value sent come
        // from a single read.
        BlockPos exitPoint = spawner.getExitPoint();
        BlockPos gatePos = spawner.getGatePos();
        // hasRoom is read once and gates both corner reads.
        boolean hasRoom = spawner.hasRoom();
        // Example: a spawner with no exit point, a room and no gate sends false with the
        // placeholder, then true with both corners, then false with the placeholder. The last
        // value compares this spawner's position with the wand binding, and a null binding
        // compares false.
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncSpawnerConfigPacket(
                        spawner.getEntityTypeId(),
                        spawner.isPowered(),
                        spawner.getAnchorOverride() != null,
                        spawner.getAnchor(),
                        spawner.getRequiredBlockId(),
                        spawner.getTimeOfDayMode(),
                        exitPoint != null,
                        exitPoint != null ? exitPoint : BlockPos.f_121853_,
                        hasRoom,
                        hasRoom ? spawner.getRoomMin() : BlockPos.f_121853_,
                        hasRoom ? spawner.getRoomMax() : BlockPos.f_121853_,
                        gatePos != null,
                        gatePos != null ? gatePos : BlockPos.f_121853_,
                        spawner.getCustomName(),
                        spawner.m_58899_().equals(SpawnerWandEvents.getBoundSpawner(player))
                )
        );
    }
}
