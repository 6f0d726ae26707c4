/*
 * Holds one NPC's dialogue as a fixed grid of six nodes with three responses each, and converts it
 * to and from NBT. get reads the compound stored under the root key in the entity's persistent
 * data, or an empty one, and fromTag fills a freshly built default tree from it. Entries that are
 * missing or short leave the defaults in place. Changes made to the returned object only persist
 * once save writes toTag back under the same key, replacing whatever was there. Node 0 is the
 * entry point: hasAnyDialogue looks only at it, and the runtime always opens there.
 */
package com.example.enderchestclone.core;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.LivingEntity;

/**
 * NBT-backed dialogue tree for one NPC. Dialogue runs as a small node graph:
 * each node holds some NPC text plus a few player responses, and each response
 * can jump to another node, end the conversation, or trigger an effect
 * (hostility, moving the NPC, kicking off an objective, running a command).
 *
 * <p>Stored in the entity's {@code getPersistentData()} under
 * {@link #TAG_ROOT}.
 */
public final class NpcDialogueData {
    /**
     * Everything is nested under this one key, so the dialogue tree sits beside other
     * persistent-data entries and save replaces only this subtree.
     */
    private static final String TAG_ROOT = "EccNpcDialogue";

    private static final String TAG_NODES = "nodes";

    private static final String TAG_TEXT = "text";
    private static final String TAG_RESPONSES = "responses";

    private static final String TAG_RTEXT = "rtext";
    private static final String TAG_TARGET = "target";
    private static final String TAG_EFFECT = "effect";
    private static final String TAG_MOVE_POS = "movePos";
    private static final String TAG_QUEST_ID = "questId";
    private static final String TAG_OBJECTIVE_ID = "objectiveId";
    private static final String TAG_COMMAND = "command";

    /**
     * Fixed sizes: toTag always writes all six nodes with three responses each, empty slots
     * included, and fromTag ignores any list entries past these counts.
     */
    public static final int NODE_COUNT = 6;
    public static final int RESPONSE_COUNT = 3;

    /**
     * Stored by constant name. On load, a missing or unrecognised name becomes NONE, so renaming a
     * constant turns saved responses that use the old name into NONE.
     */
    public enum Effect {
        NONE, HOSTILE, MOVE, OBJECTIVE, COMMAND
    }

    /** A single player response option. */
    public static final class Response {
        /**
         * Empty text marks an unused response slot; see isEmpty.
         */
        public String text = "";
        /** Index of the node to jump to, or {@link #END_CONVERSATION} to close the panel. */
        public int targetNode = END_CONVERSATION;
        public Effect effect = Effect.NONE;
        /**
         * Null means no move target. toTag omits the key in that case, and fromTag reads a missing
         * key back as null.
         */
        @Nullable
        public BlockPos movePos;
        public String questId = "";
        public String objectiveId = "";
        public String command = "";

        public boolean isEmpty() {
            return text.isEmpty();
        }
    }

    /** One page of NPC dialogue plus its responses. */
    public static final class Node {
        public String text = "";
        /**
         * The constructor fills every slot, so any index from 0 to RESPONSE_COUNT - 1 can be read
         * without a null check.
         */
        public final Response[] responses = new Response[RESPONSE_COUNT];

        public Node() {
            for (int i = 0; i < RESPONSE_COUNT; i++) {
                responses[i] = new Response();
            }
        }

        public boolean isEmpty() {
            return text.isEmpty();
        }
    }

    /**
     * Lies outside the valid node indices 0 to NODE_COUNT - 1, so it can never be mistaken for a
     * real node.
     */
    public static final int END_CONVERSATION = -1;

    public final Node[] nodes = new Node[NODE_COUNT];

    public NpcDialogueData() {
        for (int i = 0; i < NODE_COUNT; i++) {
            nodes[i] = new Node();
        }
    }

    /** True when the NPC has any conversation content worth opening a panel for. */
    public boolean hasAnyDialogue() {
        // Only node 0 counts, so a tree with text only in later nodes reports no dialogue and
        // never opens.
        return !nodes[0].isEmpty();
    }

    public static NpcDialogueData get(LivingEntity entity) {
        // Each call builds a new object from the stored NBT. Two callers editing separately will
        // overwrite each other on save.
        return fromTag(entity.getPersistentData().m_128425_(TAG_ROOT, 10)
                ? entity.getPersistentData().m_128469_(TAG_ROOT) : new CompoundTag());
    }

    public void save(LivingEntity entity) {
        // Replaces the whole root entry with a full snapshot of all nodes.
        entity.getPersistentData().m_128365_(TAG_ROOT, toTag());
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();

        ListTag nodeList = new ListTag();
        for (Node node : nodes) {
            CompoundTag nodeTag = new CompoundTag();
            nodeTag.m_128359_(TAG_TEXT, node.text);
            ListTag respList = new ListTag();
            for (Response resp : node.responses) {
                CompoundTag rTag = new CompoundTag();
                rTag.m_128359_(TAG_RTEXT, resp.text);
                // The target index is written as-is, with no range check against NODE_COUNT.
                rTag.m_128405_(TAG_TARGET, resp.targetNode);
                rTag.m_128359_(TAG_EFFECT, resp.effect.name());
                // The position tag is written only when set, which is how fromTag tells null from
                // a real position.
                if (resp.movePos != null) {
                    rTag.m_128365_(TAG_MOVE_POS, NbtUtils.m_129224_(resp.movePos));
                }
                rTag.m_128359_(TAG_QUEST_ID, resp.questId);
                rTag.m_128359_(TAG_OBJECTIVE_ID, resp.objectiveId);
                rTag.m_128359_(TAG_COMMAND, resp.command);
                respList.add(rTag);
            }
            nodeTag.m_128365_(TAG_RESPONSES, respList);
            nodeList.add(nodeTag);
        }
        tag.m_128365_(TAG_NODES, nodeList);

        return tag;
    }

    public static NpcDialogueData fromTag(CompoundTag tag) {
        NpcDialogueData data = new NpcDialogueData();

        // A missing or differently typed nodes entry yields an empty list, leaving all six default
        // nodes untouched.
        ListTag nodeList = tag.m_128437_(TAG_NODES, 10);
        // Both bounds are needed: a short list leaves the remaining nodes at their defaults, and a
        // long list is cut off at six.
        for (int i = 0; i < nodeList.size() && i < NODE_COUNT; i++) {
            CompoundTag nodeTag = nodeList.m_128728_(i);
            Node node = data.nodes[i];
            node.text = nodeTag.m_128461_(TAG_TEXT);
            ListTag respList = nodeTag.m_128437_(TAG_RESPONSES, 10);
            for (int r = 0; r < respList.size() && r < RESPONSE_COUNT; r++) {
                CompoundTag rTag = respList.m_128728_(r);
                Response resp = node.responses[r];
                resp.text = rTag.m_128461_(TAG_RTEXT);
                // A missing target falls back to END_CONVERSATION rather than the int default 0.
                // Without this, an incomplete response would jump back to the start node instead
                // of closing.
                resp.targetNode = rTag.m_128441_(TAG_TARGET) ? rTag.m_128451_(TAG_TARGET) : END_CONVERSATION;
                try {
                    // valueOf throws on a name that matches no constant, and the catch below maps
                    // that to NONE.
                    resp.effect = rTag.m_128441_(TAG_EFFECT)
                            ? Effect.valueOf(rTag.m_128461_(TAG_EFFECT)) : Effect.NONE;
                } catch (IllegalArgumentException e) {
                    resp.effect = Effect.NONE;
                }
                resp.movePos = rTag.m_128441_(TAG_MOVE_POS)
                        ? NbtUtils.m_129239_(rTag.m_128469_(TAG_MOVE_POS)) : null;
                // Missing string keys read back as empty strings, which matches the field
                // defaults.
                resp.questId = rTag.m_128461_(TAG_QUEST_ID);
                resp.objectiveId = rTag.m_128461_(TAG_OBJECTIVE_ID);
                resp.command = rTag.m_128461_(TAG_COMMAND);
            }
        }
        return data;
    }
}
