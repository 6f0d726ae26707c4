package com.example.enderchestclone.core;

import com.example.enderchestclone.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Drives BLOCK_TRIGGER objectives. Subscribes to four event types and routes each through
 * trigger bindings in the loaded quest data. Anti-misfire: a binding fires its (linked) objective
 * only if the event position matches the binding's pos+dimension and, where the binding has one,
 * the held item matches.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class QuestTriggerEvents {

    private QuestTriggerEvents() {
    }

    /**
     * Game time of the last fire for each cooldown key. It is held in memory only, so cooldowns
     * start over after a restart, and entries are never removed.
     */
    private static final Map<String, Long> LAST_FIRED = new HashMap<>();

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The click fires once per hand; only the main hand's counts as the activation.
        if (!(event.getEntity() instanceof ServerPlayer player) || isWand(player)
                || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return; // server-authoritative: only count server-side events
        }
        fireMatching(player.m_284548_(), event.getPos(), "onActivate", player);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player breaker = event.getPlayer();
        if (!(breaker instanceof ServerPlayer player) || isWand(player)) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            fireMatching(level, event.getPos(), "onBreak", player);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || isWand(player)) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            fireMatching(level, event.getPos(), "onPlace", player);
        }
    }

    /**
     * onStep fires when the player's block position equals the binding's pos; checked every
     * 10 game ticks rather than every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Runs on every tenth game tick. Standing on the position retries each time until
        // tryComplete succeeds or a cooldown blocks it.
        if (player.m_9236_().m_46467_() % 10 != 0) {
            return;
        }
        fireMatching(player.m_284548_(), player.m_20183_(), "onStep", player);
    }

    private static void fireMatching(ServerLevel level, BlockPos pos, String triggerType, ServerPlayer player) {
        QuestRegistry registry = QuestRegistry.get(level.m_7654_().m_129783_());
        String dimension = level.m_46472_().m_135782_().toString();
        for (CoreQuest quest : registry.getQuests().values()) {
            for (CoreObjective objective : quest.objectives) {
                for (CoreTriggerBinding binding : objective.triggerBindings) {
                    if (!triggerType.equals(binding.triggerType)) {
                        continue;
                    }
                    // The dimension is compared as its text id, for example
                    // "minecraft:the_nether".
                    if (!binding.pos.equals(pos) || !binding.dimension.equals(dimension)) {
                        continue;
                    }
                    if (binding.requiredItemId != null && !holdingRequiredItem(player, binding.requiredItemId)) {
                        continue;
                    }
                    if (onCooldown(player, binding)) {
                        continue;
                    }
                    // A linked objective id lets a binding complete a different objective of the
                    // same quest. Without one, it completes its own.
                    String targetObjectiveId = binding.linkedObjectiveId != null ? binding.linkedObjectiveId : objective.id;
                    boolean completed = QuestObjectiveEngine.tryComplete(level.m_7654_(), player, quest, targetObjectiveId);
                    // Only a successful completion starts the cooldown, so a refused attempt can
                    // retry at once.
                    if (completed) {
                        markFired(player, binding);
                    }
                }
            }
        }
    }

    /**
     * Returns true while the binding's cooldown period since its last fire has not yet elapsed.
     * Cooldown is tracked per player × dimension × binding position × trigger type.
     */
    private static boolean onCooldown(ServerPlayer player, CoreTriggerBinding binding) {
        // Zero or negative seconds turns the cooldown off.
        if (binding.cooldownSeconds <= 0) return false;
        // This key must be built exactly as in markFired. It holds no quest or objective id, so
        // bindings with the same player, dimension, position and trigger type share one cooldown.
        String key = player.m_20148_() + "@" + binding.dimension + ":"
                + binding.pos.m_123344_() + ":" + binding.triggerType;
        Long last = LAST_FIRED.get(key);
        long now = player.m_9236_().m_46467_();
        // Seconds become game ticks at 20 per second. For example, 5 s is 100 ticks, so a fire at
        // tick 1000 blocks until tick 1100. The 20L keeps the product a long.
        return last != null && (now - last) < (binding.cooldownSeconds * 20L);
    }

    /** Mark a binding as fired for cooldown tracking. */
    private static void markFired(ServerPlayer player, CoreTriggerBinding binding) {
        String key = player.m_20148_() + "@" + binding.dimension + ":"
                + binding.pos.m_123344_() + ":" + binding.triggerType;
        LAST_FIRED.put(key, player.m_9236_().m_46467_());
    }

    private static boolean holdingRequiredItem(ServerPlayer player, String requiredItemId) {
        ItemStack held = player.m_21205_();
        // An empty stack never matches any required id.
        if (held.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        // The comparison uses the full registry id text, for example "minecraft:stone".
        return id != null && id.toString().equals(requiredItemId);
    }

    private static boolean isWand(ServerPlayer player) {
        return player.m_21205_().m_41720_() == ModItems.QUEST_WAND.get();
    }
}
