package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-player wand interaction context: one {@link WandContext} per player, created on first use.
 *
 * <p>Wand modes: {@code select}, {@code loot}, {@code zone}, {@code npc}, {@code trigger}.</p>
 */
public final class QuestWandContextManager {

    public static final String MODE_SELECT = "select";
    public static final String MODE_LOOT = "loot";
    public static final String MODE_ZONE = "zone";
    public static final String MODE_NPC = "npc";
    public static final String MODE_TRIGGER = "trigger";

    public static final List<String> MODES = List.of(MODE_SELECT, MODE_LOOT, MODE_ZONE, MODE_NPC, MODE_TRIGGER);

    /**
     * Mutable holder. Callers read and write its fields directly, and nothing here checks them.
     */
    public static final class WandContext {
        @Nullable public String questId;
        @Nullable public String objectiveId;
        /** One of MODE_SELECT / MODE_LOOT / MODE_ZONE / MODE_NPC / MODE_TRIGGER. */
        public String mode = MODE_SELECT;

        /** Pending 框选 area corners. */
        @Nullable public BlockPos pendingPos1;
        @Nullable public BlockPos pendingPos2;
        /** Pending shape, "cuboid" by default. */
        public String pendingShape = "cuboid";
        /** Pending polygon vertices. */
        public final List<BlockPos> pendingPolygonPoints = new ArrayList<>();

        /** Pending NPC pick. */
        @Nullable public UUID pendingNpcEntityId;

        /** Pending path points; {@code collectingPathPoints} tells whether points are being
         *  recorded, independently of whether the list is empty. */
        public final List<BlockPos> pendingPathPoints = new ArrayList<>();
        public boolean collectingPathPoints = false;

        /** Pending NPC dialogue state (dialogue map key). */
        @Nullable public String pendingDialogueState;

        /** Pending trigger position. */
        @Nullable public BlockPos pendingTriggerPos;

        /** Returns the bound CoreQuest from registry, or null. */
        @Nullable public CoreQuest boundQuest(ServerLevel overworld) {
            // Only ids are kept, so a deleted quest makes this return null instead of a stale
            // object.
            if (questId == null) return null;
            return QuestRegistry.get(overworld).getQuest(questId);
        }

        @Nullable public CoreObjective boundObjective(ServerLevel overworld) {
            CoreQuest quest = boundQuest(overworld);
            // Null when either id is unset, or when getObjective finds nothing for the stored
            // objective id.
            return quest == null || objectiveId == null ? null : quest.getObjective(objectiveId);
        }
    }

    /** Player UUID → context. */
    private static final Map<UUID, WandContext> CONTEXTS = new ConcurrentHashMap<>();

    private QuestWandContextManager() {}

    public static WandContext get(UUID playerId) {
        // Creates a context in select mode on first use, so get never returns null.
        return CONTEXTS.computeIfAbsent(playerId, id -> new WandContext());
    }

    public static void clear(UUID playerId) {
        // The next get after this starts again from the defaults.
        CONTEXTS.remove(playerId);
    }
}
