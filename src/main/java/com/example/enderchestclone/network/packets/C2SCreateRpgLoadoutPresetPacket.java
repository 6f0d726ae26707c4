/*
 * The name is capped at 64 characters on both the write and read side. It is checked for blankness
 * on the raw string and stored trimmed. RpgLoadoutPoolSavedData.createRpgLoadout returns false for
 * an existing name, and only a successful create triggers the broadcast of the full name list.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.RpgLoadoutPoolSavedData;
import com.example.enderchestclone.network.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Asks the server to create a new RPG loadout preset.
 * The server re-checks permission and rejects blank names, creates the preset, then re-syncs the pool to all players.
 */
public class C2SCreateRpgLoadoutPresetPacket {

    /**
     * Passed to m_20310_, the same level that the other admin packets pass as a literal 2.
     */
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    private final String name;

    public C2SCreateRpgLoadoutPresetPacket(String name) {
        this.name = name;
    }

    public C2SCreateRpgLoadoutPresetPacket(FriendlyByteBuf buf) {
        // Max length 64 matches write().
        this.name = buf.m_130136_(64);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(this.name, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The sender is read inside the queued task here rather than before it is queued.
            ServerPlayer player = ctx.getSender();
            if (player == null || !player.m_20310_(REQUIRED_PERMISSION_LEVEL)) return;
            // The blank check runs before trimming, so "   " is rejected while "  Tank  " is
            // stored as "Tank", and " Tank" then collides with an existing "Tank".
            if (this.name.isBlank()) return;

            RpgLoadoutPoolSavedData data =
                    RpgLoadoutPoolSavedData.get(player.m_284548_().m_7654_().m_129783_());
            String trimmed = this.name.trim();
            if (!data.createRpgLoadout(trimmed)) {
                player.m_213846_(Component.m_237113_("An RPG loadout named \"" + trimmed + "\" already exists."));
                return;
            }
            player.m_213846_(Component.m_237113_("Created RPG loadout \"" + trimmed + "\"."));
            // Every player receives the whole name list from rpgLoadoutNames(), not just the
            // sender, and only after a successful create.
            ModNetworking.CHANNEL.send(
                    PacketDistributor.ALL.noArg(),
                    new S2CSyncRpgLoadoutPoolPacket(data.rpgLoadoutNames()));
        });
        ctx.setPacketHandled(true);
    }
}
