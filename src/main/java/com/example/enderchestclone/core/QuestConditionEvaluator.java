/*
 * Decides whether quest conditions hold for a player, for use by the loot roller. evaluateAll
 * combines a list of conditions under NOT, OR or a default of AND, and evaluateOne checks a single
 * condition by its type name. Any condition that cannot be evaluated counts as false.
 */
package com.example.enderchestclone.core;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Evaluates quest conditions by their type and arguments.
 */
final class QuestConditionEvaluator {

    private QuestConditionEvaluator() {}

    /**
     * An empty list is true under every logic value, including NOT. Any logic other than "NOT" or
     * "OR", including null, means AND. With one true and one false condition: NOT gives false, OR
     * gives true and AND gives false.
     */
    static boolean evaluateAll(ServerPlayer player, CoreQuest quest, List<CoreCondition> conditions, String logic) {
        if (conditions.isEmpty()) {
            return true;
        }
        if ("NOT".equals(logic)) {
            return conditions.stream().noneMatch(condition -> evaluateOne(player, quest, condition));
        }
        if ("OR".equals(logic)) {
            return conditions.stream().anyMatch(condition -> evaluateOne(player, quest, condition));
        }
        return conditions.stream().allMatch(condition -> evaluateOne(player, quest, condition));
    }

    static boolean evaluateOne(ServerPlayer player, CoreQuest quest, CoreCondition condition) {
        try {
            List<String> args = condition.args;
            // The type is matched without regard to case, so "ItemHeld" and "itemheld" are the
            // same. Because the lookup sits inside the try, a null type or a missing or unparsable
            // argument (for example "abc" given as a coordinate, or a bad UUID) ends in the catch
            // block and yields false.
            switch (condition.type.toLowerCase(Locale.ROOT)) {
                case "itemheld": {
                    String itemId = args.get(0);
                    ItemStack main = player.m_21205_();
                    ItemStack off = player.m_21206_();
                    ResourceLocation mainId = ForgeRegistries.ITEMS.getKey(main.m_41720_());
                    ResourceLocation offId = ForgeRegistries.ITEMS.getKey(off.m_41720_());
                    // The non-empty checks stop an empty hand from matching, whatever id it
                    // reports.
                    return (mainId != null && mainId.toString().equals(itemId) && !main.m_41619_())
                            || (offId != null && offId.toString().equals(itemId) && !off.m_41619_());
                }
                case "location": {
                    double x = Double.parseDouble(args.get(0));
                    double y = Double.parseDouble(args.get(1));
                    double z = Double.parseDouble(args.get(2));
                    double radius = Double.parseDouble(args.get(3));
                    // Squared distance is compared with the radius squared, so the boundary counts
                    // as inside. With radius 5, an offset of (3, 0, 4) gives 9 + 16 = 25, which is
                    // not greater than 25, so the condition passes.
                    return player.m_20182_().m_82531_(x, y, z) <= radius * radius;
                }
                case "mobalive": {
                    UUID id = UUID.fromString(args.get(0));
                    return player.m_284548_().m_8791_(id) != null;
                }
                case "timeofday": {
                    long min = Long.parseLong(args.get(0));
                    long max = Long.parseLong(args.get(1));
                    // The time is reduced to one 24000-tick day: 30000 becomes 6000. Both bounds
                    // are inclusive, and the range does not wrap past zero, so a min greater than
                    // max never matches.
                    long time = player.m_9236_().m_46468_() % 24000L;
                    return time >= min && time <= max;
                }
                case "weather": {
                    String weather = args.get(0).toLowerCase(Locale.ROOT);
                    ServerLevel level = player.m_284548_();
                    // Any word other than "rain" or "thunder", including a misspelling, is treated
                    // as a request for clear weather.
                    return switch (weather) {
                        case "rain" -> level.m_46471_();
                        case "thunder" -> level.m_46470_();
                        default -> !level.m_46471_() && !level.m_46470_();
                    };
                }
                case "redstonepowered": {
                    int x = Integer.parseInt(args.get(0));
                    int y = Integer.parseInt(args.get(1));
                    int z = Integer.parseInt(args.get(2));
                    return player.m_284548_().m_276867_(new BlockPos(x, y, z));
                }
                case "playercount": {
                    int minimum = Integer.parseInt(args.get(0));
                    // With no server the condition is false. The minimum is inclusive, so 3 passes
                    // with exactly 3 players online.
                    return player.m_20194_() != null && player.m_20194_().m_6846_().m_11309_() >= minimum;
                }
                case "previousobjectivecomplete": {
                    String objectiveId = args.get(0);
                    QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
                    // This uses quest.id, so a call with a null quest throws, and the catch block
                    // turns that into false.
                    return registry.isObjectiveComplete(player.m_20148_(), quest.id, objectiveId);
                }
                default:
                    return false; // unknown condition types fail closed
            }
        } catch (RuntimeException ignored) {
            return false; // malformed args fail closed
        }
    }
}
