// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The integrated server: levels, players, commands, ticks and saving to the world folder. */
public class MinecraftServer {
    /** What the server tells the client side (the launcher). */
    public interface StandinListener {
        void chat(ServerPlayer to, Component message, boolean actionBar);
        void vanillaPacket(ServerPlayer to, Packet<?> packet);
        void containerClosed(ServerPlayer player);
        void respawned(ServerPlayer oldPlayer, ServerPlayer newPlayer);
    }

    public static final double SPAWN_X = 0.5, SPAWN_Y = 64, SPAWN_Z = 0.5;

    private final File worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Map<String, Integer> ops = new LinkedHashMap<>();
    private final List<Runnable> pending = new ArrayList<>();
    private int tickCount;
    public StandinListener standinListener;

    public MinecraftServer(File worldDir, String ownerName) {
        this.worldDir = worldDir;
        ops.put(ownerName.toLowerCase(), 4);
        for (String dim : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", dim));
            // The nether and end folders are named DIM-the_nether and DIM-the_end in this stub,
            // unlike vanilla Minecraft, which uses DIM-1 and DIM1.
            levels.put(key, new ServerLevel(this, key, new File(worldDir, dim.equals("overworld") ? "." : "DIM-" + dim)));
        }
        ServerLifecycleHooks.standinSetServer(this);
    }

    /** overworld, getLevel, getAllLevels */
    public ServerLevel m_129783_() { return levels.values().iterator().next(); }
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getPlayerList, getCommands */
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public Scoreboard standinScoreboard() { return scoreboard; }

    /** createCommandSourceStack: the server console, permission 4. */
    public CommandSourceStack m_129893_() {
        // The console source sits at 0, 0, 0 and prints its feedback to standard output, whereas
        // the real server places it at the overworld's shared spawn and sends the output to its
        // log.
        return new CommandSourceStack(this, m_129783_(), new Vec3(0, 0, 0), null, 4, "Server",
                c -> System.out.println("[Server] " + c.getString()));
    }

    public int standinPermissionLevel(GameProfile profile) { return ops.getOrDefault(profile.getName().toLowerCase(), 0); }
    public void standinSetOp(String name, int level) { ops.put(name.toLowerCase(), level); }

    public void standinChat(ServerPlayer to, Component message, boolean actionBar) { if (standinListener != null) standinListener.chat(to, message, actionBar); }
    public void standinSendVanilla(ServerPlayer to, Packet<?> packet) { if (standinListener != null) standinListener.vanillaPacket(to, packet); }
    public void standinContainerClosed(ServerPlayer player) { if (standinListener != null) standinListener.containerClosed(player); }
    /** Runs at the end of the current action or tick, as the game's next main-thread task. */
    public void standinLater(Runnable task) { pending.add(task); }
    public boolean standinRunPending() {
        boolean any = !pending.isEmpty();
        while (!pending.isEmpty()) pending.remove(0).run();
        return any;
    }

    /** A dead player respawns at the world spawn as a new player object, as the host does. */
    public void standinPlayerDied(ServerPlayer dead) {
        dead.invalidateCaps();
        standinLater(() -> {
            if (playerList.m_11259_(dead.m_20148_()) != dead) return;
            ServerPlayer fresh = new ServerPlayer(this, m_129783_(), dead.m_36316_());
            fresh.m_143403_(dead.f_8941_.m_9290_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, true));
            dead.m_284548_().standinRemoveEntity(dead);
            playerList.m_11314_().set(playerList.m_11314_().indexOf(dead), fresh);
            // The respawn always goes to the fixed spawn point in the overworld, whereas the real
            // server first tries the player's bed or respawn anchor.
            fresh.m_7678_(SPAWN_X, SPAWN_Y, SPAWN_Z, 0, 0);
            m_129783_().standinAddPlayer(fresh);
            if (standinListener != null) standinListener.respawned(dead, fresh);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        });
    }

    private File playerFile(UUID id) { return new File(new File(worldDir, "playerdata"), id + ".dat"); }

    /** Logs a player in: their saved data if any, else a new player at the world spawn. */
    public ServerPlayer standinLogin(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, m_129783_(), new GameProfile(id, name));
        player.m_7678_(SPAWN_X, SPAWN_Y, SPAWN_Z, 0, 0);
        File file = playerFile(id);
        ServerLevel level = m_129783_();
        if (file.isFile()) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file);
                player.m_20258_(tag);
                ServerLevel saved = m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension"))));
                if (saved != null) level = saved;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        playerList.m_11314_().add(player);
        level.standinAddPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void standinSavePlayer(ServerPlayer player) {
        File file = playerFile(player.m_20148_());
        file.getParentFile().mkdirs();
        try {
            NbtIo.writeCompressed(player.m_20240_(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void standinLogout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.f_36096_ != player.f_36095_) player.standinDoCloseContainer();
        standinSavePlayer(player);
        player.m_284548_().standinRemoveEntity(player);
        playerList.m_11314_().remove(player);
    }

    /** One game tick: server tick START, each level, each player, server tick END. */
    public void standinTick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : levels.values()) level.standinTick();
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) player.standinTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        standinRunPending();
    }

    public void standinLoad() { for (ServerLevel level : levels.values()) level.standinLoad(); }

    public void standinSave() {
        for (ServerPlayer player : playerList.m_11314_()) standinSavePlayer(player);
        for (ServerLevel level : levels.values()) level.standinSave();
    }
}
