/*
 * Keeps authored quests, each player's quest status and each player's completed and failed
 * objective ids in insertion-ordered maps, and round-trips them through a CompoundTag. m_7176_
 * flattens every map into lists of small compounds, and load rebuilds a fresh instance from the
 * same keys. get hands load, the no-argument constructor and DATA_NAME to the level's m_8895_()
 * storage, so callers share whatever instance comes back. Each mutator that succeeds calls
 * m_77762_, and the read methods never do. Status and objective progress sit in separate maps, so
 * setStatus never touches objective marks and the objective methods never touch status.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-scoped (attached to the overworld) persistent store of every authored quest, every
 * player's status per quest, and every player's per-objective completion progress.
 */
public class QuestRegistry extends SavedData {

    private static final String DATA_NAME = "enderchestclone_quests";

    /**
     * Statuses are plain strings compared with equals; NOT_STARTED is never stored by setStatus
     * and is what getStatus reports for any missing entry.
     */
    public static final String NOT_STARTED = "NOT_STARTED";
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";

    /**
     * LinkedHashMap keeps creation order, so saves, event loops and questIds all walk quests in
     * the order they were created or loaded.
     */
    private final Map<String, CoreQuest> quests = new LinkedHashMap<>();
    /** playerUUID -> questId -> status */
    private final Map<UUID, Map<String, String>> playerStatus = new LinkedHashMap<>();
    /** playerUUID -> questId -> set of completed objective ids */
    private final Map<UUID, Map<String, Set<String>>> completedObjectives = new LinkedHashMap<>();
    /** playerUUID -> questId -> objective ids marked FAILED */
    private final Map<UUID, Map<String, Set<String>>> failedObjectives = new LinkedHashMap<>();

    public Map<String, CoreQuest> getQuests() {
        return quests;
    }

    @Nullable
    public CoreQuest getQuest(String id) {
        return quests.get(id);
    }

    public boolean createQuest(String id, String name) {
        // A duplicate id returns false and leaves the existing quest, including its name and
        // objectives, unchanged.
        if (quests.containsKey(id)) {
            return false;
        }
        CoreQuest quest = new CoreQuest(id);
        // A null name falls back to the id, so a quest created as ("q1", null) is saved with name
        // "q1".
        quest.name = name != null ? name : id;
        quests.put(id, quest);
        m_77762_();
        return true;
    }

    public boolean deleteQuest(String id) {
        // Only the status entries for the id are purged; completed and failed objective sets for
        // it stay in their maps and are still written by m_7176_.
        boolean removed = quests.remove(id) != null;
        if (removed) {
            for (Map<String, String> statuses : playerStatus.values()) {
                statuses.remove(id);
            }
            m_77762_();
        }
        return removed;
    }

    public boolean setDescription(String id, String description) {
        CoreQuest quest = quests.get(id);
        if (quest == null) {
            return false;
        }
        quest.description = description;
        m_77762_();
        return true;
    }

    public boolean setReward(String id, String itemId, int count, @Nullable CompoundTag nbt) {
        CoreQuest quest = quests.get(id);
        if (quest == null) {
            return false;
        }
        quest.rewardItemId = itemId;
        quest.rewardCount = count;
        quest.rewardNbt = nbt;
        m_77762_();
        return true;
    }

    // ---- player quest status ----

    public String getStatus(UUID playerId, String questId) {
        Map<String, String> statuses = playerStatus.get(playerId);
        // Both a player with no map and a quest with no entry resolve to NOT_STARTED, so this
        // never returns null.
        return statuses == null ? NOT_STARTED : statuses.getOrDefault(questId, NOT_STARTED);
    }

    /** @return the previous status, or null if the quest does not exist */
    @Nullable
    public String setStatus(UUID playerId, String questId, String status) {
        // An unknown quest id leaves every map unchanged and returns null, which callers can tell
        // apart from a real previous status.
        if (!quests.containsKey(questId)) {
            return null;
        }
        Map<String, String> statuses = playerStatus.computeIfAbsent(playerId, id -> new LinkedHashMap<>());
        String previous;
        // Setting NOT_STARTED deletes the entry instead of storing it, which keeps the per-player
        // map limited to non-default statuses and keeps saves small.
        if (NOT_STARTED.equals(status)) {
            previous = statuses.remove(questId);
        } else {
            previous = statuses.put(questId, status);
        }
        m_77762_();
        // A first transition reports NOT_STARTED: setting IN_PROGRESS for a player with no entry
        // makes put return null, and the method returns NOT_STARTED.
        return previous != null ? previous : NOT_STARTED;
    }

    /** 任务id → 当前玩家任务状态（仅含已设置非 NOT_STARTED 的任务）。 */
    public Map<String, String> statusesFor(UUID playerId) {
        // Returns the live per-player map when one exists, or an immutable empty map for a player
        // never given a status.
        return playerStatus.getOrDefault(playerId, Map.of());
    }

    // ---- objective progress ----

    public boolean isObjectiveComplete(UUID playerId, String questId, String objectiveId) {
        Map<String, Set<String>> byQuest = completedObjectives.get(playerId);
        // getOrDefault with Set.of() lets a missing quest entry read as not complete without
        // creating empty sets.
        return byQuest != null && byQuest.getOrDefault(questId, Set.of()).contains(objectiveId);
    }

    public boolean isObjectiveFailed(UUID playerId, String questId, String objectiveId) {
        Map<String, Set<String>> byQuest = failedObjectives.get(playerId);
        return byQuest != null && byQuest.getOrDefault(questId, Set.of()).contains(objectiveId);
    }

    /** Marks the objective complete for the player; also clears any FAILED flag. */
    public void markObjectiveComplete(UUID playerId, String questId, String objectiveId) {
        // Both levels are created on demand; adding an id that is already present leaves the set
        // unchanged but still calls m_77762_.
        completedObjectives.computeIfAbsent(playerId, id -> new LinkedHashMap<>())
                .computeIfAbsent(questId, id -> new LinkedHashSet<>()).add(objectiveId);
        // Completion wins over failure: the FAILED mark is dropped so an objective is never left
        // both complete and failed by this call.
        Map<String, Set<String>> failedByQuest = failedObjectives.get(playerId);
        if (failedByQuest != null) {
            Set<String> failedSet = failedByQuest.get(questId);
            if (failedSet != null) {
                failedSet.remove(objectiveId);
            }
        }
        m_77762_();
    }

    /** Marks the objective FAILED for the player. */
    public void markObjectiveFailed(UUID playerId, String questId, String objectiveId) {
        // The reverse does not hold here: marking failed leaves any existing completed mark in
        // place.
        failedObjectives.computeIfAbsent(playerId, id -> new LinkedHashMap<>())
                .computeIfAbsent(questId, id -> new LinkedHashSet<>()).add(objectiveId);
        m_77762_();
    }

    /**
     * Clears both COMPLETED and FAILED progress for one objective.
     */
    public void clearObjectiveProgress(UUID playerId, String questId, String objectiveId) {
        // Removes the id from each set but keeps the (possibly now empty) set and player map;
        // empty sets write no entries in saveObjectiveMap, so they disappear after a reload.
        Map<String, Set<String>> completedByQuest = completedObjectives.get(playerId);
        if (completedByQuest != null) {
            Set<String> set = completedByQuest.get(questId);
            if (set != null) {
                set.remove(objectiveId);
            }
        }
        Map<String, Set<String>> failedByQuest = failedObjectives.get(playerId);
        if (failedByQuest != null) {
            Set<String> set = failedByQuest.get(questId);
            if (set != null) {
                set.remove(objectiveId);
            }
        }
        m_77762_();
    }

    /** Clears all objective progress for a quest. Used when (re)starting a quest. */
    public void resetObjectiveProgress(UUID playerId, String questId) {
        // Drops the whole per-quest set in both maps instead of clearing it item by item.
        Map<String, Set<String>> completedByQuest = completedObjectives.get(playerId);
        if (completedByQuest != null) {
            completedByQuest.remove(questId);
        }
        Map<String, Set<String>> failedByQuest = failedObjectives.get(playerId);
        if (failedByQuest != null) {
            failedByQuest.remove(questId);
        }
        m_77762_();
    }

    /** @return true when every objective of the quest is complete for the player */
    public boolean areAllObjectivesComplete(UUID playerId, String questId) {
        CoreQuest quest = quests.get(questId);
        // An unknown quest counts as not complete.
        if (quest == null) {
            return false;
        }
        // A quest with no objectives passes the loop untouched and returns true.
        for (CoreObjective objective : quest.objectives) {
            if (!isObjectiveComplete(playerId, questId, objective.id)) {
                return false;
            }
        }
        return true;
    }

    // ---- persistence ----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each quest becomes one compound carrying id, name and description, so load can rebuild
        // it without knowing the order.
        ListTag questList = new ListTag();
        for (CoreQuest quest : quests.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", quest.id);
            t.m_128359_("name", quest.name);
            t.m_128359_("description", quest.description);
            // Reward keys are written only when rewardItemId is set; a count or NBT without an
            // item id is not saved and load resets them to defaults.
            if (quest.rewardItemId != null) {
                t.m_128359_("rewardItemId", quest.rewardItemId);
                t.m_128405_("rewardCount", quest.rewardCount);
                if (quest.rewardNbt != null) {
                    t.m_128365_("rewardNbt", quest.rewardNbt);
                }
            }
            // saveExtras runs after the core keys and load calls loadExtras after reading them, so
            // the two stay symmetric.
            quest.saveExtras(t);
            questList.add(t);
        }
        tag.m_128365_("quests", questList);

        // Status is flattened to one compound per (player, quest) pair, e.g. two players each with
        // one status give two entries.
        ListTag statusList = new ListTag();
        for (Map.Entry<UUID, Map<String, String>> playerEntry : playerStatus.entrySet()) {
            for (Map.Entry<String, String> questEntry : playerEntry.getValue().entrySet()) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("player", playerEntry.getKey());
                t.m_128359_("quest", questEntry.getKey());
                t.m_128359_("status", questEntry.getValue());
                statusList.add(t);
            }
        }
        tag.m_128365_("status", statusList);

        // Completed and failed progress go under separate keys with the same flat layout, read
        // back by loadObjectiveMap.
        tag.m_128365_("completedObjectives", saveObjectiveMap(completedObjectives));
        tag.m_128365_("failedObjectives", saveObjectiveMap(failedObjectives));
        return tag;
    }

    /**
     * Writes one compound per (player, quest, objective) triple: a player with quest q holding
     * {o1, o2} yields two entries that share player and quest.
     */
    private static ListTag saveObjectiveMap(Map<UUID, Map<String, Set<String>>> map) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Map<String, Set<String>>> playerEntry : map.entrySet()) {
            for (Map.Entry<String, Set<String>> questEntry : playerEntry.getValue().entrySet()) {
                for (String objectiveId : questEntry.getValue()) {
                    CompoundTag t = new CompoundTag();
                    t.m_128362_("player", playerEntry.getKey());
                    t.m_128359_("quest", questEntry.getKey());
                    t.m_128359_("objective", objectiveId);
                    list.add(t);
                }
            }
        }
        return list;
    }

    private static void loadObjectiveMap(CompoundTag tag, String key, Map<UUID, Map<String, Set<String>>> map) {
        // 10 = compound tag type
        ListTag list = tag.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Entries are regrouped by player then quest; repeated triples collapse into one set
            // member.
            map.computeIfAbsent(t.m_128342_("player"), id -> new LinkedHashMap<>())
                    .computeIfAbsent(t.m_128461_("quest"), id -> new LinkedHashSet<>())
                    .add(t.m_128461_("objective"));
        }
    }

    private static QuestRegistry load(CompoundTag tag) {
        QuestRegistry data = new QuestRegistry();
        // The same compound type id as in loadObjectiveMap filters the list, so the quest, status
        // and objective lists are read the same way.
        ListTag questList = tag.m_128437_("quests", 10);
        for (int i = 0; i < questList.size(); i++) {
            CompoundTag t = questList.m_128728_(i);
            CoreQuest quest = new CoreQuest(t.m_128461_("id"));
            quest.name = t.m_128461_("name");
            // A missing description loads as an empty string rather than null, unlike name, which
            // is read directly.
            quest.description = t.m_128441_("description") ? t.m_128461_("description") : "";
            if (t.m_128441_("rewardItemId")) {
                quest.rewardItemId = t.m_128461_("rewardItemId");
                quest.rewardCount = t.m_128451_("rewardCount");
                // rewardNbt is restored only when present; otherwise it stays null, matching the
                // save branch that skips null NBT.
                quest.rewardNbt = t.m_128441_("rewardNbt") ? t.m_128469_("rewardNbt") : null;
            }
            quest.loadExtras(t);
            data.quests.put(quest.id, quest);
        }

        ListTag statusList = tag.m_128437_("status", 10);
        for (int i = 0; i < statusList.size(); i++) {
            CompoundTag t = statusList.m_128728_(i);
            // Status strings are restored verbatim, with no check against the four constants.
            data.playerStatus.computeIfAbsent(t.m_128342_("player"), id -> new LinkedHashMap<>())
                    .put(t.m_128461_("quest"), t.m_128461_("status"));
        }

        loadObjectiveMap(tag, "completedObjectives", data.completedObjectives);
        loadObjectiveMap(tag, "failedObjectives", data.failedObjectives);
        return data;
    }

    public static QuestRegistry get(ServerLevel overworld) {
        // Callers in this document pass the level from the server's m_129783_(), whatever
        // dimension the player is in.
        return overworld.m_8895_().m_164861_(QuestRegistry::load, QuestRegistry::new, DATA_NAME);
    }

    /** Snapshot of all quest ids. */
    public List<String> questIds() {
        // Copies the keys, so callers can iterate while quests are created or deleted.
        return new ArrayList<>(quests.keySet());
    }
}
