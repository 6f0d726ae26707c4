package com.example.enderchestclone.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * A saved place: dimension, position and facing. Used for team spawns, bomb sites, objective
 * points, payload waypoints and the lobby.
 */
public final class TdmLocation {
    public final ResourceKey<Level> dimension;
    public final double x;
    public final double y;
    public final double z;
    public final float yaw;
    public final float pitch;

    public TdmLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Where the player stands and looks right now. */
    public static TdmLocation of(ServerPlayer player) {
        return new TdmLocation(player.m_9236_().m_46472_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
    }

    /**
     * Moves the player here, across dimensions if needed. Nothing happens when the server has no
     * level for the saved dimension.
     */
    public void teleport(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.m_129880_(dimension);
        if (level == null) return;
        player.m_8999_(level, x, y, z, yaw, pitch);
    }

    /** The dimension is stored as its id string, as in NpcData. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dimension", dimension.m_135782_().toString());
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128350_("yaw", yaw);
        tag.m_128350_("pitch", pitch);
        return tag;
    }

    public static TdmLocation load(CompoundTag tag) {
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(tag.m_128461_("dimension")));
        return new TdmLocation(dimension, tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"),
                tag.m_128457_("yaw"), tag.m_128457_("pitch"));
    }
}
