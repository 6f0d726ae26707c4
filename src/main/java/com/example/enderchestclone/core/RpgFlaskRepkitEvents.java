/*
 * Handles right-click use of flask and repkit items on the server, and keeps their charges and
 * cooldowns moving. A flask can be used only when it holds its full, clamped charge count; use
 * empties it and fires the item's effects. A repkit can be used only with no cooldown left; use
 * starts a new cooldown and fires the effects. Hits and kills add flask charges and shorten repkit
 * cooldowns on every matching stack the player carries, and each player's own tick counter drains
 * repkit cooldowns once per second. Every change follows the same cycle on one stack:
 * RpgItemStats.get, change the fields, then save.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgFlaskRepkitEvents {
    private static final int MAX_FLASK_CHARGES = 5;
    private static final int TICK_INTERVAL = 20;

    private RpgFlaskRepkitEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Clients and players with m_6144_ true are ignored; RpgItemEvents acts only when m_6144_
        // is true, so the two handlers never both take one click.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_6144_()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        Item item = stack.m_41720_();
        if (item == ModItems.RPG_FLASK.get()) {
            // Cancelled before use so the item's default right-click behaviour does not also run.
            event.setCanceled(true);
            useFlask(player, stack);
        } else if (item == ModItems.RPG_REPKIT.get()) {
            event.setCanceled(true);
            useRepkit(player, stack);
        }
    }

    private static void useFlask(ServerPlayer player, ItemStack stack) {
        RpgItemStats stats = RpgItemStats.get(stack);
        int maxCharges = clampMaxCharges(stats.flaskMaxCharges);
        // A max of 0 makes the flask unusable. For example, flaskMaxCharges 8 clamps to 5, so 4
        // stored charges show "4/5" and are refused.
        if (maxCharges <= 0 || stats.flaskChargesCurrent < maxCharges) {
            player.m_213846_(Component.m_237113_("Flask not ready (" + stats.flaskChargesCurrent + "/" + maxCharges + " charges)."));
            return;
        }

        // Use spends every charge, and the flask must be refilled by hits or kills.
        stats.flaskChargesCurrent = 0;
        RpgShieldEvents.fireItemEffects(player, stats);
        stats.save(stack);
    }

    private static void useRepkit(ServerPlayer player, ItemStack stack) {
        RpgItemStats stats = RpgItemStats.get(stack);
        // For example, 21 ticks left shows 2s, and exactly 20 shows 1s.
        if (stats.repkitCooldownRemainingTicks > 0) {
            // Remaining ticks rounded up to whole seconds
            int seconds = (stats.repkitCooldownRemainingTicks + 19) / 20;
            player.m_213846_(Component.m_237113_("Repkit on cooldown (" + seconds + "s left)."));
            return;
        }

        // A negative cooldown counts as 0, so the repkit is ready again at once; 30 seconds
        // becomes 600 ticks.
        stats.repkitCooldownRemainingTicks = Math.max(0, stats.repkitCooldownSeconds) * 20;
        RpgShieldEvents.fireItemEffects(player, stats);
        stats.save(stack);
    }

    /**
     * Limits the configured max to 0 through MAX_FLASK_CHARGES, which is 0 to 5.
     */
    private static int clampMaxCharges(int maxCharges) {
        return Math.max(0, Math.min(MAX_FLASK_CHARGES, maxCharges));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // If a player hurts themselves, both branches run on the same stacks and add both amounts.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            forEachFlaskRepkit(attacker, (stats, isFlask) -> {
                if (isFlask) {
                    gainFlaskCharge(stats, stats.flaskChargesOnHit);
                } else {
                    reduceRepkitCooldown(stats, stats.repkitCooldownReduceOnHitTicks);
                }
            });
        }

        if (event.getEntity() instanceof ServerPlayer victim) {
            forEachFlaskRepkit(victim, (stats, isFlask) -> {
                if (isFlask) {
                    gainFlaskCharge(stats, stats.flaskChargesOnPlayerHit);
                } else {
                    reduceRepkitCooldown(stats, stats.repkitCooldownReduceOnPlayerHitTicks);
                }
            });
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A kill counts only when the source's m_7639_ is a server player.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }

        forEachFlaskRepkit(attacker, (stats, isFlask) -> {
            if (isFlask) {
                gainFlaskCharge(stats, stats.flaskChargesOnKill);
            } else {
                reduceRepkitCooldown(stats, stats.repkitCooldownReduceOnKillTicks);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is used, so the body runs once per player tick, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Counted per player so every player's repkit cools down once per interval
        if (player.f_19797_ % TICK_INTERVAL != 0) {
            return;
        }

        // Removing 20 ticks every 20 ticks drains one second per second. For example, 30 ticks
        // left goes to 10 and then to 0.
        forEachStack(player, ModItems.RPG_REPKIT.get(), stack -> {
            RpgItemStats stats = RpgItemStats.get(stack);
            if (stats.repkitCooldownRemainingTicks > 0) {
                stats.repkitCooldownRemainingTicks = Math.max(0, stats.repkitCooldownRemainingTicks - TICK_INTERVAL);
                // The stack is written only when the cooldown actually changed.
                stats.save(stack);
            }
        });
    }

    private static void gainFlaskCharge(RpgItemStats stats, int amount) {
        // A negative amount takes charges away; the result is still floored at 0.
        if (amount == 0) {
            return;
        }

        int maxCharges = clampMaxCharges(stats.flaskMaxCharges);
        // For example, with max 5, 4 current and +3, the result is min(5, 7) = 5.
        stats.flaskChargesCurrent = Math.max(0, Math.min(maxCharges, stats.flaskChargesCurrent + amount));
    }

    private static void reduceRepkitCooldown(RpgItemStats stats, int amountTicks) {
        if (amountTicks == 0) {
            return;
        }
        // A negative amount lengthens the cooldown, and there is no upper cap on it.
        stats.repkitCooldownRemainingTicks = Math.max(0, stats.repkitCooldownRemainingTicks - amountTicks);
    }

    /**
     * Flasks are handled before repkits, and each stack is saved right after its handler, so the
     * handler only edits the stats.
     */
    private static void forEachFlaskRepkit(ServerPlayer player, StatsHandler handler) {
        forEachStack(player, ModItems.RPG_FLASK.get(), stack -> {
            RpgItemStats stats = RpgItemStats.get(stack);
            handler.handle(stats, true);
            stats.save(stack);
        });
        forEachStack(player, ModItems.RPG_REPKIT.get(), stack -> {
            RpgItemStats stats = RpgItemStats.get(stack);
            handler.handle(stats, false);
            stats.save(stack);
        });
    }

    /**
     * Walks the three inventory lists in order, then the equipped curios, and runs the action on
     * each stack whose item is exactly the given one.
     */
    private static void forEachStack(ServerPlayer player, Item item, Consumer<ItemStack> action) {
        Inventory inventory = player.m_150109_();
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_41720_() == item) {
                action.accept(stack);
            }
        }
        for (ItemStack stack : inventory.f_35975_) {
            if (stack.m_41720_() == item) {
                action.accept(stack);
            }
        }
        for (ItemStack stack : inventory.f_35976_) {
            if (stack.m_41720_() == item) {
                action.accept(stack);
            }
        }

        for (ItemStack stack : CuriosCompat.getEquippedCurios(player)) {
            if (stack.m_41720_() == item) {
                action.accept(stack);
            }
        }
    }

    /**
     * Receives one stack's stats and whether it came from a flask (true) or a repkit (false).
     */
    @FunctionalInterface
    private interface StatsHandler {
        void handle(RpgItemStats stats, boolean isFlask);
    }
}
