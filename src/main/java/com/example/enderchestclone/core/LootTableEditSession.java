/*
 * Shows a CoreLootTable in a chest-style LootTableMenu and writes the edited slots back when the
 * menu calls its save callback. The table can come from a quest objective, a
 * CustomSpawnerBlockEntity, or a loot table paper stack. Each open method fills an
 * ItemStackHandler with pool entries first and guaranteed drops next, and queues the original
 * entries by item ID. The matching save method walks the slots, reuses queued entries for items
 * that are still present, and splices the results over the part of the table that was shown.
 * Entries past the visible slot counts are kept after the new ones.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.item.LootTablePaperItem;
import com.example.enderchestclone.menu.LootTableMenu;
import com.example.enderchestclone.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a {@link LootTableMenu} GUI for a quest, spawner or loot table paper
 * {@link CoreLootTable} and writes the chest-slot edits back on save.
 *
 * Slots 0–35 hold the random pool, slots 36–44 the guaranteed drops.
 */
public final class LootTableEditSession {

    private LootTableEditSession() {}

    /**
     * Open the chest GUI for the (questId, objectiveId) loot slot.
     *
     * @param questId        quest owning the table
     * @param objectiveId    objective id (use {@code "main"} for the quest-level table)
     */
    public static void open(ServerPlayer player, String questId, String objectiveId) {
        // Both checks message the player and return before any GUI opens. "main", in any case,
        // skips the objective lookup because it names the quest-level table.
        QuestRegistry reg = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        CoreQuest q = reg.getQuest(questId);
        if (q == null) {
            player.m_213846_(Component.m_237113_("No such quest: " + questId));
            return;
        }
        if (!"main".equalsIgnoreCase(objectiveId) && q.getObjective(objectiveId) == null) {
            player.m_213846_(Component.m_237113_("No such objective: " + objectiveId));
            return;
        }
        // save repeats this same call, so the table is resolved again at save time rather than
        // captured here.
        CoreLootTable table = WandCommands.resolveLootTable(q, objectiveId, true);

        // This one handler is both the menu's inventory and what the save lambda reads, so slot
        // edits reach save through it.
        ItemStackHandler handler = new ItemStackHandler(LootTableMenu.TOTAL_SLOTS);

        // Per-item queues of original entries. For example, a pool of [diamond A, diamond B, stick
        // C] queues "minecraft:diamond" as [A, B]. On save, the first diamond slot reuses A, the
        // second reuses B, and a third diamond gets a new CoreLootEntry.
        Map<String, Deque<CoreLootEntry>> byItemId = new HashMap<>();
        // Only the first POOL_SLOTS entries are shown and queued. Later entries never reach the
        // GUI and survive the splice in save.
        for (int i = 0; i < table.pool.size() && i < LootTableMenu.POOL_SLOTS; i++) {
            CoreLootEntry e = table.pool.get(i);
            handler.setStackInSlot(i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }
        for (int i = 0; i < table.guaranteedDrops.size() && i < LootTableMenu.GUARANTEED_SLOTS; i++) {
            CoreLootEntry e = table.guaranteedDrops.get(i);
            // Guaranteed drops start at offset POOL_SLOTS, so guaranteed entry 0 lands in slot 36.
            handler.setStackInSlot(LootTableMenu.POOL_SLOTS + i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }

        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull @Override
            public Component m_5446_() {
                return Component.m_237113_("Loot Table: " + questId + "/" + objectiveId);
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, @NotNull Inventory inv, @NotNull Player p) {
                // The lambda captures the registry, the quest object and the queues built above,
                // so save works on the quest fetched when the GUI opened.
                return new LootTableMenu(containerId, inv, handler,
                        () -> save(reg, q, objectiveId, handler, byItemId));
            }
        });
    }

    /** Open a loot table editor GUI backed directly by the given spawner block entity. */
    public static void openForSpawner(ServerPlayer player,
                                      CustomSpawnerBlockEntity spawner) {
        CoreLootTable table = spawner.getLootTable();
        // A spawner without a table gets an empty one attached before the GUI opens, even if the
        // player never saves.
        if (table == null) {
            table = new CoreLootTable();
            spawner.setLootTable(table);
        }

        ItemStackHandler handler = new ItemStackHandler(LootTableMenu.TOTAL_SLOTS);

        Map<String, Deque<CoreLootEntry>> byItemId = new HashMap<>();
        for (int i = 0; i < table.pool.size() && i < LootTableMenu.POOL_SLOTS; i++) {
            CoreLootEntry e = table.pool.get(i);
            handler.setStackInSlot(i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }
        for (int i = 0; i < table.guaranteedDrops.size() && i < LootTableMenu.GUARANTEED_SLOTS; i++) {
            CoreLootEntry e = table.guaranteedDrops.get(i);
            handler.setStackInSlot(LootTableMenu.POOL_SLOTS + i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }

        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull @Override
            public Component m_5446_() {
                return Component.m_237113_("Spawner Loot Table");
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, @NotNull Inventory inv, @NotNull Player p) {
                // The lambda captures this spawner instance and writes back to it through
                // saveForSpawner.
                return new LootTableMenu(containerId, inv, handler,
                        () -> saveForSpawner(spawner, handler, byItemId));
            }
        });
    }

    /** Open a loot table editor GUI backed by the loot table paper held in the given hand. */
    public static void openForPaper(ServerPlayer player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // This read only fills the GUI. saveForPaper reads the table again from whatever stack is
        // in the hand at save time.
        CoreLootTable table = LootTablePaperItem.readLootTable(held);

        ItemStackHandler handler = new ItemStackHandler(LootTableMenu.TOTAL_SLOTS);

        Map<String, Deque<CoreLootEntry>> byItemId = new HashMap<>();
        for (int i = 0; i < table.pool.size() && i < LootTableMenu.POOL_SLOTS; i++) {
            CoreLootEntry e = table.pool.get(i);
            handler.setStackInSlot(i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }
        for (int i = 0; i < table.guaranteedDrops.size() && i < LootTableMenu.GUARANTEED_SLOTS; i++) {
            CoreLootEntry e = table.guaranteedDrops.get(i);
            handler.setStackInSlot(LootTableMenu.POOL_SLOTS + i, stackFor(e));
            byItemId.computeIfAbsent(e.itemId, k -> new ArrayDeque<>()).add(e);
        }

        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull @Override
            public Component m_5446_() {
                return Component.m_237113_("Loot Table Paper");
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, @NotNull Inventory inv, @NotNull Player p) {
                // Only the player and the hand are captured, not the stack, so save looks up the
                // current item in that hand.
                return new LootTableMenu(containerId, inv, handler,
                        () -> saveForPaper(player, hand, handler, byItemId));
            }
        });
    }

    private static void saveForPaper(
            ServerPlayer player,
            InteractionHand hand,
            ItemStackHandler handler,
            Map<String, Deque<CoreLootEntry>> byItemId) {

        // The paper may have left the hand while the GUI was open.
        ItemStack held = player.m_21120_(hand);
        // Only the item type is checked, so the edits go into whichever loot table paper sits in
        // that hand when save runs.
        if (held.m_41720_() != ModItems.LOOT_TABLE_PAPER.get()) return;

        List<CoreLootEntry> newPool     = new ArrayList<>();
        List<CoreLootEntry> newGuarantee = new ArrayList<>();

        for (int i = 0; i < LootTableMenu.TOTAL_SLOTS; i++) {
            ItemStack s = handler.getStackInSlot(i);
            // Empty slots are skipped, so gaps close up. Items left in slots 0 and 5 become pool
            // entries 0 and 1.
            if (s.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            // An item with no registry key produces no entry.
            if (id == null) continue;
            String idStr = id.toString();
            Deque<CoreLootEntry> queue = byItemId.get(idStr);
            // poll takes from the front of the queue, so duplicates reuse the original entries in
            // the order they were queued.
            CoreLootEntry matched = (queue != null && !queue.isEmpty())
                    ? queue.poll() : new CoreLootEntry(idStr);
            // Only itemId and itemNbt are taken from the stack. A reused entry keeps all its other
            // fields, and its amounts are not read from the stack count.
            matched.itemId = idStr;
            if (s.m_41782_()) matched.itemNbt = s.m_41783_().m_6426_();
            // The slot index alone picks the list. Dragging an item from slot 10 to slot 40 moves
            // its entry from the pool to the guaranteed drops, with its other fields unchanged.
            if (i < LootTableMenu.POOL_SLOTS) newPool.add(matched);
            else newGuarantee.add(matched);
        }

        CoreLootTable table = LootTablePaperItem.readLootTable(held);
        // The splice removes at most the shown entries and inserts the edited ones in their place.
        // For example, a 40-entry pool edited down to 30 items becomes those 30 followed by the 4
        // unshown entries.
        table.pool.subList(0, Math.min(LootTableMenu.POOL_SLOTS, table.pool.size())).clear();
        table.pool.addAll(0, newPool);
        table.guaranteedDrops.subList(0, Math.min(LootTableMenu.GUARANTEED_SLOTS, table.guaranteedDrops.size())).clear();
        table.guaranteedDrops.addAll(0, newGuarantee);
        // The merged table is written to the same stack object taken from the hand above.
        LootTablePaperItem.writeLootTable(held, table);
    }

    private static void saveForSpawner(
            CustomSpawnerBlockEntity spawner,
            ItemStackHandler handler,
            Map<String, Deque<CoreLootEntry>> byItemId) {

        List<CoreLootEntry> newPool     = new ArrayList<>();
        List<CoreLootEntry> newGuarantee = new ArrayList<>();

        for (int i = 0; i < LootTableMenu.TOTAL_SLOTS; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            if (id == null) continue;
            String idStr = id.toString();
            Deque<CoreLootEntry> queue = byItemId.get(idStr);
            CoreLootEntry matched = (queue != null && !queue.isEmpty())
                    ? queue.poll() : new CoreLootEntry(idStr);
            matched.itemId = idStr;
            if (s.m_41782_()) matched.itemNbt = s.m_41783_().m_6426_();
            if (i < LootTableMenu.POOL_SLOTS) newPool.add(matched);
            else newGuarantee.add(matched);
        }

        CoreLootTable table = spawner.getLootTable();
        // If the spawner lost its table while the GUI was open, the edits go into a fresh table
        // that is then attached.
        if (table == null) table = new CoreLootTable();
        table.pool.subList(0, Math.min(LootTableMenu.POOL_SLOTS, table.pool.size())).clear();
        table.pool.addAll(0, newPool);
        table.guaranteedDrops.subList(0, Math.min(LootTableMenu.GUARANTEED_SLOTS, table.guaranteedDrops.size())).clear();
        table.guaranteedDrops.addAll(0, newGuarantee);
        spawner.setLootTable(table);
    }

    /** Build a stack of at least one item matching the given entry's item, min amount and NBT. */
    private static ItemStack stackFor(CoreLootEntry e) {
        // An ID with no registered item gives ItemStack.f_41583_. That slot stays empty, so save
        // produces no entry for it.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(e.itemId));
        if (item == null) return ItemStack.f_41583_;
        // Shows at least one item. A minAmount of 0 displays 1 and a minAmount of 5 displays 5.
        ItemStack s = new ItemStack(item, Math.max(1, e.minAmount));
        if (e.itemNbt != null) s.m_41751_(e.itemNbt.m_6426_());
        return s;
    }

    /** Read the chest contents back and replace the quest's loot table contents. */
    private static void save(QuestRegistry reg, CoreQuest q, String objectiveId,
                             ItemStackHandler handler,
                             Map<String, Deque<CoreLootEntry>> byItemId) {
        // Follows the same slot walk as saveForPaper and saveForSpawner, but writes back through
        // WandCommands and then calls reg.m_77762_().
        List<CoreLootEntry> newPool     = new ArrayList<>();
        List<CoreLootEntry> newGuarantee = new ArrayList<>();

        for (int i = 0; i < LootTableMenu.TOTAL_SLOTS; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (s.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            if (id == null) continue;
            String idStr = id.toString();

            Deque<CoreLootEntry> queue = byItemId.get(idStr);
            CoreLootEntry matched = (queue != null && !queue.isEmpty())
                    ? queue.poll()
                    : new CoreLootEntry(idStr);

            matched.itemId = idStr;
            if (s.m_41782_()) matched.itemNbt = s.m_41783_().m_6426_();

            (i < LootTableMenu.POOL_SLOTS ? newPool : newGuarantee).add(matched);
        }

        // Replace the contents of the table this objective resolves to and
        // write it back to the quest.
        CoreLootTable live = WandCommands.resolveLootTable(q, objectiveId, true);
        // Same splice as the other save methods: up to 36 shown pool entries and 9 shown
        // guaranteed drops are replaced, and any later entries stay after them.
        live.pool.subList(0, Math.min(LootTableMenu.POOL_SLOTS, live.pool.size())).clear();
        live.pool.addAll(0, newPool);
        live.guaranteedDrops.subList(0, Math.min(LootTableMenu.GUARANTEED_SLOTS, live.guaranteedDrops.size())).clear();
        live.guaranteedDrops.addAll(0, newGuarantee);
        // applyLootTable runs before reg.m_77762_(), so the registry call comes after the quest
        // already holds the edited table.
        WandCommands.applyLootTable(q, objectiveId, live);
        reg.m_77762_();
    }
}
