/*
 * Runs team matches on saved maps from the server side. A static table holds one CoreMatch per map
 * name, and the static methods here move players into and out of those matches. On joining, the
 * player's position, main inventory and RPG-loadout Curios slots are recorded; leaving, logging
 * out or the match ending puts them back, so a join must come before any leave or end for that
 * player. The server tick sends each running match to its gamemode's logic (rounds with a bomb,
 * infected, PvE, escort, domination, hardpoint or a kill limit). That logic ends matches through
 * endMatch, which applies Elo and sends everyone home. Forge handlers for death, hurt, item
 * pickup, respawn, interaction and logout feed kills, headshots, dog tags, plant and defuse
 * starts, and cleanup into the same shared match objects.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.client.ClientMatchHudState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.S2CSyncMatchHudPacket;
import com.example.enderchestclone.network.packets.S2CSyncMatchStatusPacket;
import com.example.enderchestclone.network.packets.S2CXpPopupPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class CoreMatchManager {

    /**
     * Keyed by map name, so each map has at most one match. getOrCreateMatch creates entries on
     * demand. endMatch resets an entry but keeps it in the table, and the server tick removes an
     * entry only when its map has been deleted from the saved data.
     */
    private static final Map<String, CoreMatch> MATCHES = new HashMap<>();
    /**
     * Position recorded at join. leave and endMatch use it as the destination only when no lobby
     * is configured. It is removed on leave, on match end and on logout, so a stale entry cannot
     * send a later session somewhere old.
     */
    private static final Map<UUID, TdmLocation> LAST_LOCATION = new HashMap<>();

    /** Main inventory captured when a player joins a match, restored when they leave or the match ends. */
    private static final Map<UUID, ListTag> CAPTURED_INVENTORY = new HashMap<>();

    /** Captured RPG-loadout Curios slots, restored alongside the inventory. Slots that were already
     *  empty get written back empty anyway. */
    private static final Map<UUID, ItemStack[]> CAPTURED_RPG_CURIOS = new HashMap<>();

    /**
     * Set when the server starts and nulled when it stops. Nearly every method checks it first and
     * returns, so events that arrive outside that window change nothing.
     */
    @Nullable
    private static MinecraftServer server;

    /** Each team gets a color keyed by its index in CoreMap.teamNames(). */
    private static final ChatFormatting[] TEAM_COLORS = {
            ChatFormatting.RED, ChatFormatting.AQUA, ChatFormatting.GOLD, ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.GREEN, ChatFormatting.YELLOW, ChatFormatting.BLUE, ChatFormatting.WHITE,
    };

    /**
     * Half-width of the square that withinSquare tests around a bomb site. A value of 2.0 makes
     * each site a 4 by 4 block area. The same bound is used to start a plant and to keep it going
     * each tick.
     */
    static final double BOMB_SITE_HALF_SIZE = 2.0;
    /**
     * Spherical reach around the planted bomb that a defuser must stay inside. withinRadius
     * compares squared distances, so this is checked as 9.0 against dx²+dy²+dz².
     */
    private static final double DEFUSE_RADIUS = 3.0;
    /**
     * Sphere radius used by teamsPresentAt, so domination points, the active hardpoint and the
     * moving payload all count a team as present within 8 blocks.
     */
    static final double OBJECTIVE_RADIUS = 8.0;

    /**
     * NBT keys on a Kill Confirmed dog tag: the team to credit, a marker flag, the killer's UUID
     * and whether the kill was a headshot. spawnKillConfirmTag writes them and onEntityItemPickup
     * reads them back.
     */
    private static final String KC_TEAM_TAG = "CoreKcCreditTeam";
    private static final String KC_MARKER_TAG = "CoreKcTag";
    private static final String KC_KILLER_TAG = "CoreKcKillerId";
    private static final String KC_HEADSHOT_TAG = "CoreKcHeadshot";

    /** Whether the most recent hit each player took was a headshot - read when they die. */
    private static final Map<UUID, Boolean> PENDING_HEADSHOT = new HashMap<>();

    /**
     * Builds a fresh list on each call, so a caller cannot change MATCHES through it. Matches
     * still WAITING, or reset after ending, are left out.
     */
    static Collection<CoreMatch> runningMatches() {
        List<CoreMatch> running = new ArrayList<>();
        for (CoreMatch match : MATCHES.values()) {
            if (match.state == CoreMatch.State.RUNNING) {
                running.add(match);
            }
        }
        return running;
    }

    /**
     * Static-only holder; the private constructor stops instances from being created.
     */
    private CoreMatchManager() {}

    /**
     * Static fields outlive a server inside the same JVM, so any state left from an earlier server
     * session is dropped here before the new server is cached for use.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        server = event.getServer();
        MATCHES.clear();
        LAST_LOCATION.clear();
        CAPTURED_INVENTORY.clear();
        CAPTURED_RPG_CURIOS.clear();
    }

    /**
     * Nulling the server reference first turns the handlers and the tick into no-ops for the rest
     * of the shutdown.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        server = null;
        MATCHES.clear();
        LAST_LOCATION.clear();
        CAPTURED_INVENTORY.clear();
        CAPTURED_RPG_CURIOS.clear();
    }

    /**
     * Stores the main inventory as a ListTag keyed by UUID. The Curios array is filled index by
     * index in step with RPG_LOADOUT_SLOT_IDS and RPG_LOADOUT_SLOT_INDEXES, which restoreInventory
     * relies on. A second call for the same player would overwrite the first snapshot; join
     * prevents that by refusing players who are already in any match.
     */
    private static void captureInventory(ServerPlayer player) {
        ListTag tag = new ListTag();
        player.m_150109_().m_36026_(tag);
        CAPTURED_INVENTORY.put(player.m_20148_(), tag);

        ItemStack[] curios = new ItemStack[CuriosCompat.RPG_LOADOUT_SLOT_IDS.length];
        for (int i = 0; i < curios.length; i++) {
            curios[i] = CuriosCompat.getCurioSlot(player,
                    CuriosCompat.RPG_LOADOUT_SLOT_IDS[i], CuriosCompat.RPG_LOADOUT_SLOT_INDEXES[i]);
        }
        CAPTURED_RPG_CURIOS.put(player.m_20148_(), curios);
    }

    /**
     * Both snapshots are removed as they are read, so a restore happens at most once per capture.
     * With no snapshot the player still has their inventory, armor and offhand cleared and every
     * RPG Curios slot emptied, and ends up with nothing.
     */
    private static void restoreInventory(ServerPlayer player) {
        ListTag tag = CAPTURED_INVENTORY.remove(player.m_20148_());
        // Clearing comes before loading so that items from the match kit cannot stay mixed in with
        // the restored list.
        player.m_150109_().m_6211_();
        // Start from a known-empty state so whatever a loadout put in armor/offhand is gone.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        // A null tag means no capture was stored for this UUID. In that case the cleared inventory
        // is what the player keeps.
        if (tag != null) {
            player.m_150109_().m_36035_(tag);
        }

        ItemStack[] curios = CAPTURED_RPG_CURIOS.remove(player.m_20148_());
        // Runs once per configured slot even without a snapshot. Each slot then gets an empty
        // stack, which takes off anything a match loadout placed there.
        for (int i = 0; i < CuriosCompat.RPG_LOADOUT_SLOT_IDS.length; i++) {
            ItemStack restore = curios != null ? curios[i] : ItemStack.f_41583_;
            CuriosCompat.setCurioSlot(player, CuriosCompat.RPG_LOADOUT_SLOT_IDS[i],
                    CuriosCompat.RPG_LOADOUT_SLOT_INDEXES[i], restore);
        }
    }

    /**
     * computeIfAbsent passes the map name to the CoreMatch constructor. It does not check that the
     * map exists; callers such as join and forceStart look the map up first.
     */
    public static CoreMatch getOrCreateMatch(String mapName) {
        return MATCHES.computeIfAbsent(mapName, CoreMatch::new);
    }

    @Nullable
    public static CoreMatch getMatch(String mapName) {
        return MATCHES.get(mapName);
    }

    /**
     * Reads the table without creating an entry, so asking about an unknown map returns 0 and
     * leaves MATCHES unchanged.
     */
    public static int playerCountFor(String mapName) {
        CoreMatch match = MATCHES.get(mapName);
        return match == null ? 0 : match.playerCount();
    }

    /**
     * @param requestedTeam specific team the player picked, or null for auto-balance.
     */
    public static void join(ServerPlayer player, String mapName, @Nullable String requestedTeam, CoreMapsSavedData data) {
        // Every rejection below happens before any state changes: the map must exist and have team
        // spawns, the player must not be in this or any other match, and there must be room. Only
        // then is a team picked. The one exception is the spawn check at the end, which undoes the
        // team add.
        CoreMap map = data.getMap(mapName);
        if (map == null) {
            player.m_213846_(Component.m_237113_("No such map: " + mapName));
            return;
        }
        if (map.teamSpawns.isEmpty()) {
            player.m_213846_(Component.m_237113_("Map \"" + mapName + "\" has no teams set up yet."));
            return;
        }

        CoreMatch match = getOrCreateMatch(mapName);
        if (match.contains(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("You're already in that match."));
            return;
        }
        // One match at a time: the saved inventory and return point belong to the first match.
        CoreMatch current = findMatchContaining(player.m_20148_());
        if (current != null) {
            player.m_213846_(Component.m_237113_("You're already in a match on \"" + current.mapName + "\" - leave it first."));
            return;
        }
        // A maxPlayers of zero or less still lets one player in. For example, maxPlayers 0 gives a
        // cap of 1, so the first player joins and the second is told the map is full.
        if (match.playerCount() >= Math.max(1, map.maxPlayers)) {
            player.m_213846_(Component.m_237113_("Map \"" + mapName + "\" is full."));
            return;
        }

        // FFA and infected both put every player on the first team, so a requested team is ignored
        // in those modes.
        boolean ffa = CoreGamemodes.isFfa(map.gamemode);
        boolean infected = CoreGamemodes.isInfected(map.gamemode);
        String team;
        if (ffa) {
            // All players share the first team - kill attribution is per-player instead.
            team = map.teamNames().isEmpty() ? null : map.teamNames().get(0);
            if (team != null) {
                match.addToTeam(player.m_20148_(), team);
            }
        } else if (infected) {
            // Everyone joins the first team; patient zero is picked when the match starts.
            team = map.teamNames().isEmpty() ? null : map.teamNames().get(0);
            if (team != null) {
                match.addToTeam(player.m_20148_(), team);
            }
        } else if (requestedTeam != null) {
            if (!map.hasTeam(requestedTeam)) {
                player.m_213846_(Component.m_237113_("No such team \"" + requestedTeam + "\" on \"" + mapName + "\"."));
                return;
            }
            team = requestedTeam;
            match.addToTeam(player.m_20148_(), team);
        } else {
            // Auto-balance chooses and records the team in one call. If it has no team to give,
            // the spawn check below undoes the join.
            team = match.addBalanced(player.m_20148_(), map.teamNames());
        }

        // team is null when the map has no team names. Membership may already have been recorded
        // at this point, so it is removed again. Nothing else needs undoing because no location or
        // inventory has been captured yet.
        if (team == null || map.spawnsFor(team).isEmpty()) {
            match.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("Map \"" + mapName + "\" has no spawns set for its teams yet."));
            return;
        }

        // The location and inventory are captured before the teleport and before any loadout
        // clears the inventory. Done the other way round, the snapshot would hold the match spawn
        // and kit instead of the player's own.
        LAST_LOCATION.put(player.m_20148_(), TdmLocation.of(player));
        captureInventory(player);
        teleportToTeamSpawn(player, map, team);
        player.m_213846_(Component.m_237113_("Joined " + mapName
                + (ffa ? " (Free For All)." : " on team \"" + team + "\".")));
        // Sends the map name with active=true so the client knows it is now in a match.
        pushMatchStatus(player, mapName);
        // Round-based and infected modes hand out their own loadouts instead.
        if (!CoreGamemodes.isRoundBased(map.gamemode) && !infected) {
            autoEquipLoadoutPreset(player);
        }
        // Late joiners to a running infected match start as survivors.
        if (infected && match.state == CoreMatch.State.RUNNING) {
            // Survivors who join mid-match get the survivor kit straight away. Players who join a
            // waiting match get it from startInfectedMatch.
            CoreLoadout survivorLoadout = map.infectedSurvivorLoadout != null
                    ? map.getLoadout(map.infectedSurvivorLoadout) : null;
            if (survivorLoadout != null) {
                applyLoadout(player, survivorLoadout);
            }
        }
        // The class spellbook is given after captureInventory, so it isn't kept in the captured
        // inventory, and after the loadouts above, which clear the inventory, so it stays.
        giveEquippedClassIfEnabled(player);
        // FFA players are kept out of the shared scoreboard team, so its no-friendly-fire setting
        // does not stop them from damaging each other.
        if (!ffa) {
            syncScoreboardTeam(player, mapName, team, map);
        }
        // Parkour is switched on or off from the map's setting. leave and endMatch always switch
        // it back on.
        ParcoolCompat.setEnabled(player, map.parcoolEnabled);

        // The match starts automatically once enough players are present while it is WAITING. A
        // minPlayers of zero or less counts as 1, so the first joiner starts it. If the start
        // fails, the error goes to everyone in the match, the match stays WAITING, and the next
        // join tries again.
        if (match.state == CoreMatch.State.WAITING && match.playerCount() >= Math.max(1, map.minPlayers)) {
            String startError = startMatch(match, map);
            if (startError != null) {
                broadcastToMatch(match, Component.m_237113_(startError));
            }
        }
    }

    /**
     * Same as the full join but with no requested team, which means auto-balance in team modes.
     */
    public static void join(ServerPlayer player, String mapName, CoreMapsSavedData data) {
        join(player, mapName, null, data);
    }

    /**
     * Gives the player a copy of their equipped class spellbook, but only if classes are enabled.
     */
    private static void giveEquippedClassIfEnabled(ServerPlayer player) {
        // Whether classes are enabled is read from the saved data of the server's main level (the
        // same level the tick calls the overworld). When classes are off, nothing is given.
        ClassPoolSavedData classData = ClassPoolSavedData.get(player.m_284548_().m_7654_().m_129783_());
        if (!classData.isClassesEnabled()) return;

        player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
            // Only slot 0 of the class handler is read. A copy is handed out so the stored
            // spellbook stays in storage. If the inventory has no room, the copy is dropped at the
            // player instead.
            ItemStack spellbook = storage.getClassHandler().getStackInSlot(0);
            if (spellbook.m_41619_()) return;

            ItemStack copy = spellbook.m_41777_();
            if (!player.m_150109_().m_36054_(copy)) {
                player.m_36176_(copy, false);
            }
        });
    }

    /**
     * Equips the player's currently-selected loadout preset via LoadoutChestMenu.equipPreset.
     */
    private static void autoEquipLoadoutPreset(ServerPlayer player) {
        // Uses the preset the player has selected in their loadout storage. Nothing happens if the
        // capability is absent.
        player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
            LoadoutPreset preset = storage.getPresets().getSelected();
            LoadoutChestMenu.equipPreset(player, preset);
        });
    }

    /**
     * Fails with a message unless the match and map both exist and the player is in that match.
     * After that, infected maps, unknown team names and mid-match swaps without
     * allowTeamSwapDuringMatch are refused in that order.
     */
    public static void switchTeam(ServerPlayer player, String mapName, String newTeam, CoreMapsSavedData data) {
        CoreMatch match = MATCHES.get(mapName);
        CoreMap map = data.getMap(mapName);
        if (match == null || map == null || !match.contains(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("You're not in that match."));
            return;
        }
        if (CoreGamemodes.isInfected(map.gamemode)) {
            // Survivors vs. infected is decided by the match itself.
            player.m_213846_(Component.m_237113_("Teams are automatic in Infected - you can't switch."));
            return;
        }
        if (!map.hasTeam(newTeam)) {
            player.m_213846_(Component.m_237113_("No such team \"" + newTeam + "\" on \"" + mapName + "\"."));
            return;
        }
        if (match.state != CoreMatch.State.WAITING && !map.allowTeamSwapDuringMatch) {
            player.m_213846_(Component.m_237113_("Team swapping isn't allowed mid-match on this map."));
            return;
        }
        // Picking the team the player is already on returns quietly, with no teleport and no
        // message.
        if (newTeam.equals(match.teamOf(player.m_20148_()))) {
            return;
        }
        // Removing first keeps the player in only one team set. Inventory and loadout are left as
        // they are; only position and the scoreboard team change.
        match.remove(player.m_20148_());
        match.addToTeam(player.m_20148_(), newTeam);
        teleportToTeamSpawn(player, map, newTeam);
        player.m_213846_(Component.m_237113_("Switched to team \"" + newTeam + "\"."));
        syncScoreboardTeam(player, mapName, newTeam, map);
    }

    /**
     * Puts the player into a vanilla scoreboard team named after the map + team, creating it the
     * first time (no friendly fire, no collision, team color).
     */
    private static void syncScoreboardTeam(ServerPlayer player, String mapName, String teamName, CoreMap map) {
        // Looks the team up by its namespaced name and creates it only if missing. The display
        // name, rules and color are set only on creation, so a team that already exists keeps its
        // first settings across matches.
        Scoreboard scoreboard = player.m_284548_().m_6188_();
        String scoreboardTeamName = scoreboardTeamName(mapName, teamName);
        PlayerTeam team = scoreboard.m_83489_(scoreboardTeamName);
        if (team == null) {
            team = scoreboard.m_83492_(scoreboardTeamName);
            team.m_83353_(Component.m_237113_(teamName));
            team.m_83355_(false);
            team.m_83344_(Team.CollisionRule.NEVER);
            // The color comes from the team's position in the map's list, wrapping around the
            // eight colors. For example, the team at index 9 gets 9 % 8 = 1, which is AQUA.
            team.m_83351_(TEAM_COLORS[map.teamNames().indexOf(teamName) % TEAM_COLORS.length]);
        }
        // Joins by the player's scoreboard name. Vanilla scoreboards allow one team per entry, so
        // any earlier team membership is replaced.
        scoreboard.m_6546_(player.m_6302_(), team);
    }

    private static void removeFromScoreboardTeam(ServerPlayer player) {
        // Removes the player's scoreboard entry from whichever team it is on, without needing the
        // map or team name.
        player.m_284548_().m_6188_().m_83495_(player.m_6302_());
    }

    /** Namespaced so custom-map teams can't collide with other scoreboard teams of the same name. */
    private static String scoreboardTeamName(String mapName, String teamName) {
        // Cut to at most 40 characters. For example, map "castle" and team "red" give
        // "core_castle_red", which is 15 characters and left as is.
        String raw = "core_" + mapName + "_" + teamName;
        return raw.length() > 40 ? raw.substring(0, 40) : raw;
    }

    /**
     * A null mapName sends active=false, which is how leave and endMatch clear the client's match
     * status.
     */
    private static void pushMatchStatus(ServerPlayer player, String mapName) {
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CSyncMatchStatusPacket(mapName != null, mapName)
        );
    }

    // ----- Forced start/stop -----

    /** Skips the minPlayers requirement. Returns an error to show the operator, or null on success. */
    @Nullable
    public static String forceStart(String mapName, CoreMapsSavedData data) {
        // Unlike join, this ignores minPlayers, so a match can start with no one in it. The match
        // entry is created if missing. Every other check is the same one startMatch applies.
        CoreMap map = data.getMap(mapName);
        if (map == null) {
            return "No such map: " + mapName;
        }
        return startMatch(getOrCreateMatch(mapName), map);
    }

    /**
     * The null announcement means nothing is broadcast. Players are still returned and Elo is
     * still applied from the current scores.
     */
    public static void forceStop(String mapName, CoreMapsSavedData data) {
        CoreMatch match = MATCHES.get(mapName);
        if (match != null) {
            endMatch(match, data, null);
        }
    }

    // ----- Leaving -----

    public static void leave(ServerPlayer player, CoreMapsSavedData data) {
        // findMatchContaining is a linear scan; there can be only one match to leave because join
        // refuses players who are already in a match.
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null) {
            player.m_213846_(Component.m_237113_("You're not in a match."));
            return;
        }
        match.remove(player.m_20148_());
        // Also dropped from the round's alive set, so elimination checks in tickSearchAndDestroy
        // stop counting this player.
        match.aliveThisRound.remove(player.m_20148_());
        // Never leave someone stuck in spectator after a mid-round death.
        if (player.f_8941_.m_9290_() == GameType.SPECTATOR) {
            player.m_143403_(GameType.SURVIVAL);
        }
        removeFromScoreboardTeam(player);
        // Empty components wipe the tab-list header and footer that the HUD updates have been
        // sending.
        player.f_8906_.m_9829_(new ClientboundTabListPacket(Component.m_237119_(), Component.m_237119_()));
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                S2CSyncMatchHudPacket.inactive()
        );
        // Parkour is always switched back on here, whatever the player had before joining.
        ParcoolCompat.setEnabled(player, true);
        // The inventory is restored before the teleport, so the player arrives with their own
        // items.
        restoreInventory(player);
        // Prefer the configured lobby over wherever the player was before joining.
        TdmLocation lobby = data.getLobby();
        TdmLocation destination = lobby != null ? lobby : LAST_LOCATION.get(player.m_20148_());
        if (destination != null && server != null) {
            destination.teleport(server, player);
        }
        // Cleared whether or not the lobby was used, so a later join records a fresh position.
        LAST_LOCATION.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("Left " + match.mapName + "."));
        pushMatchStatus(player, null);
    }

    public static boolean isInMatch(UUID playerId) {
        return findMatchContaining(playerId) != null;
    }

    /**
     * Same lookup as isInMatch, but returns the match itself for callers that need its state.
     */
    @Nullable
    public static CoreMatch findMatchOf(UUID playerId) {
        return findMatchContaining(playerId);
    }

    // ----- Starting/ending a match -----

    /**
     * Returns null on success, or a human-readable error explaining why the match couldn't start.
     */
    @Nullable
    private static String startMatch(CoreMatch match, CoreMap map) {
        // Infected is checked first because it has its own setup. Round-based modes come next and
        // start their first round. Everything else shares the timer-based setup after the
        // mode-specific checks.
        if (CoreGamemodes.isInfected(map.gamemode)) {
            return startInfectedMatch(match, map);
        }
        if (CoreGamemodes.isRoundBased(map.gamemode)) {
            // Round modes need exactly two teams because one attacks and one defends. With 3 teams
            // the message ends with "(has 3)."
            if (map.teamNames().size() != 2) {
                return (CoreGamemodes.isClassicCs(map.gamemode) ? "Classic CS" : "Search and Destroy") + " requires exactly 2 teams on \"" + map.name + "\" (has " + map.teamNames().size() + ").";
            }
            // Classic CS needs both side kits to resolve from the map's loadout names before the
            // match is allowed to start.
            if (CoreGamemodes.isClassicCs(map.gamemode)) {
                CoreLoadout ctLoadout = map.ctLoadout != null ? map.getLoadout(map.ctLoadout) : null;
                CoreLoadout tLoadout = map.tLoadout != null ? map.getLoadout(map.tLoadout) : null;
                if (ctLoadout == null || tLoadout == null) {
                    return "\"" + map.name + "\" needs both CT and T starting loadouts set - see /core classiccs setloadout.";
                }
            }
            // The round counter is set to 0 so that the increment in startRound makes the first
            // round 1.
            match.state = CoreMatch.State.RUNNING;
            match.roundsWon.clear();
            match.currentRound = 0;
            // First listed team attacks; sides swap at the halfway point in endRound().
            match.attackingTeam = map.teamNames().get(0);
            match.defendingTeam = map.teamNames().get(1);
            if (CoreGamemodes.isClassicCs(map.gamemode)) {
                broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName
                        + "! Best of " + map.maxRounds + ", first to " + map.roundsToWin + " round wins ("
                        + match.attackingTeam + " = T, " + match.defendingTeam + " = CT)."));
            } else {
                broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName
                        + "! Best of " + map.maxRounds + ", first to " + map.roundsToWin + " round wins."));
            }
            // startRound returns quietly when the server is missing, but startMatch still reports
            // success because the state is already RUNNING.
            startRound(match, map);
            return null;
        }
        // Domination and hardpoint both need at least one objective point. Hardpoint would
        // otherwise pick a random index from an empty list.
        if (CoreGamemodes.isDomination(map.gamemode) && map.objectivePoints.isEmpty()) {
            return "\"" + map.name + "\" has no objective points set - add some with /core objective add first.";
        }
        if (CoreGamemodes.isHardpoint(map.gamemode) && map.objectivePoints.isEmpty()) {
            return "\"" + map.name + "\" has no objective points set - add some with /core objective add first.";
        }
        // PvE cannot start without objectives to complete.
        if (CoreGamemodes.isPve(map.gamemode) && map.pveObjectives.isEmpty()) {
            return "\"" + map.name + "\" has no PvE objectives set - add some with /core pve add first.";
        }
        // Escort needs two teams for the pushing and defending sides. It also needs two waypoints,
        // since the payload moves along at least one segment between consecutive waypoints.
        if (CoreGamemodes.isEscort(map.gamemode)) {
            if (map.teamNames().size() != 2) {
                return "Escort requires exactly 2 teams on \"" + map.name + "\" (has " + map.teamNames().size() + ").";
            }
            if (map.payloadWaypoints.size() < 2) {
                return "\"" + map.name + "\" needs at least 2 payload waypoints - add some with /core payload add first.";
            }
        }
        match.state = CoreMatch.State.RUNNING;
        // Scores and the timer are reset for every non-round mode. For example, timerSeconds 600
        // gives 12000 ticks.
        match.teamKills.clear();
        match.playerKills.clear();
        match.ticksRemaining = map.timerSeconds * 20;
        match.domPointOwner.clear();
        match.domCapturingTeam.clear();
        match.domCaptureTicks.clear();
        // PvE is set up only when the server is present. Without it, the match falls through to
        // the generic start.
        if (CoreGamemodes.isPve(map.gamemode) && server != null) {
            CorePveEngine.initMatch(match, map, server);
            broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName + "!"));
            return null;
        }
        if (CoreGamemodes.isEscort(map.gamemode)) {
            // The payload starts at the first waypoint with no team in control. The first listed
            // team pushes and the second defends.
            match.payloadSegmentIndex = 0;
            match.payloadSegmentProgress = 0;
            match.payloadControllingTeam = null;
            match.attackingTeam = map.teamNames().get(0);
            match.defendingTeam = map.teamNames().get(1);
            broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName
                    + "! \"" + match.attackingTeam + "\" is pushing the payload, \"" + match.defendingTeam + "\" is defending."));
            return null;
        }
        if (CoreGamemodes.isHardpoint(map.gamemode)) {
            // The first hardpoint is a random objective index, and its rotation timer counts down
            // from hardpointRotationSeconds in ticks.
            match.hardpointActiveIndex = ThreadLocalRandom.current().nextInt(map.objectivePoints.size());
            match.hardpointRotationTicksRemaining = map.hardpointRotationSeconds * 20;
            match.hardpointControllingTeam = null;
            broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName
                    + "! Hardpoint is at \"" + objectiveLabelStatic(match.hardpointActiveIndex) + "\"."));
        } else {
            broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName + "!"));
        }
        return null;
    }

    /**
     * Delegates to CoreCommands so chat messages and the HUD label points the same way.
     */
    private static String objectiveLabelStatic(int index) {
        return CoreCommands.objectiveLabel(index);
    }

    /**
     * Infected setup: the first team is the survivors, the second the infected. Everyone starts as a
     * survivor, then one random player becomes patient zero.
     */
    @Nullable
    private static String startInfectedMatch(CoreMatch match, CoreMap map) {
        // Every player starts on the first team and gets the survivor kit. One random player is
        // then moved to the second team and given the zombie kit. Nothing changes unless both
        // teams and both kits resolve and the server is ready.
        if (map.teamNames().size() != 2) {
            return "Infected requires exactly 2 teams on \"" + map.name + "\" (has " + map.teamNames().size() + ").";
        }
        CoreLoadout survivorLoadout = map.infectedSurvivorLoadout != null ? map.getLoadout(map.infectedSurvivorLoadout) : null;
        CoreLoadout zombieLoadout = map.infectedZombieLoadout != null ? map.getLoadout(map.infectedZombieLoadout) : null;
        if (survivorLoadout == null || zombieLoadout == null) {
            return "\"" + map.name + "\" needs both survivor and infected loadouts set - see /core infected setloadout.";
        }
        // Checked before the state changes, so a failed start leaves the match WAITING.
        if (server == null) {
            return "Server not ready.";
        }
        match.state = CoreMatch.State.RUNNING;
        match.survivorTeam = map.teamNames().get(0);
        match.infectedTeam = map.teamNames().get(1);
        match.ticksRemaining = map.timerSeconds * 20;

        // Copied into a list so a random index can be drawn. The copy also stays stable while
        // patient zero is moved out of the survivor set below.
        List<UUID> everyone = new ArrayList<>(match.teamPlayers.getOrDefault(match.survivorTeam, Collections.emptySet()));
        for (UUID id : everyone) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                applyLoadout(p, survivorLoadout);
            }
        }

        // With nobody on the survivor team, no patient zero is picked. On the next tick
        // tickInfected sees zero survivors and ends the match as an infected win.
        if (everyone.isEmpty()) {
            broadcastToMatch(match, Component.m_237113_("Match starting on " + match.mapName + "!"));
            return null;
        }
        // Patient zero first got the survivor kit in the loop above. applyLoadout clears the
        // inventory before adding items, so the zombie kit replaces it.
        UUID patientZeroId = everyone.get(ThreadLocalRandom.current().nextInt(everyone.size()));
        match.remove(patientZeroId);
        match.addToTeam(patientZeroId, match.infectedTeam);
        ServerPlayer patientZero = server.m_6846_().m_11259_(patientZeroId);
        // An offline patient zero is still moved to the infected team, but is announced as
        // "Someone" and is neither teleported nor equipped.
        String name = "Someone";
        if (patientZero != null) {
            name = patientZero.m_36316_().getName();
            syncScoreboardTeam(patientZero, match.mapName, match.infectedTeam, map);
            teleportToTeamSpawn(patientZero, map, match.infectedTeam);
            applyLoadout(patientZero, zombieLoadout);
        }
        broadcastToMatch(match, Component.m_237113_(name + " has been infected! Survive for " + map.timerSeconds + " seconds!"));
        return null;
    }

    /** Clears the inventory, then puts each filled hotbar slot (marked as a registered weapon), the
     *  armor and a non-empty offhand onto the player. */
    private static void applyLoadout(ServerPlayer player, CoreLoadout loadout) {
        // Hotbar slots 0 to 8 are copied from the loadout, so the stored loadout stacks stay
        // unchanged. Each copy is marked as a registered weapon, which sweepConfiscateWeapons
        // later uses to take it away outside matches.
        player.m_150109_().m_6211_();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = loadout.hotbar[i];
            if (!stack.m_41619_()) {
                player.m_150109_().m_6836_(i, TaczCompat.markAsRegisteredWeapon(stack.m_41777_()));
            }
        }
        // An armor slot missing from the loadout map falls back to an empty stack, so that slot
        // ends up empty.
        player.m_8061_(EquipmentSlot.HEAD, loadout.armor.getOrDefault(CoreLoadout.ArmorSlot.HEAD, ItemStack.f_41583_).m_41777_());
        player.m_8061_(EquipmentSlot.CHEST, loadout.armor.getOrDefault(CoreLoadout.ArmorSlot.CHEST, ItemStack.f_41583_).m_41777_());
        player.m_8061_(EquipmentSlot.LEGS, loadout.armor.getOrDefault(CoreLoadout.ArmorSlot.LEGS, ItemStack.f_41583_).m_41777_());
        player.m_8061_(EquipmentSlot.FEET, loadout.armor.getOrDefault(CoreLoadout.ArmorSlot.FEET, ItemStack.f_41583_).m_41777_());
        // An empty loadout offhand leaves the current offhand stack untouched instead of setting
        // it.
        if (!loadout.offhand.m_41619_()) {
            player.m_8061_(EquipmentSlot.OFFHAND, loadout.offhand.m_41777_());
        }
    }

    /** Tries the inventory first, then drops the stack on the ground if that's full. */
    private static void returnItemToPlayer(ServerPlayer player, ItemStack stack) {
        // If the add fails, the stack is dropped at the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** Resets the per-round state (fresh timer, alive set rebuilt, bomb carrier re-assigned) and
     * teleports/equips everyone - called for the first round and for each following one. */
    private static void startRound(CoreMatch match, CoreMap map) {
        // With no server, nothing happens; the round counter is not even advanced.
        if (server == null) {
            return;
        }
        // The round number goes up on every call. startMatch sets it to 0, so the first round is
        // 1.
        match.currentRound++;
        match.roundPhase = CoreMatch.RoundPhase.ACTIVE;
        match.roundTicksRemaining = map.timerSeconds * 20;
        // Clears any planted bomb, marker and plant or defuse progress from the previous round
        // before the new round starts.
        match.resetBombState();
        // The alive set is rebuilt from every team member. The add comes before the online lookup,
        // so offline members are also counted as alive.
        match.aliveThisRound.clear();

        boolean classicCs = CoreGamemodes.isClassicCs(map.gamemode);
        CoreLoadout ctLoadout = classicCs && map.ctLoadout != null ? map.getLoadout(map.ctLoadout) : null;
        CoreLoadout tLoadout = classicCs && map.tLoadout != null ? map.getLoadout(map.tLoadout) : null;
        // Per-side default pistols.
        ClassicCsDefaultsSavedData ccsDefaults = classicCs ? ClassicCsDefaultsSavedData.get(server.m_129783_()) : null;
        if (classicCs) {
            match.buyWindowOpen = true;
            // The buy window opens at the start of every round and is counted down by
            // tickSearchAndDestroy. For example, buyTimeSeconds 20 gives 400 ticks.
            match.buyTicksRemaining = map.buyTimeSeconds * 20;
        }

        // A random attacking-team player gets the bomb at the start of each round.
        List<UUID> attackers = new ArrayList<>(match.teamPlayers.getOrDefault(match.attackingTeam, Collections.emptySet()));

        // Every player on every team, attackers and defenders alike, is reset, teleported and
        // re-equipped here.
        for (Map.Entry<String, Set<UUID>> entry : match.teamPlayers.entrySet()) {
            for (UUID playerId : entry.getValue()) {
                match.aliveThisRound.add(playerId);
                if (classicCs) {
                    // Money is reset to the starting amount every round.
                    match.money.put(playerId, map.startMoney);
                }
                ServerPlayer player = server.m_6846_().m_11259_(playerId);
                if (player == null) {
                    continue;
                }
                // Players who died last round and were put into spectator are returned to survival
                // for this round.
                if (player.f_8941_.m_9290_() == GameType.SPECTATOR) {
                    player.m_143403_(GameType.SURVIVAL);
                }
                teleportToTeamSpawn(player, map, entry.getKey());
                if (classicCs) {
                    // The attacking team gets the T kit and the defending team gets the CT kit.
                    // After the halfway swap in endRound, each team's kit changes with its side.
                    boolean isAttacking = entry.getKey().equals(match.attackingTeam);
                    CoreLoadout kit = isAttacking ? tLoadout : ctLoadout;
                    if (kit != null) {
                        applyLoadout(player, kit);
                    } else {
                        // If a kit no longer resolves, the inventory is just cleared. The default
                        // pistol and knife can still be added below.
                        player.m_150109_().m_6211_();
                    }
                    // Put the side's default pistol into hotbar slot 1, moving whatever was there.
                    ItemStack pistol = isAttacking ? ccsDefaults.getTPistol() : ccsDefaults.getCtPistol();
                    if (!pistol.m_41619_()) {
                        // The displaced item is copied back into the inventory before slot 1 is
                        // overwritten, so it lands in another free slot or is dropped. For
                        // example, a kit with a grenade in slot 1 ends with the pistol in slot 1
                        // and the grenade elsewhere.
                        ItemStack displaced = player.m_150109_().m_8020_(1);
                        if (!displaced.m_41619_()) {
                            returnItemToPlayer(player, displaced.m_41777_());
                        }
                        player.m_150109_().m_6836_(1, TaczCompat.markAsRegisteredWeapon(pistol.m_41777_()));
                    }

                    // Put the player's Classic CS knife into the offhand, moving whatever was there.
                    player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
                        // The knife comes from slot 0 of the player's own Classic CS knife
                        // handler. An empty handler leaves the offhand as the kit set it.
                        ItemStack knife = storage.getClassicCsLoadout().getHandler(ClassicCsLoadout.Slot.KNIFE).getStackInSlot(0);
                        if (!knife.m_41619_()) {
                            ItemStack displacedOffhand = player.m_6844_(EquipmentSlot.OFFHAND);
                            if (!displacedOffhand.m_41619_()) {
                                returnItemToPlayer(player, displacedOffhand.m_41777_());
                            }
                            player.m_8061_(EquipmentSlot.OFFHAND, knife.m_41777_());
                        }
                    });

                } else {
                    // Plain Search and Destroy hands out no kit; the inventory is cleared and the
                    // bomb below is the only item given.
                    player.m_150109_().m_6211_();
                }
            }
        }

        // One random attacker gets the bomb each round. An offline carrier means nobody gets it,
        // and a full inventory means the add fails quietly.
        if (!attackers.isEmpty()) {
            UUID carrierId = attackers.get(ThreadLocalRandom.current().nextInt(attackers.size()));
            ServerPlayer carrier = server.m_6846_().m_11259_(carrierId);
            if (carrier != null) {
                carrier.m_150109_().m_36054_(new ItemStack(ModItems.BOMB.get()));
            }
        }

        // Sent after every player has been moved and equipped, naming the current sides.
        broadcastToMatch(match, Component.m_237113_("Round " + match.currentRound
                + " - " + match.attackingTeam + " attacking, " + match.defendingTeam + " defending."));
    }

    /**
     * Gives the player TACZ ammo for the guns in the preset's Primary/Secondary/Launcher slots,
     * using the map's ammoCount* settings.
     */
    public static void giveWeaponAmmo(ServerPlayer player, LoadoutPreset preset) {
        // Does nothing unless the player is in a match whose map still exists. The map's ammo
        // counts decide how much each slot gets.
        if (server == null) {
            return;
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null) {
            return;
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null) {
            return;
        }

        WeaponRegistry registry = WeaponRegistry.get(server.m_129783_());
        ItemStack primaryStack = preset.getHandler(LoadoutPreset.Slot.PRIMARY).getStackInSlot(0);
        ItemStack secondaryStack = preset.getHandler(LoadoutPreset.Slot.SECONDARY).getStackInSlot(0);
        ItemStack launcherStack = preset.getHandler(LoadoutPreset.Slot.LAUNCHER).getStackInSlot(0);
        // Tells the player why nothing happened when all three weapon slots are empty, instead of
        // returning quietly.
        if (primaryStack.m_41619_() && secondaryStack.m_41619_() && launcherStack.m_41619_()) {
            player.m_213846_(Component.m_237113_("[ammo] No weapon in Primary/Secondary/Launcher on the selected preset - nothing to give ammo for."));
            return;
        }
        // Each slot has its own count. A count of zero or less makes giveAmmoForSlot skip that
        // slot quietly.
        giveAmmoForSlot(player, primaryStack, map.ammoCountPrimary, registry);
        giveAmmoForSlot(player, secondaryStack, map.ammoCountSecondary, registry);
        giveAmmoForSlot(player, launcherStack, map.ammoCountExplosive, registry);
    }

    /** Does nothing for an empty slot or a non-positive count; otherwise gives ammo and tells the
     *  player when the stack isn't a gun or no ammo item could be resolved. */
    private static void giveAmmoForSlot(ServerPlayer player, ItemStack gunStack, int count, WeaponRegistry registry) {
        if (gunStack.m_41619_() || count <= 0) {
            return;
        }
        if (!TaczCompat.isGun(gunStack)) {
            player.m_213846_(Component.m_237113_("[ammo] " + gunStack.m_41786_().getString()
                    + " isn't recognized as a TACZ gun - no ammo given."));
            return;
        }
        // The registry entry provides a fallback ammo item and NBT for guns whose ammo TACZ cannot
        // resolve by itself. An unregistered gun passes nulls.
        WeaponRegistry.Weapon weapon = registry.findWeaponForStack(gunStack);
        String fallbackAmmoItemId = weapon != null ? weapon.ammoItemId : null;
        CompoundTag fallbackAmmoNbt = weapon != null ? weapon.ammoNbt : null;
        boolean given = TaczCompat.giveAmmoFor(player, gunStack, count, fallbackAmmoItemId, fallbackAmmoNbt);
        // Tells the player how to set an ammo item for a gun whose ammo could not be resolved.
        if (!given) {
            player.m_213846_(Component.m_237113_("[ammo] Couldn't resolve an ammo item for "
                    + gunStack.m_41786_().getString()
                    + " - its gunpack's ammo type isn't recognized by TACZ auto-detection. Register "
                    + "this gun with /core weapon (add/editor) then set its ammo item explicitly with "
                    + "/core weapon setammo <id> <ammoItemId> to fix this."));
        }
    }

    /**
     * Infinite ammo: keeps ammo topped up for every gun when the map has infinite ammo enabled, or
     * for guns whose registry entry forces it. Called once per second from the server tick.
     */
    private static void topUpAmmo(CoreMatch match, boolean mapInfiniteAmmo) {
        // Only online match players are checked. Each gun in the inventory list is handled
        // separately, so a player carrying two guns can have two ammo types topped up.
        if (server == null) {
            return;
        }
        WeaponRegistry registry = WeaponRegistry.get(server.m_129783_());
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41619_() || !TaczCompat.isGun(stack)) {
                    continue;
                }
                WeaponRegistry.Weapon weapon = registry.findWeaponForStack(stack);
                // Granted when the map turns infinite ammo on, or when the gun's registry entry
                // forces it even though the map does not.
                boolean grant = mapInfiniteAmmo || (weapon != null && weapon.forceInfiniteAmmo);
                if (!grant) {
                    continue;
                }
                ensureInfiniteAmmoForGun(player, stack, weapon);
            }
        }
    }

    /**
     * Fills every stack of the gun's ammo the player already carries to its max size, or gives one
     * fresh full stack if they carry none. No-op if no ammo item can be resolved for the gun.
     */
    private static void ensureInfiniteAmmoForGun(ServerPlayer player, ItemStack gunStack, @Nullable WeaponRegistry.Weapon weapon) {
        // The gun's own ammo id is tried first. The registry's item id and NBT are used only when
        // that gives an empty stack.
        ItemStack template = TaczCompat.createAmmoStack(TaczCompat.getGunAmmoId(gunStack), 1);
        if (template.m_41619_() && weapon != null) {
            template = TaczCompat.createStackById(weapon.ammoItemId, 1, weapon.ammoNbt);
        }
        if (template.m_41619_()) {
            return;
        }

        boolean foundAny = false;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // Only stacks that match the one-item template by ItemStack.m_150942_ count as this
            // gun's ammo.
            if (stack.m_41619_() || !ItemStack.m_150942_(stack, template)) {
                continue;
            }
            foundAny = true;
            // Raises each matching stack to its maximum. For example, 12 rounds in a stack that
            // holds 64 become 64.
            if (stack.m_41613_() < stack.m_41741_()) {
                stack.m_41764_(stack.m_41741_());
            }
        }

        // With no matching stack at all, one full stack is handed over through TaczCompat.
        if (!foundAny) {
            ItemStack fresh = template.m_41777_();
            fresh.m_41764_(fresh.m_41741_());
            TaczCompat.giveAmmoStack(player, fresh);
        }
    }

    /**
     * Picks a random spawn from the team's list. An empty list or a missing server leaves the
     * player where they are.
     */
    private static void teleportToTeamSpawn(ServerPlayer player, CoreMap map, String team) {
        if (server == null) {
            return;
        }
        List<TdmLocation> spawns = map.spawnsFor(team);
        if (spawns.isEmpty()) {
            return;
        }
        TdmLocation spawn = spawns.get(ThreadLocalRandom.current().nextInt(spawns.size()));
        spawn.teleport(server, player);
    }

    // ----- Score/timer/hardpoint/escort tick (server-side) -----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || server == null) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        CoreMapsSavedData data = CoreMapsSavedData.get(overworld);

        // Game time divisible by 100 fires every 5 seconds at 20 ticks per second.
        if (overworld.m_46467_() % 100 == 0) {
            sweepConfiscateWeapons();
        }

        boolean anyRunning = false;

        // An explicit iterator is used so a match whose map was deleted can be removed during the
        // loop. endMatch does not change MATCHES itself, so removing through the iterator is the
        // only change made to the table here.
        Iterator<CoreMatch> it = MATCHES.values().iterator();
        while (it.hasNext()) {
            CoreMatch match = it.next();
            if (match.state != CoreMatch.State.RUNNING) {
                continue;
            }
            CoreMap map = data.getMap(match.mapName);
            if (map == null) {
                // Map was deleted while a match was active - return its players, then drop the match.
                endMatch(match, data, "The map for this match was removed - match ended.");
                it.remove();
                continue;
            }

            anyRunning = true;

            // Top up ammo once per second regardless of gamemode.
            if (overworld.m_46467_() % 20 == 0) {
                topUpAmmo(match, map.infiniteAmmoEnabled);
            }

            // Round-based modes run their own round timer inside tickSearchAndDestroy, so the
            // kill-limit and match-timer logic below is skipped for them.
            if (CoreGamemodes.isRoundBased(map.gamemode)) {
                tickSearchAndDestroy(match, map, overworld);
                continue;
            }
            if (CoreGamemodes.isInfected(map.gamemode)) {
                tickInfected(match, map, overworld);
                continue;
            }
            // The PvE engine ticks before the timer goes down, and completion is checked before
            // timeout. Finishing on the very last tick therefore still counts as a victory.
            if (CoreGamemodes.isPve(map.gamemode)) {
                CorePveEngine.tick(match, map, overworld);
                match.ticksRemaining--;
                if (CorePveEngine.isFullyComplete(match, map)) {
                    endMatch(match, data, "Victory! Every objective on " + match.mapName + " is complete.");
                } else if (match.ticksRemaining <= 0) {
                    endMatch(match, data, "Defeat - time ran out on " + match.mapName + ".");
                } else {
                    if (overworld.m_46467_() % 20 == 0) {
                        updatePveHud(match, map);
                    }
                }
                continue;
            }
            // Escort follows the same order: the payload moves, then reaching the end is checked
            // before the timer running out.
            if (CoreGamemodes.isEscort(map.gamemode)) {
                tickPayload(match, map, overworld);
                match.ticksRemaining--;
                if (payloadReachedEnd(match, map)) {
                    endMatch(match, data, "\"" + match.attackingTeam + "\" pushed the payload all the way - victory!");
                } else if (match.ticksRemaining <= 0) {
                    endMatch(match, data, "\"" + match.defendingTeam + "\" held them off - time ran out!");
                } else {
                    if (overworld.m_46467_() % 20 == 0) {
                        updatePayloadHud(match, map);
                    }
                }
                continue;
            }
            // Domination and hardpoint score through addKill, so killLimit works as their score
            // limit. For example, a team holding 3 domination points gains 3 a second.
            if (CoreGamemodes.isDomination(map.gamemode)) {
                tickDomination(match, map, overworld);
            } else if (CoreGamemodes.isHardpoint(map.gamemode)) {
                tickHardpoint(match, map, overworld);
            }

            match.ticksRemaining--;
            boolean timeUp = match.ticksRemaining <= 0;
            boolean limitHit;
            // When killLimit is zero or less, any team or player reaches it at once, and the match
            // ends on its first tick.
            if (CoreGamemodes.isFfa(map.gamemode)) {
                // killLimit is a per-player cap here, not a team-wide one.
                limitHit = false;
                for (UUID playerId : allPlayers(match)) {
                    if (match.killsOf(playerId) >= map.killLimit) {
                        limitHit = true;
                        break;
                    }
                }
            } else {
                limitHit = false;
                for (String teamName : map.teamNames()) {
                    if (match.killsOf(teamName) >= map.killLimit) {
                        limitHit = true;
                        break;
                    }
                }
            }

            // The match ends when time runs out or a limit is reached. Otherwise the HUD is
            // refreshed once a second.
            if (timeUp || limitHit) {
                String announcement = describeWinner(match, map);
                endMatch(match, data, announcement);
            } else if (overworld.m_46467_() % 20 == 0) {
                updateMatchHud(match, map);
            }
        }
    }

    /**
     * PvE sends the engine's own HUD lines, an empty team list and the timer. The title is fixed
     * as "PvE".
     */
    private static void updatePveHud(CoreMatch match, CoreMap map) {
        if (server == null) {
            return;
        }
        // Whole seconds, never negative. For example, 2500 ticks give 125 seconds, shown as
        // "2:05".
        int secondsLeftForPanel = Math.max(0, match.ticksRemaining / 20);
        S2CSyncMatchHudPacket hudPacket = new S2CSyncMatchHudPacket(
                "PvE", false, 0, true, secondsLeftForPanel,
                List.of(), CorePveEngine.hudLines(match, map));

        Component header = Component.m_237113_(match.mapName);
        Component footer = Component.m_237113_("Time: " + (secondsLeftForPanel / 60) + ":"
                + String.format("%02d", secondsLeftForPanel % 60));

        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), hudPacket);
        }
    }

    /**
     * Pushes the match's kills-per-team (or per player in FFA) and timer to every player in it -
     * both the client-side match HUD panel and the vanilla tab list header/footer.
     */
    private static void updateMatchHud(CoreMatch match, CoreMap map) {
        // One HUD packet is built and sent to every online player in the match, along with the
        // same tab-list header and footer.
        if (server == null) {
            return;
        }
        boolean ffa = CoreGamemodes.isFfa(map.gamemode);
        boolean domination = CoreGamemodes.isDomination(map.gamemode);
        boolean hardpoint = CoreGamemodes.isHardpoint(map.gamemode);
        // The first matching mode gives the title. Any mode not listed, including plain team
        // deathmatch, falls back to "Core TDM".
        String title = ffa ? "Free For All"
                : CoreGamemodes.isKillConfirmed(map.gamemode) ? "Kill Confirmed"
                : domination ? "Domination"
                : hardpoint ? "Hardpoint" : "Core TDM";
        int secondsLeftForPanel = Math.max(0, match.ticksRemaining / 20);
        List<ClientMatchHudState.TeamLine> teamLines = new ArrayList<>();
        // FFA shows a white row for each online player with their own kill count. Offline players
        // get no row.
        if (ffa) {
            // One row per player instead of per team.
            for (UUID playerId : allPlayers(match)) {
                ServerPlayer p = server.m_6846_().m_11259_(playerId);
                if (p != null) {
                    teamLines.add(new ClientMatchHudState.TeamLine(p.m_36316_().getName(), 0xFFFFFF, match.killsOf(playerId)));
                }
            }
        } else {
            for (String teamName : map.teamNames()) {
                ChatFormatting color = TEAM_COLORS[map.teamNames().indexOf(teamName) % TEAM_COLORS.length];
                // The ChatFormatting color value can be null; those rows use white instead.
                Integer rgb = color.m_126665_();
                teamLines.add(new ClientMatchHudState.TeamLine(teamName, rgb != null ? rgb : 0xFFFFFF, match.killsOf(teamName)));
            }
        }
        List<String> extraLines = new ArrayList<>();
        // Domination lists every point by index with its owner, or "neutral" when no team owns it
        // yet.
        if (domination) {
            for (int i = 0; i < map.objectivePoints.size(); i++) {
                String owner = match.domPointOwner.get(i);
                extraLines.add(CoreCommands.objectiveLabel(i) + ": " + (owner != null ? owner : "neutral"));
            }
        } else if (hardpoint) {
            extraLines.add("Hot: " + CoreCommands.objectiveLabel(match.hardpointActiveIndex)
                    + (match.hardpointControllingTeam != null ? " (" + match.hardpointControllingTeam + ")" : " (contested)"));
        }

        S2CSyncMatchHudPacket hudPacket = new S2CSyncMatchHudPacket(
                title, true, map.killLimit, true, secondsLeftForPanel, teamLines, extraLines);

        // The footer lists every team name with its color and kill count, separated by two spaces,
        // followed by the limit and an m:ss timer.
        StringBuilder teamLine = new StringBuilder();
        for (String teamName : map.teamNames()) {
            if (teamLine.length() > 0) {
                teamLine.append("  ");
            }
            ChatFormatting color = TEAM_COLORS[map.teamNames().indexOf(teamName) % TEAM_COLORS.length];
            teamLine.append(color).append(teamName).append(ChatFormatting.RESET).append(": ").append(match.killsOf(teamName));
        }
        int secondsLeft = Math.max(0, match.ticksRemaining / 20);
        Component footer = Component.m_237113_(teamLine
                + "   |   Kill Limit: " + map.killLimit
                + "   Time: " + (secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
        Component header = Component.m_237113_(match.mapName);
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), hudPacket);
        }
    }

    /** Same panel/footer approach as updateMatchHud, but showing rounds won instead of kills. */
    private static void updateSndHud(CoreMatch match, CoreMap map) {
        // Unlike the other HUDs, this one builds a packet for each player, because Classic CS adds
        // that player's own money line.
        if (server == null) {
            return;
        }
        boolean classicCs = CoreGamemodes.isClassicCs(map.gamemode);
        List<ClientMatchHudState.TeamLine> teamLines = new ArrayList<>();
        for (String teamName : map.teamNames()) {
            ChatFormatting color = TEAM_COLORS[map.teamNames().indexOf(teamName) % TEAM_COLORS.length];
            Integer rgb = color.m_126665_();
            // Classic CS labels the sides T/CT, plain S&D labels them Attack/Defense.
            String roleLabel = classicCs
                    ? (teamName.equals(match.attackingTeam) ? " (T)" : teamName.equals(match.defendingTeam) ? " (CT)" : "")
                    : (teamName.equals(match.attackingTeam) ? " (Attack)" : teamName.equals(match.defendingTeam) ? " (Defense)" : "");
            teamLines.add(new ClientMatchHudState.TeamLine(teamName + roleLabel, rgb != null ? rgb : 0xFFFFFF, match.roundsWonBy(teamName)));
        }
        List<String> commonExtraLines = new ArrayList<>();
        commonExtraLines.add("Round " + match.currentRound + " / " + map.maxRounds);
        // A planted bomb's fuse countdown takes the place of the buy-time line while both would
        // apply.
        if (match.bombPlanted) {
            int secondsLeft = Math.max(0, match.bombFuseTicksRemaining / 20);
            commonExtraLines.add("Bomb planted! " + (secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
        } else if (classicCs && match.buyWindowOpen) {
            int secondsLeft = Math.max(0, match.buyTicksRemaining / 20);
            commonExtraLines.add("Buy time: " + secondsLeft + "s");
        }

        String title = classicCs ? "Classic CS" : "Search and Destroy";
        Component header = Component.m_237113_(match.mapName + " - Round " + match.currentRound + "/" + map.maxRounds);
        Component footer = Component.m_237113_(match.attackingTeam + " (T) " + match.roundsWonBy(match.attackingTeam)
                + "  -  " + match.roundsWonBy(match.defendingTeam) + " " + match.defendingTeam + " (CT)");

        // Every player gets their own packet - Classic CS shows each player's own money.
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
            // The shared list is used as is outside Classic CS. In Classic CS it is copied first,
            // so one player's money line never appears in another player's packet.
            List<String> extraLines = commonExtraLines;
            if (classicCs) {
                extraLines = new ArrayList<>(commonExtraLines);
                extraLines.add("Money: $" + match.moneyOf(playerId));
            }
            S2CSyncMatchHudPacket hudPacket = new S2CSyncMatchHudPacket(
                    title, false, 0, false, 0, teamLines, extraLines);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), hudPacket);
        }
    }

    /**
     * Ends the match once no survivors are left (infected win) or the timer runs out (survivors win).
     */
    private static void tickInfected(CoreMatch match, CoreMap map, ServerLevel overworld) {
        // Returns until startInfectedMatch has set both team names.
        if (match.survivorTeam == null || match.infectedTeam == null) {
            return;
        }

        // Counts everyone on the survivor team. This is checked before the timer goes down, so the
        // last survivor being converted ends the match even with time left.
        int survivorsAlive = match.teamPlayers.getOrDefault(match.survivorTeam, Collections.emptySet()).size();
        if (survivorsAlive == 0) {
            endMatch(match, CoreMapsSavedData.get(overworld), "The infected have converted everyone - Infected win!");
            return;
        }

        // For example, timerSeconds 300 starts at 6000 ticks, and survivors win on the tick it
        // reaches 0.
        match.ticksRemaining--;
        if (match.ticksRemaining <= 0) {
            endMatch(match, CoreMapsSavedData.get(overworld), survivorsAlive + " survivor(s) made it - Survivors win!");
            return;
        }

        if (overworld.m_46467_() % 20 == 0) {
            updateInfectedHud(match, map, survivorsAlive);
        }
    }

    /**
     * The survivor count is passed in from tickInfected so that the HUD shows the number the win
     * check just used.
     */
    private static void updateInfectedHud(CoreMatch match, CoreMap map, int survivorsAlive) {
        if (server == null) {
            return;
        }
        // Rows use fixed green and red colors for the two sides, whatever the map's team colors
        // are.
        int infectedCount = match.teamPlayers.getOrDefault(match.infectedTeam, Collections.emptySet()).size();
        List<ClientMatchHudState.TeamLine> teamLines = new ArrayList<>();
        teamLines.add(new ClientMatchHudState.TeamLine("Survivors", 0x55FF55, survivorsAlive));
        teamLines.add(new ClientMatchHudState.TeamLine("Infected", 0xFF5555, infectedCount));
        int secondsLeft = Math.max(0, match.ticksRemaining / 20);
        S2CSyncMatchHudPacket hudPacket = new S2CSyncMatchHudPacket(
                "Infected", false, 0, true, secondsLeft, teamLines, List.of());

        Component header = Component.m_237113_(match.mapName + " - Infected");
        Component footer = Component.m_237113_("Survivors: " + survivorsAlive + "   Infected: " + infectedCount
                + "   Time: " + (secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                continue;
            }
            player.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), hudPacket);
        }
    }

    /**
     * Between rounds the phase is NONE, and nothing counts down until startRound makes it ACTIVE
     * again.
     */
    private static void tickSearchAndDestroy(CoreMatch match, CoreMap map, ServerLevel overworld) {
        if (server == null || match.roundPhase == CoreMatch.RoundPhase.NONE) {
            return;
        }

        // The buy window counts down whether or not the bomb is planted, and closes with a
        // broadcast.
        if (match.buyWindowOpen) {
            match.buyTicksRemaining--;
            if (match.buyTicksRemaining <= 0) {
                match.buyWindowOpen = false;
                broadcastToMatch(match, Component.m_237113_("The buy window has closed."));
            }
        }

        // Detonation ends the round, so returning right away skips the plant, defuse and
        // elimination checks for this tick.
        if (match.bombPlanted) {
            match.bombFuseTicksRemaining--;
            if (match.bombFuseTicksRemaining <= 0) {
                detonateBomb(match, map, overworld);
                return;
            }
        }

        // Planting is advanced before defusing. A completed plant switches the round into its bomb
        // phase, and tickDefusing can then run in the same tick.
        tickPlanting(match, map);
        tickDefusing(match, map);
        // A completed defuse ends the round - re-check state before continuing.
        if (match.roundPhase == CoreMatch.RoundPhase.NONE) {
            return;
        }

        // Elimination and the round clock apply only while no bomb is planted. Once the bomb is
        // planted, the round ends only by detonation or defuse, even if every defender is dead.
        if (!match.bombPlanted) {
            int attackersAlive = countAlive(match, match.attackingTeam);
            int defendersAlive = countAlive(match, match.defendingTeam);
            // With no defenders alive and 2 attackers alive, the attackers win. With both sides at
            // 0, the first check fails and the defenders win through the second.
            if (defendersAlive == 0 && attackersAlive > 0) {
                endRound(match, map, match.attackingTeam, "eliminated the defenders");
                return;
            }
            if (attackersAlive == 0) {
                endRound(match, map, match.defendingTeam, "eliminated the attackers");
                return;
            }
            // Running out the round clock before a plant gives the round to the defenders.
            match.roundTicksRemaining--;
            if (match.roundTicksRemaining <= 0) {
                endRound(match, map, match.defendingTeam, "ran out the clock");
                return;
            }
        }

        if (overworld.m_46467_() % 20 == 0) {
            updateSndHud(match, map);
        }
    }

    // ----- Domination helpers -----

    /** Which teams currently have at least one player within the objective radius of a location.
     *  Shared by domination, hardpoint and escort. */
    private static Set<String> teamsPresentAt(CoreMatch match, CoreMap map, TdmLocation loc) {
        // A LinkedHashSet keeps the teams in the map's order. Each team is added once, at its
        // first member found in range, and its loop breaks there.
        Set<String> present = new LinkedHashSet<>();
        if (server == null) {
            return present;
        }
        for (String teamName : map.teamNames()) {
            for (UUID playerId : match.teamPlayers.getOrDefault(teamName, Collections.emptySet())) {
                ServerPlayer p = server.m_6846_().m_11259_(playerId);
                if (p != null && withinRadius(p, loc, OBJECTIVE_RADIUS)) {
                    present.add(teamName);
                    break;
                }
            }
        }
        return present;
    }

    /**
     * Every tick, capture progress is updated for each point. Once a second, each point adds one
     * to its owner's score. Progress and ownership are stored per objective index in the match.
     */
    private static void tickDomination(CoreMatch match, CoreMap map, ServerLevel overworld) {
        boolean scoreTick = overworld.m_46467_() % 20 == 0;
        for (int i = 0; i < map.objectivePoints.size(); i++) {
            TdmLocation point = map.objectivePoints.get(i);
            Set<String> present = teamsPresentAt(match, map, point);
            // The owner is read before this tick's capture. A point captured on a scoring tick
            // starts scoring for its new team from the next second.
            String owner = match.domPointOwner.get(i);

            if (present.size() == 1) {
                String team = present.iterator().next();
                // When only the owner is present, nothing changes. Any progress another team made
                // on the point is neither advanced nor reset.
                if (!team.equals(owner)) {
                    // When a different lone team takes over the capture, it starts again from 0.
                    if (!team.equals(match.domCapturingTeam.get(i))) {
                        match.domCapturingTeam.put(i, team);
                        match.domCaptureTicks.put(i, 0);
                    }
                    // For example, captureSeconds 5 means 100 ticks of uncontested presence before
                    // the point changes hands.
                    int ticks = match.domCaptureTicks.merge(i, 1, Integer::sum);
                    if (ticks >= map.captureSeconds * 20) {
                        match.domPointOwner.put(i, team);
                        match.domCapturingTeam.remove(i);
                        match.domCaptureTicks.remove(i);
                        broadcastToMatch(match, Component.m_237113_("\"" + team + "\" captured point "
                                + CoreCommands.objectiveLabel(i) + "!"));
                    }
                }
            } else {
                // Contested or empty - capture progress is reset.
                match.domCapturingTeam.remove(i);
                match.domCaptureTicks.remove(i);
            }

            // Each owned point adds one to its team's kill count, and that count is what the
            // killLimit check reads.
            if (scoreTick && owner != null) {
                match.addKill(owner);
            }
        }
    }

    // ----- Hardpoint helpers -----

    private static void tickHardpoint(CoreMatch match, CoreMap map, ServerLevel overworld) {
        // Does nothing when the map has no objective points.
        if (map.objectivePoints.isEmpty()) {
            return;
        }
        match.hardpointRotationTicksRemaining--;
        // When the timer expires, the hardpoint rotates to a random point other than the current
        // one. For example, with 4 points and the active index at 2, r is 0 to 2 and (2 + 1 + r) %
        // 4 gives 3, 0 or 1, never 2. With one point, it stays at 0.
        if (match.hardpointRotationTicksRemaining <= 0) {
            // Random point other than the current one.
            int next = map.objectivePoints.size() == 1
                    ? 0
                    : (match.hardpointActiveIndex + 1 + ThreadLocalRandom.current()
                    .nextInt(map.objectivePoints.size() - 1)) % map.objectivePoints.size();
            match.hardpointActiveIndex = next;
            match.hardpointRotationTicksRemaining = map.hardpointRotationSeconds * 20;
            match.hardpointControllingTeam = null;
            broadcastToMatch(match, Component.m_237113_("Hardpoint moved to \""
                    + CoreCommands.objectiveLabel(next) + "\"!"));
        }

        TdmLocation active = map.objectivePoints.get(match.hardpointActiveIndex);
        Set<String> present = teamsPresentAt(match, map, active);
        // Only a single unchallenged team scores while on the point.
        match.hardpointControllingTeam = present.size() == 1 ? present.iterator().next() : null;
        // Once a second, a lone team on the active point gets one point.
        if (overworld.m_46467_() % 20 == 0 && match.hardpointControllingTeam != null) {
            match.addKill(match.hardpointControllingTeam);
        }
    }

    // ----- Escort helpers -----

    /** Length, in blocks, of the straight segment between consecutive waypoints. */
    private static double payloadSegmentLength(CoreMap map, int segmentIndex) {
        // The 0.001 floor keeps tickPayload from dividing by zero when two consecutive waypoints
        // are at the same position.
        TdmLocation a = map.payloadWaypoints.get(segmentIndex);
        TdmLocation b = map.payloadWaypoints.get(segmentIndex + 1);
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double dz = b.z - a.z;
        return Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /** The payload's current position, interpolated along its current segment. */
    static TdmLocation payloadPosition(CoreMatch match, CoreMap map) {
        // The segment index is capped at the last segment and the progress is clamped to between 0
        // and 1. The position therefore stays on the path even after the end.
        var waypoints = map.payloadWaypoints;
        int segment = Math.min(match.payloadSegmentIndex, waypoints.size() - 2);
        TdmLocation a = waypoints.get(segment);
        TdmLocation b = waypoints.get(segment + 1);
        // For example, progress 0.25 between points at x = 0 and x = 8 puts the payload at x = 2.
        // The result takes the first waypoint's dimension and has zero rotation.
        double t = Math.max(0, Math.min(1, match.payloadSegmentProgress));
        return new TdmLocation(a.dimension,
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t, 0, 0);
    }

    /** True once the payload has reached the end of the last segment. */
    private static boolean payloadReachedEnd(CoreMatch match, CoreMap map) {
        // The end is reached when the payload is on the last segment, index size - 2, with
        // progress at 1 or more.
        return map.payloadWaypoints.size() >= 2
                && match.payloadSegmentIndex >= map.payloadWaypoints.size() - 2
                && match.payloadSegmentProgress >= 1;
    }

    /** Whole-number percent along the full multi-segment path. */
    private static int payloadPercent(CoreMatch match, CoreMap map) {
        // For example, 3 waypoints make 2 segments. Index 1 with progress 0.5 means 1.5 of 2
        // segments travelled, which is 75%.
        int segments = map.payloadWaypoints.size() - 1;
        if (segments <= 0) {
            return 0;
        }
        double traveled = match.payloadSegmentIndex + Math.min(1, match.payloadSegmentProgress);
        return (int) Math.round(100.0 * Math.min(1, traveled / segments));
    }

    /**
     * Moves the payload along its path while only the attackers are near it. Contested (2+ teams
     * present) or empty = the payload holds.
     */
    private static void tickPayload(CoreMatch match, CoreMap map, ServerLevel overworld) {
        // The payload stays put with fewer than two waypoints, or once it has arrived.
        if (map.payloadWaypoints.size() < 2 || payloadReachedEnd(match, map)) {
            return;
        }

        TdmLocation current = payloadPosition(match, map);
        Set<String> present = teamsPresentAt(match, map, current);
        // The controlling team is set for the HUD whenever exactly one team is near, including the
        // defenders, who then stop it moving.
        match.payloadControllingTeam = present.size() == 1 ? present.iterator().next() : null;

        boolean attackersPushing = present.size() == 1 && present.contains(match.attackingTeam);
        if (!attackersPushing) {
            return;
        }

        int lastSegment = map.payloadWaypoints.size() - 2;
        // payloadSpeed is in blocks per second, so each tick moves one twentieth of it. For
        // example, 2.0 gives 0.1 blocks per tick.
        double remaining = map.payloadSpeed / 20.0;
        // Movement carries over waypoints. For example, 0.1 blocks to move with 0.04 left on a
        // segment moves to the next segment and uses the remaining 0.06 there.
        while (remaining > 0) {
            double segmentLength = payloadSegmentLength(map, match.payloadSegmentIndex);
            double lengthLeftOnSegment = segmentLength * (1.0 - match.payloadSegmentProgress);
            if (remaining < lengthLeftOnSegment) {
                match.payloadSegmentProgress += remaining / segmentLength;
                remaining = 0;
            } else {
                remaining -= lengthLeftOnSegment;
                if (match.payloadSegmentIndex >= lastSegment) {
                    // Reached the final waypoint - don't overshoot it.
                    match.payloadSegmentProgress = 1;
                    break;
                }
                match.payloadSegmentIndex++;
                match.payloadSegmentProgress = 0;
            }
        }
    }

    /**
     * Shows no team rows, only the two sides and the percent. The controlling team is named after
     * the percent when one team is near.
     */
    private static void updatePayloadHud(CoreMatch match, CoreMap map) {
        if (server == null) {
            return;
        }
        int percent = payloadPercent(match, map);
        int secondsLeft = Math.max(0, match.ticksRemaining / 20);

        List<String> extraLines = new ArrayList<>();
        extraLines.add("Attacking: " + match.attackingTeam + "   Defending: " + match.defendingTeam);
        extraLines.add("Payload: " + percent + "%"
                + (match.payloadControllingTeam != null ? " (" + match.payloadControllingTeam + " pushing)" : ""));

        S2CSyncMatchHudPacket hudPacket = new S2CSyncMatchHudPacket(
                "Escort", false, 0, true, secondsLeft, List.of(), extraLines);
        Component header = Component.m_237113_(match.mapName + " - Escort");
        Component footer = Component.m_237113_("Payload: " + percent + "%"
                + "   Time: " + (secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer p = server.m_6846_().m_11259_(playerId);
            if (p == null) continue;
            p.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), hudPacket);
        }
    }

    /**
     * Counts the team members still in aliveThisRound. Offline members count too, since the alive
     * set is filled from team membership.
     */
    private static int countAlive(CoreMatch match, String teamName) {
        int count = 0;
        for (UUID playerId : match.teamPlayers.getOrDefault(teamName, Collections.emptySet())) {
            if (match.aliveThisRound.contains(playerId)) {
                count++;
            }
        }
        return count;
    }

    // ----- Planting/defusing/detonation helpers -----

    private static void tickPlanting(CoreMatch match, CoreMap map) {
        // Runs only while a plant is in progress, which onRightClickItem starts.
        if (match.plantingPlayer == null || server == null) {
            return;
        }
        ServerPlayer planter = server.m_6846_().m_11259_(match.plantingPlayer);
        // The plant continues only while the planter is online, alive this round, still has a bomb
        // in their inventory list and stays within the site square.
        boolean stillValid = planter != null
                && match.aliveThisRound.contains(planter.m_20148_())
                && hasBombItem(planter)
                && match.plantingSite != null
                && withinSquare(planter, match.plantingSite, BOMB_SITE_HALF_SIZE);

        if (!stillValid) {
            // Plant is interrupted; the planter can just start again.
            match.resetPlantState();
            return;
        }
        match.plantTicksElapsed++;
        // For example, plantSeconds 3 means 60 uninterrupted ticks.
        if (match.plantTicksElapsed >= map.plantSeconds * 20) {
            completePlant(match, map, planter);
        }
    }

    /**
     * The site is read before resetPlantState, because that reset clears plantingSite.
     */
    private static void completePlant(CoreMatch match, CoreMap map, ServerPlayer planter) {
        TdmLocation site = match.plantingSite;
        removeOneBombItem(planter);
        match.resetPlantState();
        // The bomb phase starts here, and tickSearchAndDestroy counts the fuse down from
        // bombFuseSeconds in ticks.
        match.bombPlanted = true;
        match.bombLocation = site;
        match.bombFuseTicksRemaining = map.bombFuseSeconds * 20;
        match.roundPhase = CoreMatch.RoundPhase.BOMB_PLANTED;

        // An invisible, named armor stand wearing the bomb marks the planted bomb; defusers
        // interact with it.
        ArmorStand marker = new ArmorStand(EntityType.f_20529_, planter.m_9236_());
        marker.m_6034_(site.x, site.y, site.z);
        marker.m_6842_(true);
        marker.m_20242_(true);
        marker.m_20331_(true);
        marker.m_6593_(Component.m_237113_("Bomb"));
        marker.m_20340_(true);
        marker.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.BOMB.get()));
        planter.m_9236_().m_7967_(marker);
        match.bombMarkerEntityId = marker.m_20148_();

        broadcastToMatch(match, Component.m_237113_("Bomb has been planted!"));
    }

    /**
     * Runs only while a defuse is in progress, which onEntityInteract starts.
     */
    private static void tickDefusing(CoreMatch match, CoreMap map) {
        if (match.defusingPlayer == null || server == null) {
            return;
        }
        ServerPlayer defuser = server.m_6846_().m_11259_(match.defusingPlayer);
        // Moving more than DEFUSE_RADIUS from the bomb, dying, or the bomb no longer being planted
        // cancels the defuse, and progress goes back to 0.
        boolean stillValid = defuser != null
                && match.aliveThisRound.contains(defuser.m_20148_())
                && match.bombPlanted
                && match.bombLocation != null
                && withinRadius(defuser, match.bombLocation, DEFUSE_RADIUS);

        if (!stillValid) {
            match.resetDefuseState();
            return;
        }
        match.defuseTicksElapsed++;
        if (match.defuseTicksElapsed >= map.defuseSeconds * 20) {
            // The marker is looked up in the defuser's own level before the round is given to the
            // defenders.
            removeBombMarker(match, defuser.m_284548_());
            endRound(match, map, match.defendingTeam, "defused the bomb");
        }
    }

    /**
     * Creates an explosion of strength 3.0 with ExplosionInteraction.NONE at the bomb's location,
     * then gives the round to the attackers.
     */
    private static void detonateBomb(CoreMatch match, CoreMap map, ServerLevel overworld) {
        TdmLocation loc = match.bombLocation;
        ServerLevel markerLevel = overworld;
        if (loc != null) {
            ServerLevel level = server.m_129880_(loc.dimension);
            if (level != null) {
                markerLevel = level;
                level.m_254849_(null, loc.x, loc.y, loc.z, 3.0F, Level.ExplosionInteraction.NONE);
            }
        }
        // The marker is looked up in the bomb's own dimension, falling back to the level passed in
        // when that dimension can't be found.
        removeBombMarker(match, markerLevel);
        broadcastToMatch(match, Component.m_237113_("The bomb has exploded!"));
        endRound(match, map, match.attackingTeam, "detonated the bomb");
    }

    // ----- Test shortcuts: plant/defuse/detonate immediately -----

    @Nullable
    public static String testForcePlant(ServerPlayer player) {
        // Plants at the player's own position with no bomb-site, side, alive or plant-timer
        // checks. completePlant still removes one bomb from the player's inventory if they have
        // one.
        if (server == null) {
            return "Server isn't ready yet.";
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return "You're not in a running match.";
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null || !CoreGamemodes.isRoundBased(map.gamemode)) {
            return "\"" + match.mapName + "\" isn't Search and Destroy or Classic CS.";
        }
        if (match.bombPlanted) {
            return "The bomb is already planted.";
        }
        match.plantingSite = TdmLocation.of(player);
        completePlant(match, map, player);
        return null;
    }

    /**
     * Ends the round as a defuse by the defenders, whichever team the caller is on and however far
     * away they are.
     */
    @Nullable
    public static String testForceDefuse(ServerPlayer player) {
        if (server == null) {
            return "Server isn't ready yet.";
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return "You're not in a running match.";
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null || !CoreGamemodes.isRoundBased(map.gamemode)) {
            return "\"" + match.mapName + "\" isn't Search and Destroy or Classic CS.";
        }
        if (!match.bombPlanted) {
            return "The bomb isn't planted - plant it first (see /core test plant).";
        }
        removeBombMarker(match, player.m_284548_());
        endRound(match, map, match.defendingTeam, "defused the bomb (test)");
        return null;
    }

    /**
     * Runs the same detonation as a fuse reaching zero, but passes the caller's level as the
     * fallback level for removing the marker.
     */
    @Nullable
    public static String testDetonateBomb(ServerPlayer player) {
        if (server == null) {
            return "Server isn't ready yet.";
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return "You're not in a running match.";
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null || !CoreGamemodes.isRoundBased(map.gamemode)) {
            return "\"" + match.mapName + "\" isn't Search and Destroy or Classic CS.";
        }
        if (!match.bombPlanted) {
            return "The bomb isn't planted - plant it first (see /core test plant).";
        }
        detonateBomb(match, map, player.m_284548_());
        return null;
    }

    /** Safe to call unconditionally - no-ops if there's no marker to remove. */
    private static void removeBombMarker(CoreMatch match, ServerLevel level) {
        // The marker is looked up by UUID only in the level passed in, so a marker in another
        // dimension is not found there.
        if (match.bombMarkerEntityId != null) {
            Entity entity = level.m_8791_(match.bombMarkerEntityId);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    /**
     * Checks only the inventory list it iterates. A bomb held somewhere outside that list does not
     * count for planting.
     */
    private static boolean hasBombItem(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == ModItems.BOMB.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes one item from the first bomb stack found and stops there.
     */
    private static void removeOneBombItem(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41720_() == ModItems.BOMB.get()) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * Returns false when the player is in a different dimension. Otherwise it compares squared
     * distances, so no square root is needed.
     */
    private static boolean withinRadius(ServerPlayer player, TdmLocation loc, double radius) {
        if (!player.m_9236_().m_46472_().equals(loc.dimension)) {
            return false;
        }
        double dx = player.m_20185_() - loc.x;
        double dy = player.m_20186_() - loc.y;
        double dz = player.m_20189_() - loc.z;
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** Square (rather than spherical) horizontal bounds; Y gets a fixed tolerance of 4 blocks. */
    private static boolean withinSquare(ServerPlayer player, TdmLocation loc, double halfSize) {
        if (!player.m_9236_().m_46472_().equals(loc.dimension)) {
            return false;
        }
        double dx = Math.abs(player.m_20185_() - loc.x);
        double dz = Math.abs(player.m_20189_() - loc.z);
        double dy = Math.abs(player.m_20186_() - loc.y);
        return dx <= halfSize && dz <= halfSize && dy <= 4.0;
    }

    /**
     * Records the win, then either starts the next round (swapping sides once at the halfway
     * point) or works out the match result and ends the match.
     */
    private static void endRound(CoreMatch match, CoreMap map, String winningTeam, String reason) {
        match.roundPhase = CoreMatch.RoundPhase.NONE;
        match.addRoundWin(winningTeam);
        broadcastToMatch(match, Component.m_237113_("Round " + match.currentRound + ": \"" + winningTeam
                + "\" wins (" + reason + ")! " + winningTeam + " has " + match.roundsWonBy(winningTeam) + " round(s)."));

        // Play continues while the winner is short of roundsToWin and rounds remain. For example,
        // with roundsToWin 4 and maxRounds 7, a team reaching 3 wins in round 5 leads to round 6.
        if (match.roundsWonBy(winningTeam) < map.roundsToWin && match.currentRound < map.maxRounds) {
            // Sides swap once, after half of the max rounds.
            if (match.currentRound == map.maxRounds / 2) {
                String swap = match.attackingTeam;
                match.attackingTeam = match.defendingTeam;
                match.defendingTeam = swap;
                broadcastToMatch(match, Component.m_237113_("Halfway point - sides swapped! "
                        + match.attackingTeam + " now attacking, " + match.defendingTeam + " now defending."));
            }
            startRound(match, map);
            return;
        }

        // When the match ends on maxRounds instead of a team reaching roundsToWin, the team with
        // more wins is named. Equal totals make it a draw.
        String finalWinner = winningTeam;
        boolean tie = false;
        for (String teamName : map.teamNames()) {
            if (teamName.equals(winningTeam)) {
                continue;
            }
            int otherWins = match.roundsWonBy(teamName);
            if (otherWins > match.roundsWonBy(winningTeam)) {
                finalWinner = teamName;
                tie = false;
                continue;
            }
            if (otherWins == match.roundsWonBy(winningTeam)) {
                tie = true;
            }
        }
        // server is used without a null check here; endRound is only reached from tick and test
        // paths that have already checked it.
        CoreMapsSavedData data = CoreMapsSavedData.get(server.m_129783_());
        if (tie) {
            endMatch(match, data, "It's a draw! " + match.roundsWonBy(winningTeam) + " rounds each.");
        } else {
            endMatch(match, data, "Team \"" + finalWinner + "\" wins the match!");
        }
    }

    /**
     * Only a single top score wins. For example, kills of 5, 7, 7 are a draw, while 7, 5, 5 give a
     * win with 7. No players at all also gives a draw.
     */
    @Nullable
    private static String describeWinner(CoreMatch match, CoreMap map) {
        if (CoreGamemodes.isFfa(map.gamemode)) {
            UUID best = null;
            int bestKills = -1;
            boolean tie = false;
            for (UUID playerId : allPlayers(match)) {
                int kills = match.killsOf(playerId);
                if (kills > bestKills) {
                    bestKills = kills;
                    best = playerId;
                    tie = false;
                } else if (kills == bestKills) {
                    tie = true;
                }
            }
            if (best == null || tie || server == null) {
                return "It's a draw!";
            }
            ServerPlayer winner = server.m_6846_().m_11259_(best);
            String name = winner != null ? winner.m_36316_().getName() : "Someone";
            return name + " wins with " + bestKills + " kills!";
        }
        String best = null;
        int bestKills = -1;
        boolean tie = false;
        for (String teamName : map.teamNames()) {
            int kills = match.killsOf(teamName);
            if (kills > bestKills) {
                bestKills = kills;
                best = teamName;
                tie = false;
            } else if (kills == bestKills) {
                tie = true;
            }
        }
        if (best == null || tie) {
            return "It's a draw!";
        }
        return "Team \"" + best + "\" wins!";
    }

    /**
     * Broadcasts the result, applies Elo from the final scores, removes the bomb marker, then
     * returns every player. Elo has to come before resetForNextMatch, which the last line calls,
     * because it reads team membership and scores.
     */
    private static void endMatch(CoreMatch match, CoreMapsSavedData data, @Nullable String announcement) {
        if (server == null) {
            return;
        }
        if (announcement != null) {
            broadcastToMatch(match, Component.m_237113_(announcement));
        }
        applyEloForMatchResult(match, data.getMap(match.mapName));

        // The marker is removed in the bomb's own dimension. If that dimension is not loaded, the
        // marker is left alone.
        if (match.bombLocation != null) {
            ServerLevel bombLevel = server.m_129880_(match.bombLocation.dimension);
            if (bombLevel != null) {
                removeBombMarker(match, bombLevel);
            }
        }

        // Prefer the configured lobby over wherever the player was before joining.
        TdmLocation lobby = data.getLobby();

        // Works on a snapshot of the player list, because restoring and teleporting each player
        // should not depend on the team sets while they are walked.
        for (UUID playerId : new ArrayList<>(allPlayers(match))) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                // A mid-round death leaves the player spectating - don't strand them there.
                if (player.f_8941_.m_9290_() == GameType.SPECTATOR) {
                    player.m_143403_(GameType.SURVIVAL);
                }
                restoreInventory(player);
                TdmLocation destination = lobby != null ? lobby : LAST_LOCATION.get(playerId);
                if (destination != null) {
                    destination.teleport(server, player);
                }
                pushMatchStatus(player, null);
                removeFromScoreboardTeam(player);
                player.f_8906_.m_9829_(new ClientboundTabListPacket(Component.m_237119_(), Component.m_237119_()));
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        S2CSyncMatchHudPacket.inactive()
                );
                ParcoolCompat.setEnabled(player, true);
            } else {
                // An offline player gets nothing restored, and their captured main inventory is
                // thrown away.
                CAPTURED_INVENTORY.remove(playerId);
            }
            LAST_LOCATION.remove(playerId);
        }
        // The match object stays in MATCHES under its map name, so the next join reuses it instead
        // of creating a new one.
        match.resetForNextMatch();
    }

    /** Applies the configured win/loss Elo deltas to every player in the match, unless there is no
     *  clear winner. */
    private static void applyEloForMatchResult(CoreMatch match, @Nullable CoreMap map) {
        // Nothing is applied without a server or a map, or when determineMatchWinners reports no
        // clear result.
        if (server == null || map == null) {
            return;
        }
        Set<UUID> winners = determineMatchWinners(match, map);
        if (winners == null) {
            return;
        }
        LoadoutSlotConfigSavedData slotConfig = LoadoutSlotConfigSavedData.get(server.m_129783_());
        int winDelta = slotConfig.getWinEloDelta();
        int lossDelta = slotConfig.getLossEloDelta();
        PlayerProgressionSavedData progression = PlayerProgressionSavedData.get(server.m_129783_());
        for (UUID playerId : allPlayers(match)) {
            // Players not in the winner set get the loss delta, whose size and sign come from the
            // saved config.
            progression.addElo(playerId, winners.contains(playerId) ? winDelta : lossDelta);
        }
    }

    /** The winning players, or null when there is no clear winner (tie, failed PvE). */
    @Nullable
    private static Set<UUID> determineMatchWinners(CoreMatch match, CoreMap map) {
        // PvE is all or nothing: everyone wins if every objective is complete, and otherwise there
        // is no Elo change.
        if (CoreGamemodes.isPve(map.gamemode)) {
            return CorePveEngine.isFullyComplete(match, map) ? new HashSet<>(allPlayers(match)) : null;
        }
        if (CoreGamemodes.isFfa(map.gamemode)) {
            UUID best = null;
            int bestKills = -1;
            boolean tie = false;
            for (UUID playerId : allPlayers(match)) {
                int kills = match.killsOf(playerId);
                if (kills > bestKills) {
                    bestKills = kills;
                    best = playerId;
                    tie = false;
                } else if (kills == bestKills) {
                    tie = true;
                }
            }
            return best == null || tie ? null : Set.of(best);
        }
        // Decided from the survivor count when the match ends. With any survivor left, the whole
        // survivor team wins.
        if (CoreGamemodes.isInfected(map.gamemode)) {
            if (match.survivorTeam == null || match.infectedTeam == null) {
                return null;
            }
            int survivorsAlive = match.teamPlayers.getOrDefault(match.survivorTeam, Collections.emptySet()).size();
            String winningTeam = survivorsAlive == 0 ? match.infectedTeam : match.survivorTeam;
            return new HashSet<>(match.teamPlayers.getOrDefault(winningTeam, Collections.emptySet()));
        }
        // Compares rounds won by the two current sides. A tie means no Elo change.
        if (CoreGamemodes.isRoundBased(map.gamemode)) {
            if (match.attackingTeam == null || match.defendingTeam == null) {
                return null;
            }
            int attackerWins = match.roundsWonBy(match.attackingTeam);
            int defenderWins = match.roundsWonBy(match.defendingTeam);
            if (attackerWins == defenderWins) {
                return null;
            }
            String winningTeam = attackerWins > defenderWins ? match.attackingTeam : match.defendingTeam;
            return new HashSet<>(match.teamPlayers.getOrDefault(winningTeam, Collections.emptySet()));
        }
        // Team modes use the same top-score rule as describeWinner, so a shared top kill count
        // gives no winners.
        String best = null;
        int bestKills = -1;
        boolean tie = false;
        for (String teamName : map.teamNames()) {
            int kills = match.killsOf(teamName);
            if (kills > bestKills) {
                bestKills = kills;
                best = teamName;
                tie = false;
            } else if (kills == bestKills) {
                tie = true;
            }
        }
        return best == null || tie ? null : new HashSet<>(match.teamPlayers.getOrDefault(best, Collections.emptySet()));
    }

    /**
     * Builds a new list by joining every team's set in the order the map's entries iterate. Each
     * member appears once, as long as they are on only one team.
     */
    static List<UUID> allPlayers(CoreMatch match) {
        List<UUID> all = new ArrayList<>();
        for (Set<UUID> players : match.teamPlayers.values()) {
            all.addAll(players);
        }
        return all;
    }

    /**
     * Sent only to match members who are currently online.
     */
    static void broadcastToMatch(CoreMatch match, Component message) {
        if (server == null) {
            return;
        }
        for (UUID playerId : allPlayers(match)) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_213846_(message);
            }
        }
    }

    // ----- Kills -----

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Deaths of anything other than a server player go to the PvE engine, which decides for
        // itself whether the entity matters.
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            if (server != null) {
                CorePveEngine.onMobDeath(event.getEntity());
            }
            return;
        }
        if (server == null) {
            return;
        }
        CoreMatch match = findMatchContaining(victim.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return;
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        // The PvE engine is told about every death before the dedup check, including a repeat
        // event for the same death.
        if (map != null && CoreGamemodes.isPve(map.gamemode)) {
            CorePveEngine.onPlayerDeath(match, victim.m_20148_());
        }
        // Count each death only once until the player respawns.
        if (!match.deathAlreadyCounted.add(victim.m_20148_())) {
            return;
        }
        // A counted death records the match death and adds a death to the player's lasting
        // progression, then any kill credit is worked out.
        match.addPlayerDeath(victim.m_20148_());
        recordDeathProgression(victim);

        // A kill counts only when the damage came from a player in this same match who is not the
        // victim.
        boolean killerValid = event.getSource().m_7639_() instanceof ServerPlayer killer
                && match.contains(killer.m_20148_())
                && !killer.m_20148_().equals(victim.m_20148_());
        // The pending headshot flag is taken only when the killer is valid. Otherwise it stays and
        // the next hit overwrites it.
        boolean headshot = killerValid && Boolean.TRUE.equals(PENDING_HEADSHOT.remove(victim.m_20148_()));

        // In round modes the victim is out for the round, and the killer gets a personal kill but
        // no team score.
        if (map != null && CoreGamemodes.isRoundBased(map.gamemode)) {
            match.aliveThisRound.remove(victim.m_20148_());
            if (killerValid) {
                ServerPlayer killer = (ServerPlayer) event.getSource().m_7639_();
                match.addPlayerKill(killer.m_20148_());
                awardKillProgression(killer, headshot);
            }
            return;
        }
        // The killer's current team is written into the dog tag, and a teammate has to pick it up
        // for the kill to count.
        if (map != null && CoreGamemodes.isKillConfirmed(map.gamemode) && killerValid) {
            // The kill is only credited once a teammate picks up the dog tag (see onEntityItemPickup).
            ServerPlayer killer = (ServerPlayer) event.getSource().m_7639_();
            spawnKillConfirmTag(victim, killer, match.teamOf(killer.m_20148_()), headshot);
            return;
        }
        // The kill does not add to any team score, because infected is decided by team sizes
        // rather than kills.
        if (map != null && CoreGamemodes.isInfected(map.gamemode)) {
            // Only per-player kills count here; team kills are left alone.
            if (killerValid) {
                ServerPlayer killer = (ServerPlayer) event.getSource().m_7639_();
                match.addPlayerKill(killer.m_20148_());
                awardKillProgression(killer, headshot);
            }
            return;
        }
        // The default path, which covers TDM, FFA, domination and hardpoint, adds to both the
        // killer's team score and personal count and awards XP right away.
        if (killerValid) {
            ServerPlayer killer = (ServerPlayer) event.getSource().m_7639_();
            awardKillProgression(killer, headshot);
            match.addKill(match.teamOf(killer.m_20148_()));
            match.addPlayerKill(killer.m_20148_());
        }
    }

    /** Spawns a player-head item entity (with SkullOwner NBT, so it renders as the victim's head)
     *  tagged as a Kill Confirmed dog tag at the victim's position. */
    private static void spawnKillConfirmTag(ServerPlayer victim, ServerPlayer killer, String creditTeam, boolean headshot) {
        // A player head item named after the victim, with the four dog-tag values written into its
        // tag.
        ItemStack head = new ItemStack(Items.f_42680_);
        CompoundTag ownerTag = new CompoundTag();
        NbtUtils.m_129230_(ownerTag, victim.m_36316_());
        head.m_41784_().m_128365_("SkullOwner", ownerTag);
        head.m_41784_().m_128379_(KC_MARKER_TAG, true);
        head.m_41784_().m_128359_(KC_TEAM_TAG, creditTeam);
        head.m_41784_().m_128362_(KC_KILLER_TAG, killer.m_20148_());
        head.m_41784_().m_128379_(KC_HEADSHOT_TAG, headshot);
        head.m_41714_(Component.m_237113_(victim.m_36316_().getName() + "'s Dog Tag"));

        // Spawned 0.2 above the victim's position in the victim's level.
        ItemEntity entity = new ItemEntity(victim.m_9236_(),
                victim.m_20185_(), victim.m_20186_() + 0.2, victim.m_20189_(), head);
        entity.m_32060_();
        victim.m_9236_().m_7967_(entity);
    }

    /** Every 5 seconds, strips registered weapons from the inventory and equipment of every online
     *  player who isn't in a match. */
    private static void sweepConfiscateWeapons() {
        // Every slot index in the inventory container is checked, and then every equipment slot,
        // so a registered weapon held anywhere is removed.
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isInMatch(player.m_20148_())) {
                continue;
            }
            boolean any = false;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && TaczCompat.isRegisteredWeapon(stack)) {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    any = true;
                }
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = player.m_6844_(slot);
                if (!stack.m_41619_() && TaczCompat.isRegisteredWeapon(stack)) {
                    player.m_8061_(slot, ItemStack.f_41583_);
                    any = true;
                }
            }
            // The message is sent once per sweep, and only to players who actually lost something.
            if (any) {
                player.m_213846_(Component.m_237113_("Registered weapons can't be carried outside of a match - confiscated."));
            }
        }
    }

    /** Blocks picking up registered weapons outside a match, and handles dog tags: the tag is
     *  consumed, and the kill is credited only if the picker is on the team whose kill it was. */
    @SubscribeEvent
    public static void onEntityItemPickup(EntityItemPickupEvent event) {
        // Runs for every item pickup by a server player, whether or not they are in a match.
        if (!(event.getEntity() instanceof ServerPlayer picker) || server == null) {
            return;
        }
        ItemStack stack = event.getItem().m_32055_();
        // Players outside a match cannot pick up registered weapons; cancelling the event leaves
        // the item on the ground.
        if (!isInMatch(picker.m_20148_()) && TaczCompat.isRegisteredWeapon(stack)) {
            event.setCanceled(true);
            picker.m_213846_(Component.m_237113_("You can't carry registered weapons outside of a match."));
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128471_(KC_MARKER_TAG)) {
            return;
        }
        // Any dog tag is cancelled and destroyed on contact, even when the player touching it is
        // not in a running match, so a tag can be taken only once.
        event.setCanceled(true);
        String creditTeam = tag.m_128461_(KC_TEAM_TAG);
        event.getItem().m_146870_();

        CoreMatch match = findMatchContaining(picker.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return;
        }
        String pickerTeam = match.teamOf(picker.m_20148_());
        if (pickerTeam == null) {
            return;
        }
        // A teammate of the killer confirms the kill: the team score and the picker's personal
        // count go up, and the original killer gets the XP if they are online. An enemy touching
        // the tag denies it, and nobody is credited.
        if (pickerTeam.equals(creditTeam)) {
            match.addKill(creditTeam);
            match.addPlayerKill(picker.m_20148_());
            picker.m_213846_(Component.m_237113_("Kill confirmed!"));
            if (tag.m_128403_(KC_KILLER_TAG)) {
                ServerPlayer killer = server.m_6846_().m_11259_(tag.m_128342_(KC_KILLER_TAG));
                if (killer != null) {
                    awardKillProgression(killer, tag.m_128471_(KC_HEADSHOT_TAG));
                }
            }
        } else {
            picker.m_213846_(Component.m_237113_("Kill denied!"));
        }
    }

    // ----- Invincibility window on respawn -----

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Cancels every attack on a match player until the invincibility tick that onPlayerRespawn
        // set for them.
        if (!(event.getEntity() instanceof ServerPlayer victim) || server == null) {
            return;
        }
        CoreMatch match = findMatchContaining(victim.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return;
        }
        if (match.isInvincible(victim.m_20148_(), server.m_129783_().m_46467_())) {
            event.setCanceled(true);
        }
    }

    // ----- Headshot tracking -----

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Records the last hit on any server player, in a match or not. onLivingDeath reads only
        // the most recent value.
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof Projectile projectile) {
            // Use TACZ's own hit result when it has one.
            Boolean taczHeadshot = TaczCompat.isHeadshotHit(direct);
            // A non-null TACZ result is used as is. Only a null result falls back to the height
            // test.
            if (taczHeadshot != null) {
                PENDING_HEADSHOT.put(victim.m_20148_(), taczHeadshot);
            } else {
                // Fallback: the projectile is between just below eye height and just above the hitbox top.
                double headBottom = victim.m_20188_() - 0.15;
                double headTop = victim.m_20186_() + victim.m_20206_() + 0.2;
                PENDING_HEADSHOT.put(victim.m_20148_(), projectile.m_20186_() >= headBottom && projectile.m_20186_() <= headTop);
            }
        } else {
            // Non-projectile hits are never headshots.
            PENDING_HEADSHOT.put(victim.m_20148_(), false);
        }
    }

    // ----- Progression (XP/K/D) -----

    /** 50 XP per kill, plus 25 for a headshot. The XP popup is sent to the killer's own client only. */
    private static void awardKillProgression(ServerPlayer killer, boolean headshot) {
        // Records the kill in progression, adds XP and tells the client whether the level went up.
        // The level-up flag comes from comparing the level before the XP with the level addXp
        // returns.
        if (server == null) {
            return;
        }
        PlayerProgressionSavedData progression = PlayerProgressionSavedData.get(server.m_129783_());
        progression.recordKill(killer.m_20148_(), headshot);

        int xp = ProgressionUtil.XP_PER_KILL + (headshot ? ProgressionUtil.XP_HEADSHOT_BONUS : 0);
        int levelBefore = progression.getLevel(killer.m_20148_());
        int levelAfter = progression.addXp(killer.m_20148_(), xp);
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> killer),
                new S2CXpPopupPacket(xp, headshot, levelAfter > levelBefore, levelAfter));
    }

    /**
     * Progression keeps the death even after the match ends, unlike the match's own death count.
     */
    private static void recordDeathProgression(ServerPlayer victim) {
        if (server == null) {
            return;
        }
        PlayerProgressionSavedData.get(server.m_129783_()).recordDeath(victim.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Runs only for players in a running match whose map still exists.
        if (!(event.getEntity() instanceof ServerPlayer player) || server == null) {
            return;
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return;
        }
        // Clearing the dedup entry lets the next death count again.
        match.deathAlreadyCounted.remove(player.m_20148_());

        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null) {
            return;
        }
        // In round modes, a player who died stays a spectator until startRound switches them back
        // to survival.
        if (CoreGamemodes.isRoundBased(map.gamemode)) {
            // Dead players spectate until the next round.
            player.m_143403_(GameType.SPECTATOR);
            return;
        }
        // A survivor who dies moves to the infected team and is announced. Any infected player,
        // new or existing, respawns at an infected spawn with the zombie kit and spawn protection.
        if (CoreGamemodes.isInfected(map.gamemode) && match.survivorTeam != null && match.infectedTeam != null) {
            String currentTeam = match.teamOf(player.m_20148_());
            CoreLoadout zombieLoadout = map.infectedZombieLoadout != null ? map.getLoadout(map.infectedZombieLoadout) : null;
            if (match.survivorTeam.equals(currentTeam)) {
                // A survivor that died joins the infected.
                match.remove(player.m_20148_());
                match.addToTeam(player.m_20148_(), match.infectedTeam);
                syncScoreboardTeam(player, match.mapName, match.infectedTeam, map);
                broadcastToMatch(match, Component.m_237113_(player.m_36316_().getName() + " has been infected!"));
            }
            teleportToTeamSpawn(player, map, match.infectedTeam);
            if (zombieLoadout != null) {
                applyLoadout(player, zombieLoadout);
            }
            // The 20L makes the sum long. For example, respawnInvincibilitySeconds 3 protects the
            // player until game time plus 60 ticks.
            long invincibleUntilInfected = server.m_129783_().m_46467_() + map.respawnInvincibilitySeconds * 20L;
            match.invincibleUntilTick.put(player.m_20148_(), invincibleUntilInfected);
            return;
        }
        // Other modes respawn the player at a random spawn of their team with the same protection
        // window.
        teleportToTeamSpawn(player, map, match.teamOf(player.m_20148_()));
        long invincibleUntil = server.m_129783_().m_46467_() + map.respawnInvincibilitySeconds * 20L;
        match.invincibleUntilTick.put(player.m_20148_(), invincibleUntil);
    }

    /**
     * Right-clicking with the bomb item while at a bomb site starts the plant timer (alive attackers
     * only, one planter at a time).
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the bomb item counts, and only while a round-based match is in its ACTIVE round
        // phase.
        if (!(event.getEntity() instanceof ServerPlayer player) || server == null) {
            return;
        }
        if (event.getItemStack().m_41720_() != ModItems.BOMB.get()) {
            return;
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING || match.roundPhase != CoreMatch.RoundPhase.ACTIVE) {
            return;
        }
        CoreMap map = CoreMapsSavedData.get(server.m_129783_()).getMap(match.mapName);
        if (map == null || !CoreGamemodes.isRoundBased(map.gamemode)) {
            return;
        }
        String team = match.teamOf(player.m_20148_());
        // Only alive attackers can plant, and only one plant can be in progress at a time.
        if (team == null || !team.equals(match.attackingTeam) || !match.aliveThisRound.contains(player.m_20148_())) {
            return;
        }
        if (match.plantingPlayer != null) {
            return;
        }

        TdmLocation siteUnderPlayer = null;
        // The first configured site whose square contains the player is used.
        for (TdmLocation site : map.bombSites) {
            if (withinSquare(player, site, BOMB_SITE_HALF_SIZE)) {
                siteUnderPlayer = site;
                break;
            }
        }
        if (siteUnderPlayer == null) {
            player.m_213846_(Component.m_237113_("You need to be at a bomb site to plant."));
            return;
        }
        // From here, tickPlanting advances the plant each tick and cancels it if the planter moves
        // off the site, dies or loses the bomb.
        match.plantingPlayer = player.m_20148_();
        match.plantingSite = siteUnderPlayer;
        match.plantTicksElapsed = 0;
        player.m_213846_(Component.m_237113_("Planting the bomb - stay in place..."));
    }

    /**
     * Right-clicking the planted bomb's marker entity starts the defuse timer (alive defenders only,
     * one defuser at a time).
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the planted bomb's marker counts as a target, and only for an alive defender while
        // no one else is already defusing.
        if (!(event.getEntity() instanceof ServerPlayer player) || server == null) {
            return;
        }
        CoreMatch match = findMatchContaining(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING || !match.bombPlanted || match.bombMarkerEntityId == null) {
            return;
        }
        if (!match.bombMarkerEntityId.equals(event.getTarget().m_20148_())) {
            return;
        }
        String team = match.teamOf(player.m_20148_());
        if (team == null || !team.equals(match.defendingTeam) || !match.aliveThisRound.contains(player.m_20148_())) {
            return;
        }
        if (match.defusingPlayer != null) {
            return;
        }

        // The event is cancelled so that the armor stand's own interaction does not also run.
        event.setCanceled(true);
        match.defusingPlayer = player.m_20148_();
        match.defuseTicksElapsed = 0;
        player.m_213846_(Component.m_237113_("Defusing the bomb - stay in place..."));
    }

    // ----- Cleanup on logout -----

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player is removed from every match, not only the first one found. Any plant or
        // defuse they had started is cancelled, so the round can continue without them.
        Player player = event.getEntity();
        boolean wasInMatch = false;
        for (CoreMatch match : MATCHES.values()) {
            if (match.contains(player.m_20148_())) {
                wasInMatch = true;
            }
            match.remove(player.m_20148_());
            match.aliveThisRound.remove(player.m_20148_());
            if (player.m_20148_().equals(match.plantingPlayer)) {
                match.resetPlantState();
            }
            if (player.m_20148_().equals(match.defusingPlayer)) {
                match.resetDefuseState();
            }
        }
        // Someone leaving a match gets their items and game mode back before they disconnect. For
        // anyone else, any leftover snapshots are thrown away.
        if (wasInMatch && player instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.f_8941_.m_9290_() == GameType.SPECTATOR) {
                serverPlayer.m_143403_(GameType.SURVIVAL);
            }
            removeFromScoreboardTeam(serverPlayer);
            restoreInventory(serverPlayer);
        } else {
            CAPTURED_INVENTORY.remove(player.m_20148_());
            CAPTURED_RPG_CURIOS.remove(player.m_20148_());
        }
        LAST_LOCATION.remove(player.m_20148_());
    }

    @Nullable
    private static CoreMatch findMatchContaining(UUID playerId) {
        // A linear scan that returns the first match containing the player. join keeps each player
        // in at most one match, so the first match found is the only one.
        for (CoreMatch match : MATCHES.values()) {
            if (match.contains(playerId)) {
                return match;
            }
        }
        return null;
    }
}
