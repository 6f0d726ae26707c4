/*
 * Keeps the server-wide set of maps, keyed by unique name, plus an optional lobby location, and
 * converts all of it to and from one CompoundTag. createMap, deleteMap and setLobby each call
 * m_77762_ after they change state. Callers that edit a CoreMap in place, through getMap or
 * getMaps, must call markDirty themselves. m_7176_ writes each map as one compound in a "maps"
 * list. load reads the same keys back and supplies defaults for most keys a tag lacks. get passes
 * load, the no-argument constructor and DATA_NAME to the level's storage through m_164861_.
 */
package com.example.enderchestclone.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide storage of maps and the lobby location. Persists to the
 * level's data storage.
 */
public class CoreMapsSavedData extends SavedData {
    /**
     * Passed to m_164861_ in get together with the load and constructor references, so it names
     * the stored entry that this data is read from.
     */
    private static final String DATA_NAME = "enderchestclone_core_maps";

    /**
     * LinkedHashMap keeps maps in creation or load order, so getMaps iterates them in that order,
     * m_7176_ writes them in that order, and a save-and-load round trip preserves it.
     */
    private final Map<String, CoreMap> maps = new LinkedHashMap<>();

    /**
     * Null until setLobby is called or a "lobby" tag is loaded; while it is null, m_7176_ writes
     * no "lobby" key.
     */
    @Nullable
    private TdmLocation lobby;

    /**
     * Returns the live map, not a copy; changes made through it do not call m_77762_, so follow
     * them with markDirty.
     */
    public Map<String, CoreMap> getMaps() {
        return maps;
    }

    @Nullable
    public CoreMap getMap(String name) {
        return maps.get(name);
    }

    /**
     * When the name is already taken, returns false and leaves the existing map untouched;
     * otherwise adds a fresh CoreMap and calls m_77762_.
     */
    public boolean createMap(String name) {
        if (maps.containsKey(name)) return false;
        maps.put(name, new CoreMap(name));
        m_77762_();
        return true;
    }

    public boolean deleteMap(String name) {
        // m_77762_ runs only when something was actually removed, so deleting an unknown name just
        // returns false.
        boolean removed = maps.remove(name) != null;
        if (removed) m_77762_();
        return removed;
    }

    @Nullable
    public TdmLocation getLobby() {
        return lobby;
    }

    public void setLobby(TdmLocation lobby) {
        // Passing null clears the lobby, and the next m_7176_ then omits the "lobby" key.
        this.lobby = lobby;
        m_77762_();
    }

    /** Call after mutating data inside a map (teams/spawns/settings). */
    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Scalar settings are written unconditionally. Team spawns, loadouts and the three PvE
        // lists are nested as ListTags, and each key here must match the one load reads.
        ListTag mapList = new ListTag();
        for (CoreMap map : maps.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("name", map.name);
            entry.m_128359_("gamemode", map.gamemode);
            entry.m_128405_("killLimit", map.killLimit);
            entry.m_128405_("timerSeconds", map.timerSeconds);
            entry.m_128405_("minPlayers", map.minPlayers);
            entry.m_128405_("maxPlayers", map.maxPlayers);
            entry.m_128379_("allowTeamSwapDuringMatch", map.allowTeamSwapDuringMatch);
            entry.m_128405_("respawnInvincibilitySeconds", map.respawnInvincibilitySeconds);
            entry.m_128405_("roundsToWin", map.roundsToWin);
            entry.m_128405_("maxRounds", map.maxRounds);
            entry.m_128405_("plantSeconds", map.plantSeconds);
            entry.m_128405_("defuseSeconds", map.defuseSeconds);
            entry.m_128405_("bombFuseSeconds", map.bombFuseSeconds);
            entry.m_128365_("bombSites", saveSpawns(map.bombSites));
            entry.m_128405_("captureSeconds", map.captureSeconds);
            entry.m_128405_("hardpointRotationSeconds", map.hardpointRotationSeconds);
            entry.m_128365_("objectivePoints", saveSpawns(map.objectivePoints));
            entry.m_128365_("payloadWaypoints", saveSpawns(map.payloadWaypoints));
            entry.m_128347_("payloadSpeed", map.payloadSpeed);
            // The four loadout names are written only when set; load turns a missing key back into
            // null, so an unset loadout survives a round trip.
            if (map.infectedSurvivorLoadout != null) entry.m_128359_("infectedSurvivorLoadout", map.infectedSurvivorLoadout);
            if (map.infectedZombieLoadout != null) entry.m_128359_("infectedZombieLoadout", map.infectedZombieLoadout);
            if (map.ctLoadout != null) entry.m_128359_("ctLoadout", map.ctLoadout);
            if (map.tLoadout != null) entry.m_128359_("tLoadout", map.tLoadout);
            entry.m_128405_("buyTimeSeconds", map.buyTimeSeconds);
            entry.m_128405_("startMoney", map.startMoney);
            entry.m_128379_("parcoolEnabled", map.parcoolEnabled);
            entry.m_128379_("infiniteAmmoEnabled", map.infiniteAmmoEnabled);
            entry.m_128405_("ammoCountPrimary", map.ammoCountPrimary);
            entry.m_128405_("ammoCountSecondary", map.ammoCountSecondary);
            entry.m_128405_("ammoCountExplosive", map.ammoCountExplosive);

            ListTag teamList = new ListTag();
            // Each team becomes a compound holding its name and its spawn list, written in
            // teamSpawns iteration order.
            for (Map.Entry<String, List<TdmLocation>> teamEntry : map.teamSpawns.entrySet()) {
                CompoundTag teamTag = new CompoundTag();
                teamTag.m_128359_("name", teamEntry.getKey());
                teamTag.m_128365_("spawns", saveSpawns(teamEntry.getValue()));
                teamList.add(teamTag);
            }
            entry.m_128365_("teams", teamList);

            ListTag loadoutList = new ListTag();
            // Only the loadout values are saved, not the map keys; load re-keys each loadout by
            // its own name field.
            for (CoreLoadout loadout : map.loadouts.values()) loadoutList.add(loadout.save());
            entry.m_128365_("loadouts", loadoutList);
            ListTag pveObjectiveList = new ListTag();
            for (CorePveObjective objective : map.pveObjectives) pveObjectiveList.add(objective.save());
            entry.m_128365_("pveObjectives", pveObjectiveList);
            ListTag pveZoneList = new ListTag();
            for (CorePveZone zone : map.pveZones) pveZoneList.add(zone.save());
            entry.m_128365_("pveZones", pveZoneList);
            ListTag pveInstanceList = new ListTag();
            for (CorePveInstance instance : map.pveInstances) pveInstanceList.add(instance.save());
            entry.m_128365_("pveInstances", pveInstanceList);

            mapList.add(entry);
        }
        tag.m_128365_("maps", mapList);
        if (lobby != null) tag.m_128365_("lobby", lobby.save());
        return tag;
    }

    /**
     * Shared by bomb sites, objective points, payload waypoints and team spawns; an empty list
     * yields an empty ListTag.
     */
    private static ListTag saveSpawns(List<TdmLocation> spawns) {
        ListTag list = new ListTag();
        for (TdmLocation spawn : spawns) list.add(spawn.save());
        return list;
    }

    /**
     * Keys read behind an m_128441_ check fall back to a default when absent. For example, a tag
     * with no "maxPlayers" loads 64 and one with no "startMoney" loads 800. killLimit,
     * timerSeconds, minPlayers, allowTeamSwapDuringMatch and infiniteAmmoEnabled are read with no
     * presence check.
     */
    private static CoreMapsSavedData load(CompoundTag tag) {
        CoreMapsSavedData data = new CoreMapsSavedData();
        ListTag mapList = tag.m_128437_("maps", 10);
        for (int i = 0; i < mapList.size(); i++) {
            CompoundTag entry = mapList.m_128728_(i);
            CoreMap map = new CoreMap(entry.m_128461_("name"));
            // A tag without "gamemode" loads as "tdm".
            map.gamemode = entry.m_128441_("gamemode") ? entry.m_128461_("gamemode") : "tdm";
            map.killLimit = entry.m_128451_("killLimit");
            map.timerSeconds = entry.m_128451_("timerSeconds");
            map.minPlayers = entry.m_128451_("minPlayers");
            map.maxPlayers = entry.m_128441_("maxPlayers") ? entry.m_128451_("maxPlayers") : 64;
            map.allowTeamSwapDuringMatch = entry.m_128471_("allowTeamSwapDuringMatch");
            map.respawnInvincibilitySeconds = entry.m_128441_("respawnInvincibilitySeconds") ? entry.m_128451_("respawnInvincibilitySeconds") : 3;
            map.roundsToWin = entry.m_128441_("roundsToWin") ? entry.m_128451_("roundsToWin") : 4;
            map.maxRounds = entry.m_128441_("maxRounds") ? entry.m_128451_("maxRounds") : 7;
            map.plantSeconds = entry.m_128441_("plantSeconds") ? entry.m_128451_("plantSeconds") : 5;
            map.defuseSeconds = entry.m_128441_("defuseSeconds") ? entry.m_128451_("defuseSeconds") : 7;
            map.bombFuseSeconds = entry.m_128441_("bombFuseSeconds") ? entry.m_128451_("bombFuseSeconds") : 45;
            // When this key is absent, bombSites stays as CoreMap's constructor left it; the same
            // holds for payloadWaypoints and objectivePoints below.
            if (entry.m_128441_("bombSites")) loadSpawns(entry.m_128437_("bombSites", 10), map.bombSites);
            map.captureSeconds = entry.m_128441_("captureSeconds") ? entry.m_128451_("captureSeconds") : 8;
            map.hardpointRotationSeconds = entry.m_128441_("hardpointRotationSeconds") ? entry.m_128451_("hardpointRotationSeconds") : 90;
            if (entry.m_128441_("payloadWaypoints")) loadSpawns(entry.m_128437_("payloadWaypoints", 10), map.payloadWaypoints);
            map.payloadSpeed = entry.m_128441_("payloadSpeed") ? entry.m_128459_("payloadSpeed") : 0.5D;
            if (entry.m_128441_("objectivePoints")) loadSpawns(entry.m_128437_("objectivePoints", 10), map.objectivePoints);
            map.infectedSurvivorLoadout = entry.m_128441_("infectedSurvivorLoadout") ? entry.m_128461_("infectedSurvivorLoadout") : null;
            map.infectedZombieLoadout = entry.m_128441_("infectedZombieLoadout") ? entry.m_128461_("infectedZombieLoadout") : null;
            map.ctLoadout = entry.m_128441_("ctLoadout") ? entry.m_128461_("ctLoadout") : null;
            map.tLoadout = entry.m_128441_("tLoadout") ? entry.m_128461_("tLoadout") : null;
            map.buyTimeSeconds = entry.m_128441_("buyTimeSeconds") ? entry.m_128451_("buyTimeSeconds") : 30;
            map.startMoney = entry.m_128441_("startMoney") ? entry.m_128451_("startMoney") : 800;
            // A missing "parcoolEnabled" short-circuits to true, so only an explicitly stored
            // false turns it off.
            map.parcoolEnabled = !entry.m_128441_("parcoolEnabled") || entry.m_128471_("parcoolEnabled");
            map.infiniteAmmoEnabled = entry.m_128471_("infiniteAmmoEnabled");
            map.ammoCountPrimary = entry.m_128441_("ammoCountPrimary") ? entry.m_128451_("ammoCountPrimary") : 90;
            map.ammoCountSecondary = entry.m_128441_("ammoCountSecondary") ? entry.m_128451_("ammoCountSecondary") : 30;
            map.ammoCountExplosive = entry.m_128441_("ammoCountExplosive") ? entry.m_128451_("ammoCountExplosive") : 2;

            ListTag teamList = entry.m_128437_("teams", 10);
            for (int t = 0; t < teamList.size(); t++) {
                CompoundTag teamTag = teamList.m_128728_(t);
                String teamName = teamTag.m_128461_("name");
                // Spawns go into map.teamSpawns.get(teamName), which is looked up only after
                // addTeam, so these two calls must stay in this order.
                map.addTeam(teamName);
                loadSpawns(teamTag.m_128437_("spawns", 10), map.teamSpawns.get(teamName));
            }
            ListTag loadoutList = entry.m_128437_("loadouts", 10);
            for (int l = 0; l < loadoutList.size(); l++) {
                CoreLoadout loadout = CoreLoadout.load(loadoutList.m_128728_(l));
                // When two loadouts share a name, put keeps the later one.
                map.loadouts.put(loadout.name, loadout);
            }
            ListTag pveObjectiveList = entry.m_128437_("pveObjectives", 10);
            for (int p = 0; p < pveObjectiveList.size(); p++) map.pveObjectives.add(CorePveObjective.load(pveObjectiveList.m_128728_(p)));
            ListTag pveZoneList = entry.m_128437_("pveZones", 10);
            for (int z = 0; z < pveZoneList.size(); z++) map.pveZones.add(CorePveZone.load(pveZoneList.m_128728_(z)));
            ListTag pveInstanceList = entry.m_128437_("pveInstances", 10);
            for (int n = 0; n < pveInstanceList.size(); n++) map.pveInstances.add(CorePveInstance.load(pveInstanceList.m_128728_(n)));
            // Keyed by the name read from the tag; if the tag holds duplicate names, the last
            // entry wins.
            data.maps.put(map.name, map);
        }
        if (tag.m_128441_("lobby")) data.lobby = TdmLocation.load(tag.m_128469_("lobby"));
        return data;
    }

    private static void loadSpawns(ListTag list, List<TdmLocation> into) {
        // Appends rather than replaces, so anything already in the target list stays ahead of the
        // loaded entries.
        for (int i = 0; i < list.size(); i++) into.add(TdmLocation.load(list.m_128728_(i)));
    }

    /** Access (and lazily create) the data on the server's overworld. */
    public static CoreMapsSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                CoreMapsSavedData::load, CoreMapsSavedData::new, DATA_NAME);
    }
}
