/*
 * Carries the quest catalog from server to client as a three-level tree: each Entry holds
 * ObjectiveSummary records, and each objective holds NpcSummary bindings listing the quest ids
 * that NPC offers. The server builds the packet from a ready list and calls write, which flattens
 * the tree depth-first with a count in front of every list. The client rebuilds the same tree in
 * the buffer constructor by reading in exactly that order. handle then hands the list to
 * ClientQuestState on queued work and asks both quest-showing screens to redraw.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.client.ClientQuestState;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.QuestWandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: full quest catalog with objectives and NPC bindings.
 * Client stores it in ClientQuestState.
 */
public class S2CSyncQuestsPacket {

    /**
     * One NPC bound to an objective: its entity UUID, a role string and the ids of quests it
     * offers. The list is stored as passed.
     */
    public static final class NpcSummary {
        public final UUID entityId;
        public final String role;
        public final List<String> offerQuestIds;

        public NpcSummary(UUID entityId, String role, List<String> offerQuestIds) {
            this.entityId = entityId;
            this.role = role;
            this.offerQuestIds = offerQuestIds;
        }
    }

    /**
     * An objective with its optional zone; zoneShape and zoneDimension are written and read
     * whatever hasZone holds, so the wire layout never branches on that flag.
     */
    public static final class ObjectiveSummary {
        public final String id;
        public final String name;
        public final boolean hasZone;
        public final String zoneShape;
        public final String zoneDimension;
        public final List<NpcSummary> npcBindings;

        public ObjectiveSummary(String id, String name, boolean hasZone, String zoneShape, String zoneDimension,
                List<NpcSummary> npcBindings) {
            this.id = id;
            this.name = name;
            this.hasZone = hasZone;
            this.zoneShape = zoneShape;
            this.zoneDimension = zoneDimension;
            this.npcBindings = npcBindings;
        }
    }

    /**
     * One quest as the client sees it: status is a plain string, the reward is an item id string
     * plus a count, and the objectives are nested in send order.
     */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String description;
        public final String status;
        public final String rewardItemId;
        public final int rewardCount;
        public final List<ObjectiveSummary> objectives;

        public Entry(String id, String name, String description, String status, String rewardItemId, int rewardCount,
                List<ObjectiveSummary> objectives) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.status = status;
            this.rewardItemId = rewardItemId;
            this.rewardCount = rewardCount;
            this.objectives = objectives;
        }
    }

    private final List<Entry> entries;

    public S2CSyncQuestsPacket(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Reads the tree back in the exact order write emits it, taking a count before each list and
     * sizing the list from it. For example, take an entry with 2 objectives where the first binds
     * 1 NPC offering 3 quests. It consumes the objective count 2, then an NPC count of 1 and an
     * offer count of 3 for the first objective, before the second objective's fields start.
     */
    public S2CSyncQuestsPacket(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String desc = buf.m_130277_();
            String status = buf.m_130277_();
            String rewardItemId = buf.m_130277_();
            int rewardCount = buf.m_130242_();
            int objCount = buf.m_130242_();
            List<ObjectiveSummary> objSummaries = new ArrayList<>(objCount);
            for (int o = 0; o < objCount; o++) {
                String objId = buf.m_130277_();
                String objName = buf.m_130277_();
                boolean hasZone = buf.readBoolean();
                String zoneShape = buf.m_130277_();
                String zoneDim = buf.m_130277_();
                int npcCount = buf.m_130242_();
                List<NpcSummary> npcs = new ArrayList<>(npcCount);
                for (int k = 0; k < npcCount; k++) {
                    UUID entityId = buf.m_130259_();
                    String role = buf.m_130277_();
                    int offerN = buf.m_130242_();
                    List<String> offers = new ArrayList<>(offerN);
                    for (int oo = 0; oo < offerN; oo++) offers.add(buf.m_130277_());
                    npcs.add(new NpcSummary(entityId, role, offers));
                }
                objSummaries.add(new ObjectiveSummary(objId, objName, hasZone, zoneShape, zoneDim, npcs));
            }
            list.add(new Entry(id, name, desc, status, rewardItemId, rewardCount, objSummaries));
        }
        entries = list;
    }

    /**
     * Depth-first order: the entry fields and objective count, then each objective's fields and
     * NPC count, then each NPC's UUID, role and offer count followed by the offers. Any change
     * here needs the same change in the buffer constructor, or every later field is misread.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.id);
            buf.m_130070_(e.name);
            buf.m_130070_(e.description);
            buf.m_130070_(e.status);
            buf.m_130070_(e.rewardItemId);
            buf.m_130130_(e.rewardCount);
            buf.m_130130_(e.objectives.size());
            for (ObjectiveSummary o : e.objectives) {
                buf.m_130070_(o.id);
                buf.m_130070_(o.name);
                buf.writeBoolean(o.hasZone);
                buf.m_130070_(o.zoneShape);
                buf.m_130070_(o.zoneDimension);
                buf.m_130130_(o.npcBindings.size());
                for (NpcSummary n : o.npcBindings) {
                    buf.m_130077_(n.entityId);
                    buf.m_130070_(n.role);
                    buf.m_130130_(n.offerQuestIds.size());
                    for (String offer : n.offerQuestIds) buf.m_130070_(offer);
                }
            }
        }
    }

    /**
     * enqueueWork defers the state change and the screen refreshes to the client's main thread.
     * setPacketHandled is called on the current thread right after the work is queued.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // State is replaced before the screens refresh, so they redraw from the new catalog.
            ClientQuestState.update(entries);
            // Refresh any open screens that show quest data.
            LoadoutChestScreen.refreshIfOpen();
            QuestWandScreen.refreshIfOpen();
        });
        c.setPacketHandled(true);
    }
}
