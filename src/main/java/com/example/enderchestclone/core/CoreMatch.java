package com.example.enderchestclone.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Runtime state of a single match on one map. Not persisted.
 */
public final class CoreMatch {
    public final String mapName;

    public enum State { WAITING, RUNNING }

    /**
     * New matches start WAITING, and resetForNextMatch returns here.
     */
    public State state = State.WAITING;
    public int ticksRemaining = 0;

    /** team name -> set of player UUIDs currently joined to that team */
    public final Map<String, Set<UUID>> teamPlayers = new LinkedHashMap<>();
    public final Map<String, Integer> teamKills = new LinkedHashMap<>();

    /** Per-player kill/death stats. */
    public final Map<UUID, Integer> playerKills = new LinkedHashMap<>();
    public final Map<UUID, Integer> playerDeaths = new LinkedHashMap<>();

    /** player UUID -> game tick (server time) until which they can't be hurt after respawning */
    public final Map<UUID, Long> invincibleUntilTick = new LinkedHashMap<>();

    /** Players whose death has already been counted; prevents double counting. */
    public final Set<UUID> deathAlreadyCounted = new LinkedHashSet<>();

    // ---------------- Round-based (bomb) state ----------------
    public enum RoundPhase { NONE, ACTIVE, BOMB_PLANTED }

    public RoundPhase roundPhase = RoundPhase.NONE;
    public int currentRound = 0;
    public final Map<String, Integer> roundsWon = new LinkedHashMap<>();
    public String attackingTeam;
    public String defendingTeam;
    public final Set<UUID> aliveThisRound = new LinkedHashSet<>();
    public int roundTicksRemaining;

    public boolean bombPlanted = false;
    @Nullable
    public TdmLocation bombLocation;
    @Nullable
    public UUID bombMarkerEntityId;
    public int bombFuseTicksRemaining;

    @Nullable
    public UUID plantingPlayer;
    @Nullable
    public TdmLocation plantingSite;
    public int plantTicksElapsed;

    @Nullable
    public UUID defusingPlayer;
    public int defuseTicksElapsed;

    // ---------------- Domination state ----------------
    /** Point index (into CoreMap.objectivePoints) -> owning team name. Missing = neutral. */
    public final Map<Integer, String> domPointOwner = new LinkedHashMap<>();
    /** Point index -> team currently capturing it. */
    public final Map<Integer, String> domCapturingTeam = new LinkedHashMap<>();
    /** Point index -> capture progress in ticks. */
    public final Map<Integer, Integer> domCaptureTicks = new LinkedHashMap<>();

    // ---------------- Hardpoint state ----------------
    /** Index of the currently-active hardpoint zone, -1 = none chosen yet this match. */
    public int hardpointActiveIndex = -1;
    public int hardpointRotationTicksRemaining;
    @Nullable
    public String hardpointControllingTeam;

    // ---------------- Payload state ----------------
    /** Which segment of the payload route is currently being contested (0-based). */
    public int payloadSegmentIndex = 0;
    /** Progress already made along the current segment. */
    public double payloadSegmentProgress = 0;
    @Nullable
    public String payloadControllingTeam;

    // ---------------- Infected state ----------------
    /** Team names of the survivors and the infected. */
    @Nullable
    public String survivorTeam;
    @Nullable
    public String infectedTeam;

    /** player UUID -> core-shop money. */
    public final Map<UUID, Integer> money = new LinkedHashMap<>();

    /** Buy-time window state. */
    public boolean buyWindowOpen = false;
    public int buyTicksRemaining = 0;
    // ---------------- PvE state ----------------
    public final Set<String> pveUnlockedObjectives = new LinkedHashSet<>();
    public final Set<String> pveCompletedObjectives = new LinkedHashSet<>();
    public final Map<String, Integer> pveCaptureTicks = new LinkedHashMap<>();
    public final Map<String, Integer> pveStructureHp = new LinkedHashMap<>();
    public final Map<String, Integer> pveKillCount = new LinkedHashMap<>();
    public final Map<String, UUID> pveCarriers = new LinkedHashMap<>();

    public CoreMatch(String mapName) {
        this.mapName = mapName;
    }

    /**
     * A team's first win creates its entry at 1. Teams with no wins stay absent and read as 0
     * through roundsWonBy.
     */
    public void addRoundWin(String teamName) {
        roundsWon.merge(teamName, 1, Integer::sum);
    }

    public int roundsWonBy(String teamName) {
        return roundsWon.getOrDefault(teamName, 0);
    }

    public void resetPlantState() {
        plantingPlayer = null;
        plantingSite = null;
        plantTicksElapsed = 0;
    }

    public void resetDefuseState() {
        defusingPlayer = null;
        defuseTicksElapsed = 0;
    }

    public int moneyOf(UUID playerId) {
        return money.getOrDefault(playerId, 0);
    }

    /**
     * Fails with no change when the balance is short, and a player with no entry has 0. Example:
     * 800, spend 650 leaves 150; spending 200 then returns false and 150 is kept.
     */
    public boolean trySpend(UUID playerId, int amount) {
        int current = moneyOf(playerId);
        if (current < amount) return false;
        money.put(playerId, current - amount);
        return true;
    }

    /**
     * Also clears plant and defuse progress, so one call leaves no half-finished action tied to
     * the old bomb.
     */
    public void resetBombState() {
        bombPlanted = false;
        bombLocation = null;
        bombMarkerEntityId = null;
        bombFuseTicksRemaining = 0;
        resetPlantState();
        resetDefuseState();
    }

    /**
     * Sums set sizes, so a player placed in two teams is counted twice.
     */
    public int playerCount() {
        int total = 0;
        for (Set<UUID> players : teamPlayers.values()) total += players.size();
        return total;
    }

    /** Which team (by name) this player is currently on for this match, or null if not in-match. */
    public String teamOf(UUID playerId) {
        for (Map.Entry<String, Set<UUID>> entry : teamPlayers.entrySet()) {
            if (entry.getValue().contains(playerId)) return entry.getKey();
        }
        return null;
    }

    public boolean contains(UUID playerId) {
        return teamOf(playerId) != null;
    }

    /** Adds the player to whichever team name is currently smallest (ties -> first in the list). */
    public String addBalanced(UUID playerId, List<String> mapTeamNames) {
        String smallest = null;
        int smallestSize = Integer.MAX_VALUE;
        for (String teamName : mapTeamNames) {
            int size = teamPlayers.getOrDefault(teamName, Collections.emptySet()).size();
            if (size < smallestSize) {
                smallestSize = size;
                smallest = teamName;
            }
        }
        if (smallest == null) return null;
        teamPlayers.computeIfAbsent(smallest, key -> new LinkedHashSet<>()).add(playerId);
        return smallest;
    }

    /**
     * Does not remove the player from any other team. Call remove first to keep one team per
     * player.
     */
    public void addToTeam(UUID playerId, String teamName) {
        teamPlayers.computeIfAbsent(teamName, key -> new LinkedHashSet<>()).add(playerId);
    }

    /**
     * Only team membership is cleared. Kills, deaths, money and invincibility entries for the
     * player stay.
     */
    public void remove(UUID playerId) {
        for (Set<UUID> players : teamPlayers.values()) players.remove(playerId);
    }

    /**
     * Teams without kills are absent from teamKills and read as 0 through killsOf.
     */
    public void addKill(String scoringTeam) {
        teamKills.merge(scoringTeam, 1, Integer::sum);
    }

    public int killsOf(String teamName) {
        return teamKills.getOrDefault(teamName, 0);
    }

    public void addPlayerKill(UUID playerId) {
        playerKills.merge(playerId, 1, Integer::sum);
    }

    public void addPlayerDeath(UUID playerId) {
        playerDeaths.merge(playerId, 1, Integer::sum);
    }

    public int killsOf(UUID playerId) {
        return playerKills.getOrDefault(playerId, 0);
    }

    public int deathsOf(UUID playerId) {
        return playerDeaths.getOrDefault(playerId, 0);
    }

    /**
     * The check is strictly before the stored tick: with 1060 stored, tick 1059 is protected and
     * 1060 is not. A player with no entry is never invincible.
     */
    public boolean isInvincible(UUID playerId, long currentTick) {
        Long until = invincibleUntilTick.get(playerId);
        return until != null && currentTick < until;
    }

    /** Called between matches — discards all per-match stats for a fresh start. */
    public void resetForNextMatch() {
        teamPlayers.clear();
        teamKills.clear();
        playerKills.clear();
        playerDeaths.clear();
        invincibleUntilTick.clear();
        deathAlreadyCounted.clear();
        state = State.WAITING;
        roundPhase = RoundPhase.NONE;
        currentRound = 0;
        roundsWon.clear();
        attackingTeam = null;
        defendingTeam = null;
        aliveThisRound.clear();
        roundTicksRemaining = 0;
        resetBombState();
        domPointOwner.clear();
        domCapturingTeam.clear();
        domCaptureTicks.clear();
        // Back to -1 so the next match chooses its first hardpoint zone afresh.
        hardpointActiveIndex = -1;
        hardpointRotationTicksRemaining = 0;
        hardpointControllingTeam = null;
        payloadSegmentIndex = 0;
        payloadSegmentProgress = 0;
        payloadControllingTeam = null;
        survivorTeam = null;
        infectedTeam = null;
        // Balances do not carry into the next match.
        money.clear();
        buyWindowOpen = false;
        buyTicksRemaining = 0;
        pveUnlockedObjectives.clear();
        pveCompletedObjectives.clear();
        pveCaptureTicks.clear();
        pveStructureHp.clear();
        pveKillCount.clear();
        pveCarriers.clear();
    }
}
