/*
 * Holds the editable settings of one map: match rules, round and objective timings, ammo and
 * feature flags, team spawn lists, a library of CoreLoadout kits, and PvE objectives, zones and
 * instances. Teams and loadouts live in insertion-ordered maps keyed by name, while PvE records
 * sit in lists searched linearly by id. The team and loadout helpers and the PvE removers report
 * success as a boolean, and createPveObjective returns null for a taken id. Removing an instance
 * also clears its id from the instanceIds of every zone.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * In-memory editable model of a map.
 */
public final class CoreMap {

    public static final int MAX_TEAMS = 8;                 // cap on number of teams

    public final String name;
    public String gamemode = "tdm";
    public int killLimit = 30;
    public int timerSeconds = 300;
    public int minPlayers = 2;
    public int maxPlayers = 64;
    public boolean allowTeamSwapDuringMatch = false;      // if true, players can swap teams mid-match
    public int respawnInvincibilitySeconds = 3;           // seconds of invincibility after respawn
    public final List<TdmLocation> bombSites = new ArrayList<>();
    // Round settings
    public int roundsToWin = 4;                           // rounds needed to win the map
    public int maxRounds = 7;
    public int plantSeconds = 5;                          // seconds to plant the bomb
    public int defuseSeconds = 7;                         // seconds to defuse the bomb
    public int bombFuseSeconds = 45;                      // bomb explosion countdown
    // Objective points
    public final List<TdmLocation> objectivePoints = new ArrayList<>();
    public int captureSeconds = 8;                        // seconds to capture a point
    public int hardpointRotationSeconds = 90;             // seconds before the active point rotates
    // Payload path
    public final List<TdmLocation> payloadWaypoints = new ArrayList<>();
    public double payloadSpeed = 0.5;
    // Infected mode loadouts
    public String infectedSurvivorLoadout;
    public String infectedZombieLoadout;
    // CT/T (Terrorist/Counter-Terrorist) mode
    public String ctLoadout;                              // default loadout for CT (Counter-Terrorists)
    public String tLoadout;                               // default loadout for T (Terrorists)
    public int buyTimeSeconds = 30;
    public int startMoney = 800;                          // starting money
    // Per-map feature toggles
    public boolean parcoolEnabled = true;
    public boolean infiniteAmmoEnabled = false;           // infinite ammo for all weapons
    // Ammo counts
    public int ammoCountPrimary = 128;
    public int ammoCountSecondary = 64;
    public int ammoCountExplosive = 2;
    /**
     * Keyed by team name; insertion order is the order teamNames returns, and renameTeam preserves
     * it.
     */
    public final Map<String, List<TdmLocation>> teamSpawns = new LinkedHashMap<>();
    public final Map<String, CoreLoadout> loadouts = new LinkedHashMap<>();  // per-map loadout library
    // PvE data
    public final List<CorePveObjective> pveObjectives = new ArrayList<>();
    public final List<CorePveZone> pveZones = new ArrayList<>();
    public final List<CorePveInstance> pveInstances = new ArrayList<>();

    public CoreMap(String name) { this.name = name; }

    public boolean addTeam(String teamName) {
        if (teamSpawns.containsKey(teamName)) return false;
        // A duplicate name is rejected before the cap check; with MAX_TEAMS at 8, a ninth distinct
        // team returns false.
        if (teamSpawns.size() >= MAX_TEAMS) return false;
        teamSpawns.put(teamName, new ArrayList<>());
        return true;
    }

    public boolean removeTeam(String teamName) { return teamSpawns.remove(teamName) != null; }

    public boolean renameTeam(String oldName, String newName) {
        // Fails if the old name is missing or the new name is taken, so renaming a team to its own
        // name returns false.
        if (!teamSpawns.containsKey(oldName) || teamSpawns.containsKey(newName)) return false;
        // A LinkedHashMap cannot rename a key in place, so the map is rebuilt; the team keeps its
        // original position and its same spawn list object.
        Map<String, List<TdmLocation>> rebuilt = new LinkedHashMap<>();
        for (Map.Entry<String, List<TdmLocation>> e : teamSpawns.entrySet()) {
            rebuilt.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        teamSpawns.clear(); teamSpawns.putAll(rebuilt);
        return true;
    }

    public boolean hasTeam(String teamName) { return teamSpawns.containsKey(teamName); }

    /**
     * Returns a new list, so callers can change it without touching teamSpawns.
     */
    public List<String> teamNames() { return new ArrayList<>(teamSpawns.keySet()); }

    public List<TdmLocation> spawnsFor(String teamName) {
        // An unknown team gets the shared empty list, which rejects modification; only teams
        // created by addTeam hold a list that accepts new spawns.
        return teamSpawns.getOrDefault(teamName, Collections.emptyList());
    }

    public boolean createLoadout(String loadoutName) {
        // A duplicate name returns false and leaves the existing loadout untouched.
        if (loadouts.containsKey(loadoutName)) return false;
        loadouts.put(loadoutName, new CoreLoadout(loadoutName));
        return true;
    }

    public boolean deleteLoadout(String loadoutName) { return loadouts.remove(loadoutName) != null; }

    /**
     * Returns null for an unknown name.
     */
    public CoreLoadout getLoadout(String loadoutName) { return loadouts.get(loadoutName); }

    public List<String> loadoutNames() { return new ArrayList<>(loadouts.keySet()); }

    /* ---------- PvE helpers (id-based lookups return null for missing) ---------- */

    @Nullable public CorePveObjective getPveObjective(String objectiveId) {
        // Linear scan; if an id appears more than once, the first match in list order wins.
        for (CorePveObjective o : pveObjectives) if (o.id.equals(objectiveId)) return o;
        return null;
    }

    /**
     * Unlike the zone and instance helpers, this does not hand back an existing record: a taken id
     * yields null, so the caller can tell it was a duplicate.
     */
    @Nullable public CorePveObjective createPveObjective(String objectiveId, String type) {
        if (getPveObjective(objectiveId) != null) return null;       // already exists
        CorePveObjective o = new CorePveObjective(objectiveId);
        o.type = type;
        pveObjectives.add(o);
        return o;
    }

    public boolean removePveObjective(String objectiveId) {
        // Removes every objective with that id and returns true if at least one was found.
        return pveObjectives.removeIf(o -> o.id.equals(objectiveId));
    }

    public List<String> pveObjectiveIds() {
        List<String> ids = new ArrayList<>();
        for (CorePveObjective o : pveObjectives) ids.add(o.id);
        return ids;
    }

    @Nullable public CorePveZone getPveZone(String zoneId) {
        for (CorePveZone z : pveZones) if (z.id.equals(zoneId)) return z;
        return null;
    }

    /**
     * A known id returns its existing zone, so two calls with the same id leave one zone, not two.
     */
    public CorePveZone getOrCreatePveZone(String zoneId) {
        CorePveZone existing = getPveZone(zoneId);
        if (existing != null) return existing;
        CorePveZone z = new CorePveZone(zoneId);
        pveZones.add(z);
        return z;
    }

    public boolean removePveZone(String zoneId) { return pveZones.removeIf(z -> z.id.equals(zoneId)); }

    public List<String> pveZoneIds() {
        List<String> ids = new ArrayList<>();
        for (CorePveZone z : pveZones) ids.add(z.id);
        return ids;
    }

    @Nullable public CorePveInstance getPveInstance(String instanceId) {
        for (CorePveInstance i : pveInstances) if (i.id.equals(instanceId)) return i;
        return null;
    }

    public CorePveInstance getOrCreatePveInstance(String instanceId) {
        CorePveInstance existing = getPveInstance(instanceId);
        if (existing != null) return existing;
        CorePveInstance i = new CorePveInstance(instanceId);
        pveInstances.add(i);
        return i;
    }

    public boolean removePveInstance(String instanceId) {
        boolean removed = pveInstances.removeIf(i -> i.id.equals(instanceId));
        // The cleanup runs only when an instance was actually removed, so an unknown id leaves the
        // zones untouched.
        if (removed) {                                // strip references from zones
            for (CorePveZone z : pveZones) z.instanceIds.remove(instanceId);
        }
        return removed;
    }

    public List<String> pveInstanceIds() {
        // Ids follow the order of pveInstances, where getOrCreatePveInstance appends each new
        // record.
        List<String> ids = new ArrayList<>();
        for (CorePveInstance i : pveInstances) ids.add(i.id);
        return ids;
    }
}
