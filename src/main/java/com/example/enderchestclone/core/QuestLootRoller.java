/*
 * Turns a CoreLootTable into concrete item stacks. First, each guaranteed drop is rolled against
 * its own percent chance. Then, unless the mode is "all" or the pool is empty, it makes weighted
 * picks from the pool entries whose conditions hold. When a player and a quest are given, entries
 * are filtered through QuestConditionEvaluator; the single-argument roll skips that filtering.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Rolls a {@link CoreLootTable} into item stacks. */
final class QuestLootRoller {

    private QuestLootRoller() {}

    static List<ItemStack> roll(CoreLootTable table) {
        return roll(table, null, null);
    }

    static List<ItemStack> roll(CoreLootTable table, ServerPlayer player, CoreQuest quest) {
        List<ItemStack> result = new ArrayList<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (CoreLootEntry entry : table.guaranteedDrops) {
            // nextDouble(100.0) falls in [0, 100). A chance of 100 always drops, 0 never drops,
            // and 25 drops about one time in four.
            if (isEligible(player, quest, entry) && random.nextDouble(100.0) < entry.chancePercent) {
                addStack(result, entry, random);
            }
        }
        if ("all".equals(table.mode) || table.pool.isEmpty()) {
            return result;
        }
        List<CoreLootEntry> eligiblePool = new ArrayList<>();
        int totalWeight = 0;
        for (CoreLootEntry entry : table.pool) {
            if (!isEligible(player, quest, entry)) {
                continue;
            }
            eligiblePool.add(entry);
            // Negative weights are clamped to 0. Zero-weight entries stay in the list but can
            // never be picked, because they do not move the cursor forward.
            totalWeight += Math.max(0, entry.weight);
        }
        if (totalWeight <= 0) {
            return result;
        }
        // The cursor walk selects an entry in proportion to its weight. For weights 3, 0 and 1 the
        // total is 4: a roll of 0 to 2 picks the first entry and a roll of 3 picks the third. A
        // rolls value of zero or less makes no picks.
        for (int i = 0; i < table.rolls; i++) {
            int roll = random.nextInt(totalWeight);
            int cursor = 0;
            for (CoreLootEntry entry : eligiblePool) {
                cursor += Math.max(0, entry.weight);
                if (roll < cursor) {
                    addStack(result, entry, random);
                    break;
                }
            }
        }
        return result;
    }

    private static boolean isEligible(ServerPlayer player, CoreQuest quest, CoreLootEntry entry) {
        // Without a player or a quest every entry qualifies. Otherwise the entry's conditions are
        // ANDed, and an entry with no conditions always qualifies.
        return player == null || quest == null
                || QuestConditionEvaluator.evaluateAll(player, quest, entry.conditions, "AND");
    }

    private static void addStack(List<ItemStack> result, CoreLootEntry entry, ThreadLocalRandom random) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.itemId));
        if (item == null) {
            return;
        }
        // When min is at least max, min is used as the amount. Otherwise the amount is uniform
        // over the inclusive range: for 2 to 5 it is 2 + nextInt(4). Math.max below lifts a zero
        // or negative result to a single item.
        int amount = entry.minAmount >= entry.maxAmount
                ? entry.minAmount
                : entry.minAmount + random.nextInt(entry.maxAmount - entry.minAmount + 1);
        ItemStack stack = new ItemStack(item, Math.max(1, amount));
        if (entry.itemNbt != null) {
            stack.m_41751_(entry.itemNbt.m_6426_());
        }
        result.add(stack);
    }
}
