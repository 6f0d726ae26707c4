/*
 * Server-side Forge event handlers give players layered damage pools (ward, energy shield, shield)
 * and fire spells or commands bound to configured items. An attack on a player is drained through
 * the pools in order. Any leftover is re-applied as a new hurt call, guarded by a static
 * reentrancy flag, and the end-of-tick handler regenerates the pools from the hit ticks recorded
 * during absorption. Outgoing hits add flat and gun bonuses and trigger weapon effects, taking the
 * item from the projectile when there is one; arrows carry a copy of their bow, written at spawn.
 * Each trigger path ends in fireItemEffects, and callers save stats back to the stack only when it
 * reports a change.
 */
package com.example.enderchestclone.core;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgShieldEvents {

    private RpgShieldEvents() {
    }

    // Set while re-applying leftover damage so the attack handlers don't process it again.
    private static boolean reentrant = false;

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (reentrant) return;
        // Only server players have pools; other victims pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        float rawDamage = event.getAmount();
        // Zero or negative hits are left to the game and spend no pool or evasion roll.
        if (rawDamage <= 0) return;
        // The game ignores most hits in the first half of the invulnerability frames, so those
        // leave the pools alone.
        if (player.f_19802_ > 10) return;

        // This per-player state is the same object the tick handler regenerates and the threshold
        // check reads.
        RpgShieldState state = RpgShieldState.get(player.m_20148_());
        if (!state.hasAnyConfiguredEffect) return;

        // nextInt(100) yields 0 to 99, so evasionPercent 25 cancels on 25 of 100 rolls, and 100 or
        // more cancels every hit.
        if (state.evasionPercent > 0
                && ThreadLocalRandom.current().nextInt(100) < state.evasionPercent) {
            event.setCanceled(true);
            return;
        }

        // The hit tick is stamped on each pool that absorbs, so tickPool waits regenDelayTicks
        // before regenerating that pool.
        long now = player.m_9236_().m_46467_();
        float remaining = rawDamage;

        // Damage is absorbed in order: ward, energy shield, shield, then health.
        if (state.wardCurrent > 0 && remaining > 0) {
            // Each pool takes at most what it holds. For example, ward 3, energy shield 5 and raw
            // damage 10 leave 7 after the ward and 2 after the energy shield.
            float absorbed = Math.min(state.wardCurrent, remaining);
            state.wardCurrent -= absorbed;
            remaining -= absorbed;
            state.lastWardHitTick = now;
            // Clamping to zero guards against float drift. The broken flag lets tickPool jump the
            // pool back to its recovery fraction; the ward has no hit or break spells.
            if (state.wardCurrent <= 0) {
                state.wardCurrent = 0;
                state.wardBroken = true;
            }
        }
        if (state.energyShieldCurrent > 0 && remaining > 0) {
            // Break spells fire only when this hit flips the flag, not on later hits against an
            // already broken pool.
            boolean wasBrokenBefore = state.energyShieldBroken;
            float absorbed = Math.min(state.energyShieldCurrent, remaining);
            state.energyShieldCurrent -= absorbed;
            remaining -= absorbed;
            state.lastEnergyShieldHitTick = now;
            // Hit spells run on every absorbing hit, before the break check, so a breaking hit
            // casts both the hit and the break spells.
            castBoundSpells(player, s -> s.castOnEnergyShieldHit);
            if (state.energyShieldCurrent <= 0) {
                state.energyShieldCurrent = 0;
                state.energyShieldBroken = true;
                if (!wasBrokenBefore) castBoundSpells(player, s -> s.castOnEnergyShieldBreak);
            }
        }
        if (state.shieldCurrent > 0 && remaining > 0) {
            boolean wasBrokenBefore = state.shieldBroken;
            float absorbed = Math.min(state.shieldCurrent, remaining);
            state.shieldCurrent -= absorbed;
            remaining -= absorbed;
            state.lastShieldHitTick = now;
            castBoundSpells(player, s -> s.castOnShieldHit);
            if (state.shieldCurrent <= 0) {
                state.shieldCurrent = 0;
                state.shieldBroken = true;
                if (!wasBrokenBefore) castBoundSpells(player, s -> s.castOnShieldBreak);
            }
        }
        // HP-damage spells fire whenever anything gets past all pools, including when every pool
        // is empty.
        if (remaining > 0) castBoundSpells(player, s -> s.castOnHpDamage);

        // If no pool absorbed anything, the event is left for normal handling.
        if (remaining >= rawDamage) return;

        // The original hit is cancelled and only the leftover (2 in the example above) is applied
        // again with the same damage source.
        event.setCanceled(true);
        if (remaining > 0) {
            var source = event.getSource();
            // The flag makes this handler and onWeaponHitAttack ignore the nested attack event;
            // finally clears it even if applying damage throws.
            reentrant = true;
            try {
                player.m_6469_(source, remaining);
            } finally {
                reentrant = false;
            }
        }
    }

    /**
     * Adds the attacker's flat bonuses to damage dealt to any living target, then the gun
     * multipliers. Bonuses may be negative: 6 damage with a summed bonus of -8 becomes 0, not -2.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        RpgShieldState state = RpgShieldState.get(attacker.m_20148_());
        float bonus = state.flatDamageBonus + state.fireFlatDamage + state.iceFlatDamage
                + state.lightningFlatDamage + state.holyFlatDamage + state.enderFlatDamage
                + state.bloodFlatDamage + state.evocationFlatDamage + state.natureFlatDamage
                + state.eldritchFlatDamage;
        if (bonus != 0) {
            event.setAmount(Math.max(0, event.getAmount() + bonus));
        }
        // The weapon is resolved from the projectile when there is one, so a bullet's gun stats
        // come from the stack that fired it.
        ItemStack weapon = resolveWeaponStack(event.getSource(), attacker);
        applyTaczGunDamageBonus(event, weapon, event.getSource().m_7640_());
    }

    /**
     * Fires a weapon's bound effects when its attack lands. The reentrant check keeps re-applied
     * leftover damage from triggering it twice.
     */
    @SubscribeEvent
    public static void onWeaponHitAttack(LivingAttackEvent event) {
        if (reentrant) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        WeaponResolution resolved = resolveWeapon(event.getSource(), attacker);
        ItemStack weapon = resolved.stack();
        if (weapon.m_41619_() || !isConfigured(weapon)) return;
        RpgItemStats stats = RpgItemStats.get(weapon);
        if (!stats.permanentlyActive) return;
        if (!hasAnyEffect(stats)) return;
        if (!stats.castOnWeaponHit) return;
        // Projectile resolutions report both hands as true, so any activation mode passes; a melee
        // hit counts as main hand only.
        if (!RpgItemStatEvents.isActiveForMode(stats.activationMode, resolved.isMainHand(), resolved.isOffHand())) return;
        if (fireItemEffects(attacker, stats)) {
            // For arrows the saved stack is rebuilt from persistent data on each hit, so this save
            // only changes that copy.
            stats.save(weapon);
            // A projectile's stack is a copy, so the cooldown and spell rotation also go onto the
            // held item of the same kind that launched it.
            ItemStack held = isConfigured(attacker.m_21205_()) ? attacker.m_21205_() : attacker.m_21206_();
            // The identity check skips melee, where weapon already is the main-hand stack. Only
            // the cooldown stamp and spell rotation are copied, so the held item does not fire
            // again immediately.
            if (held != weapon && held.m_150930_(weapon.m_41720_()) && isConfigured(held)) {
                RpgItemStats heldStats = RpgItemStats.get(held);
                heldStats.lastTriggerGameTime = stats.lastTriggerGameTime;
                heldStats.nextSpellSlot = stats.nextSpellSlot;
                heldStats.save(held);
            }
        }
    }

    @SubscribeEvent
    public static void onVanillaShieldBlock(ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Hand is decided by identity with the held stacks; if the used stack matches neither,
        // both flags are false.
        ItemStack shield = player.m_21211_();
        if (shield.m_41619_() || !isConfigured(shield)) return;
        boolean isMainHand = shield == player.m_21205_();
        boolean isOffHand = !isMainHand && shield == player.m_21206_();
        RpgItemStats stats = RpgItemStats.get(shield);
        if (!stats.permanentlyActive) return;
        if (!hasAnyEffect(stats)) return;
        if (!stats.castOnVanillaShieldBlock) return;
        if (!RpgItemStatEvents.isActiveForMode(stats.activationMode, isMainHand, isOffHand)) return;
        if (fireItemEffects(player, stats)) {
            stats.save(shield);
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent event) {
        // Only armor-type slots count. No activation-mode check applies, so equipping the piece is
        // enough.
        if (event.getSlot().m_20743_() != EquipmentSlot.Type.ARMOR) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack equipped = event.getTo();
        // Each change event for a configured piece can fire, so taking it off and putting it back
        // triggers again, subject to the cooldown.
        if (equipped.m_41619_() || !isConfigured(equipped)) return;
        RpgItemStats stats = RpgItemStats.get(equipped);
        if (!stats.permanentlyActive) return;
        if (!hasAnyEffect(stats)) return;
        if (!stats.castOnEquip) return;

        if (fireItemEffects(player, stats)) {
            stats.save(equipped);
        }
    }

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        // A modifier of 1.0 or lower is treated as no critical hit; only a boosted hit reaches the
        // main-hand weapon's effects.
        if (event.getDamageModifier() <= 1.0f) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_() || !isConfigured(weapon)) return;
        RpgItemStats stats = RpgItemStats.get(weapon);
        if (!stats.permanentlyActive) return;
        if (!hasAnyEffect(stats)) return;
        if (!stats.castOnCrit) return;

        if (fireItemEffects(attacker, stats)) {
            stats.save(weapon);
        }
    }

    /**
     * The two percentages multiply in sequence. For 10 damage, bulletGunDamage 20 gives 12, and a
     * headshot with headshotMultiplier 50 then gives 18; percentages at or below -100 clamp to 0.
     */
    private static void applyTaczGunDamageBonus(LivingHurtEvent event, ItemStack weapon,
            net.minecraft.world.entity.Entity directEntity) {
        if (weapon.m_41619_() || !isConfigured(weapon)) return;
        if (!TaczCompat.isTaczBullet(directEntity)) return;

        RpgItemStats gunStats = RpgItemStats.get(weapon);

        // A negative index means that stat name is not defined, and the stat is skipped.
        int gunDamageIndex = RpgItemStats.indexOfTaczStat("bulletGunDamage");
        if (gunDamageIndex >= 0) {
            int percent = gunStats.taczStatPercent[gunDamageIndex];
            if (percent != 0) {
                event.setAmount(Math.max(0, event.getAmount() * (1.0f + percent / 100.0f)));
            }
        }

        int headshotIndex = RpgItemStats.indexOfTaczStat("headshotMultiplier");
        if (headshotIndex >= 0) {
            int percent = gunStats.taczStatPercent[headshotIndex];
            // Boolean.TRUE.equals treats a null answer from the compat layer as not a headshot.
            if (percent != 0 && Boolean.TRUE.equals(TaczCompat.isHeadshotHit(directEntity))) {
                event.setAmount(Math.max(0, event.getAmount() * (1.0f + percent / 100.0f)));
            }
        }
    }

    private static ItemStack resolveWeaponStack(DamageSource source, ServerPlayer attacker) {
        return resolveWeapon(source, attacker).stack();
    }

    /**
     * Weapon stack plus the hand flags passed to the activation-mode check; projectiles set both
     * flags, melee only the main-hand flag.
     */
    private record WeaponResolution(ItemStack stack, boolean isMainHand, boolean isOffHand) {
    }

    // Persistent-data key under which an arrow remembers the bow that fired it.
    private static final String ARROW_BOW_STACK_TAG = "EccBowStack";

    /**
     * Looked up lazily on the first trident hit, then reused.
     */
    private static java.lang.reflect.Method tridentGetPickupItem;

    /**
     * Once the lookup fails it is never retried, and trident hits fall back to the main-hand
     * stack.
     */
    private static boolean tridentReflectFailed;

    /**
     * Prefers the stack behind the projectile: a trident's pickup item, a thrown item's stack, or
     * the bow copy saved on an arrow. Otherwise it uses the main-hand stack.
     */
    private static WeaponResolution resolveWeapon(DamageSource source, ServerPlayer attacker) {
        var direct = source.m_7640_();
        if (direct instanceof ThrownTrident trident) {
            ItemStack stack = tridentPickupItem(trident);
            if (!stack.m_41619_()) {
                return new WeaponResolution(stack, true, true);
            }
        } else if (direct instanceof ThrowableItemProjectile thrown) {
            ItemStack stack = thrown.m_7846_();
            if (!stack.m_41619_()) {
                return new WeaponResolution(stack, true, true);
            }
        } else if (direct instanceof AbstractArrow arrow) {
            CompoundTag saved = arrow.getPersistentData().m_128469_(ARROW_BOW_STACK_TAG);
            // An empty compound under the key means the arrow was not fired from a configured
            // item, so resolution falls through to the main hand.
            if (!saved.m_128456_()) {
                return new WeaponResolution(ItemStack.m_41712_(saved), true, true);
            }
        }
        return new WeaponResolution(attacker.m_21205_(), true, false);
    }

    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        // Runs only when m_5776_ is false on the joining level, and only for arrows whose owner is
        // a server player.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer shooter)) return;

        // Main hand is preferred; the off hand is used only when the main-hand stack is empty or
        // unconfigured.
        ItemStack bow = shooter.m_21205_();
        if (bow.m_41619_() || !isConfigured(bow)) {
            bow = shooter.m_21206_();
        }
        if (bow.m_41619_() || !isConfigured(bow)) return;

        // The copy is taken at spawn, so later changes to the bow's stats are not seen by this
        // arrow.
        CompoundTag saved = new CompoundTag();
        bow.m_41739_(saved);
        arrow.getPersistentData().m_128365_(ARROW_BOW_STACK_TAG, saved);
    }

    private static ItemStack tridentPickupItem(ThrownTrident trident) {
        // After a failed lookup this returns ItemStack.f_41583_ without trying reflection again.
        if (tridentReflectFailed) return ItemStack.f_41583_;
        try {
            if (tridentGetPickupItem == null) {
                tridentGetPickupItem = ThrownTrident.class.getDeclaredMethod("getPickupItem");
                tridentGetPickupItem.setAccessible(true);
            }
            return (ItemStack) tridentGetPickupItem.invoke(trident);
        } catch (ReflectiveOperationException e) {
            tridentReflectFailed = true;
            return ItemStack.f_41583_;
        }
    }

    /**
     * Walks every carried stack plus equipped curios. f_35974_ entries count as main hand only
     * when they are the very instance held, every f_35976_ entry counts as off hand, and the rest
     * count as neither.
     */
    private static void castBoundSpells(ServerPlayer player, java.util.function.Predicate<RpgItemStats> triggerCheck) {
        var inventory = player.m_150109_();
        ItemStack mainHandStack = player.m_21205_();

        for (var stack : inventory.f_35974_) castIfMatching(stack, triggerCheck, player, stack == mainHandStack, false);
        for (var stack : inventory.f_35975_) castIfMatching(stack, triggerCheck, player, false, false);
        for (var stack : inventory.f_35976_) castIfMatching(stack, triggerCheck, player, false, true);
        for (var stack : CuriosCompat.getEquippedCurios(player)) castIfMatching(stack, triggerCheck, player, false, false);
    }

    private static boolean isConfigured(ItemStack stack) {
        // An item counts if its type is registered as an RPG item or the stack itself carries
        // configured stats.
        return RpgItemEvents.isRpgItem(stack.m_41720_()) || RpgItemStats.hasConfiguredStats(stack);
    }

    private static void castIfMatching(ItemStack stack, java.util.function.Predicate<RpgItemStats> triggerCheck,
                                       ServerPlayer player, boolean isMainHand, boolean isOffHand) {
        // Checks run in this order: configured, permanently active, hand mode, has an effect, then
        // the caller's trigger flag; stats are saved only when firing changed them.
        if (stack.m_41619_() || !isConfigured(stack)) return;
        RpgItemStats stats = RpgItemStats.get(stack);
        if (!stats.permanentlyActive) return;
        if (!RpgItemStatEvents.isActiveForMode(stats.activationMode, isMainHand, isOffHand)) return;
        if (!hasAnyEffect(stats)) return;
        if (!triggerCheck.test(stats)) return;
        if (fireItemEffects(player, stats)) {
            stats.save(stack);
        }
    }

    private static boolean hasAnyEffect(RpgItemStats stats) {
        // An item with no bound spell and a blank command has nothing to fire, so every trigger
        // path stops here.
        return stats.hasAnySpellBound() || !stats.triggerCommand.isBlank();
    }

    /**
     * Returns true when the stack's stats must be saved, that is when the cooldown was stamped or
     * a spell slot advanced. The command alone changes nothing.
     */
    static boolean fireItemEffects(ServerPlayer player, RpgItemStats stats) {
        boolean statsChanged = false;

        if (stats.triggerCooldownSeconds > 0) {
            // Seconds become ticks at 20 per second. A 3-second cooldown last stamped at tick 1000
            // blocks calls at tick 1050 (50 < 60) and allows tick 1060; a blocked call casts
            // nothing and runs no command.
            long cooldownTicks = stats.triggerCooldownSeconds * 20L;
            long now = player.m_9236_().m_46467_();
            if (now - stats.lastTriggerGameTime < cooldownTicks) {
                return false;
            }
            stats.lastTriggerGameTime = now;
            statsChanged = true;
        }

        if (castNextBoundSpell(stats, player)) statsChanged = true;

        if (!stats.triggerCommand.isBlank()) {
            runTriggerCommand(player, stats.triggerCommand);
        }

        return statsChanged;
    }

    // Casts the next non-empty spell slot in round-robin order.
    private static boolean castNextBoundSpell(RpgItemStats stats, ServerPlayer player) {
        // The scan assumes spellIds and spellLevels have at least four entries. With nextSpellSlot
        // 3 and only slots 0 and 2 filled, the first call casts slot 0 and sets 1; the next call
        // skips 1, casts slot 2 and sets 3.
        int slotCount = 4;
        for (int step = 0; step < slotCount; step++) {
            int slot = (stats.nextSpellSlot + step) % slotCount;
            if (!stats.spellIds[slot].isBlank()) {
                IronsSpellbooksCompat.tryCastById(stats.spellIds[slot], stats.spellLevels[slot], player);
                stats.nextSpellSlot = (slot + 1) % slotCount;
                return true;
            }
        }
        return false;
    }

    /**
     * Every %player% is replaced with the player's profile name before dispatch.
     */
    private static void runTriggerCommand(ServerPlayer player, String command) {
        MinecraftServer server = player.m_20194_();
        // Without a server there is nowhere to dispatch, so the command is dropped.
        if (server == null) return;
        CommandSourceStack source = server.m_129893_()
                .m_81325_(4)
                .m_81329_(player).m_81348_(player.m_20182_()).m_81327_(player.m_284548_());
        String substituted = command.replace("%player%", player.m_36316_().getName());
        try {
            // A RuntimeException while dispatching is caught, and its message, with the
            // substituted command, is passed to the player. This keeps a bad command from escaping
            // the calling event handler.
            server.m_129892_().m_230957_(source, substituted);
        } catch (RuntimeException e) {
            player.m_213846_(Component.m_237113_(
                    "RPG item trigger command failed: " + substituted + " (" + e.getMessage() + ")"));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so pools change once per tick. Players with no pool
        // maximum are skipped.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        RpgShieldState state = RpgShieldState.get(player.m_20148_());
        if (state.energyShieldMax <= 0 && state.shieldMax <= 0 && state.wardMax <= 0) return;

        long now = player.m_9236_().m_46467_();

        // The pools are ticked independently but share one regenDelayTicks. Values go in by value
        // and come back through the writer lambda, which updates the state object.
        tickPool(now, state.wardMax, state.wardRegenPercent, state.wardRegenFlat,
                state.wardBreakRecoverPercent, state.regenDelayTicks,
                state.lastWardHitTick, state.wardBroken, state.wardCurrent,
                (value, brokenStillActive) -> { state.wardCurrent = value; state.wardBroken = brokenStillActive; });

        tickPool(now, state.energyShieldMax, state.energyShieldRegenPercent, state.energyShieldRegenFlat,
                state.energyShieldBreakRecoverPercent, state.regenDelayTicks,
                state.lastEnergyShieldHitTick, state.energyShieldBroken, state.energyShieldCurrent,
                (value, brokenStillActive) -> { state.energyShieldCurrent = value; state.energyShieldBroken = brokenStillActive; });

        tickPool(now, state.shieldMax, state.shieldRegenPercent, state.shieldRegenFlat,
                state.shieldBreakRecoverPercent, state.regenDelayTicks,
                state.lastShieldHitTick, state.shieldBroken, state.shieldCurrent,
                (value, brokenStillActive) -> { state.shieldCurrent = value; state.shieldBroken = brokenStillActive; });
    }

    /**
     * Callback that stores a pool's new value and broken flag back into the shared state.
     */
    private interface PoolWriter {
        void write(float value, boolean brokenStillActive);
    }

    /**
     * Regenerates one pool for one tick. Every write clears the broken flag, so a pool stays
     * broken only until the delay after its last hit has passed.
     */
    private static void tickPool(long now, int max, int regenPercent, int regenFlat,
                                 int breakRecoverPercent, int delayTicks, long lastHitTick,
                                 boolean broken, float current, PoolWriter writer) {
        // A disabled pool, or one already full, is left completely untouched, including its broken
        // flag.
        if (max <= 0 || current >= max) return;
        if (now - lastHitTick < delayTicks) return;

        // A broken pool jumps straight back to a fraction of its maximum.
        if (broken && breakRecoverPercent > 0) {
            // With max 100 and recovery 30, a broken pool at 0 jumps to 30. Math.max keeps a
            // higher current value and never lowers it.
            float jumpTo = max * (breakRecoverPercent / 100.0f);
            writer.write(Math.min((float) max, Math.max(current, jumpTo)), false);
            return;
        }

        if (regenPercent <= 0 && regenFlat <= 0) {
            writer.write(current, false);
            return;
        }

        // Flat and percent regen are per-second rates divided into ticks. With max 100, flat 10
        // and percent 5, each tick adds 0.5 plus 0.25, that is 15 per second, capped at max.
        float perTick = regenFlat / 20.0f + (max * (regenPercent / 100.0f)) / 20.0f;
        writer.write(Math.min(max, current + perTick), false);
    }

    /**
     * Takes one snapshot of resource percentages and checks every carried and curio item against
     * it, so all items see the same values.
     */
    public static void checkThresholdTriggers(ServerPlayer player, RpgShieldState shieldState) {
        // Health of 6 out of 20 gives 30.0; a maximum of zero gives 0.
        double hpPercent = player.m_21233_() > 0 ? (player.m_21223_() / player.m_21233_()) * 100.0 : 0;
        int hunger = player.m_36324_().m_38702_();

        Double mana = IronsSpellbooksCompat.getPlayerMana(player);
        Double maxMana = IronsSpellbooksCompat.getAttributeValue(player, "MAX_MANA");
        // -1 marks a value as unavailable: missing mana, or a pool with no maximum. Checks on that
        // value are then skipped.
        double manaPercent = (mana != null && maxMana != null && maxMana > 0) ? (mana / maxMana) * 100.0 : -1;

        double shieldPercent = shieldState.shieldMax > 0
                ? (shieldState.shieldCurrent / (double) shieldState.shieldMax) * 100.0
                : -1;
        double energyShieldPercent = shieldState.energyShieldMax > 0
                ? (shieldState.energyShieldCurrent / (double) shieldState.energyShieldMax) * 100.0
                : -1;

        var inventory = player.m_150109_();
        ItemStack mainHandStack = player.m_21205_();

        var snap = new ResourceSnapshot(hpPercent, hunger, mana, maxMana, manaPercent, shieldPercent, energyShieldPercent);

        for (var stack : inventory.f_35974_) checkItemThresholds(stack, snap, player, stack == mainHandStack, false);
        for (var stack : inventory.f_35975_) checkItemThresholds(stack, snap, player, false, false);
        for (var stack : inventory.f_35976_) checkItemThresholds(stack, snap, player, false, true);
        for (var stack : CuriosCompat.getEquippedCurios(player)) checkItemThresholds(stack, snap, player, false, false);
    }

    // Fires once when the condition becomes true, then re-arms once it is false again.
    private static boolean checkEdge(boolean enabled, boolean conditionMet, boolean armed, java.util.function.Consumer<Boolean> setArmed,
                                      RpgItemStats stats, ServerPlayer caster) {
        if (!enabled) return false;
        // Example with threshold 30: at 25 it fires and disarms, stays quiet while the value
        // remains 30 or below, re-arms once it rises above, and fires again on the next dip.
        // Disarming happens even if the cooldown suppressed the effect.
        if (conditionMet && armed) {
            fireItemEffects(caster, stats);
            setArmed.accept(false);
            return true;
        }
        // Returns true on either transition so the caller saves the new armed flag.
        if (!conditionMet && !armed) {
            setArmed.accept(true);
            return true;
        }
        return false;
    }

    private static void checkItemThresholds(ItemStack stack, ResourceSnapshot snap,
                                            ServerPlayer player, boolean isMainHand, boolean isOffHand) {
        if (stack.m_41619_() || !isConfigured(stack)) return;
        RpgItemStats s = RpgItemStats.get(stack);
        if (!s.permanentlyActive) return;
        if (!RpgItemStatEvents.isActiveForMode(s.activationMode, isMainHand, isOffHand)) return;
        if (!hasAnyEffect(s)) return;

        // Several edges can fire in one call, but they share one cooldown, so later ones may be
        // blocked while still disarming.
        boolean changed = false;

        changed |= checkEdge(s.castOnHpPercent, snap.hpPercent() <= s.hpPercentThreshold, s.hpPercentArmed, v -> s.hpPercentArmed = v, s, player);

        if (snap.manaPercent() >= 0) {
            changed |= checkEdge(s.castOnManaPercent, snap.manaPercent() <= s.manaPercentThreshold, s.manaPercentArmed, v -> s.manaPercentArmed = v, s, player);
        }

        if (snap.shieldPercent() >= 0) {
            changed |= checkEdge(s.castOnShieldPercent, snap.shieldPercent() <= s.shieldPercentThreshold, s.shieldPercentArmed, v -> s.shieldPercentArmed = v, s, player);
        }

        if (snap.energyShieldPercent() >= 0) {
            changed |= checkEdge(s.castOnEnergyShieldPercent, snap.energyShieldPercent() <= s.energyShieldPercentThreshold, s.energyShieldPercentArmed, v -> s.energyShieldPercentArmed = v, s, player);
        }

        // Mana counts as empty at zero or below and as full once it reaches the maximum; hunger
        // counts as empty at 0 and as full at 20 or more.
        if (snap.mana() != null) {
            changed |= checkEdge(s.castOnManaEmpty, snap.mana() <= 0.0, s.manaEmptyArmed, v -> s.manaEmptyArmed = v, s, player);
        }

        if (snap.mana() != null && snap.maxMana() != null) {
            changed |= checkEdge(s.castOnManaFull, snap.mana() >= snap.maxMana(), s.manaFullArmed, v -> s.manaFullArmed = v, s, player);
        }

        changed |= checkEdge(s.castOnHungerEmpty, snap.hunger() <= 0, s.hungerEmptyArmed, v -> s.hungerEmptyArmed = v, s, player);
        changed |= checkEdge(s.castOnHungerFull, snap.hunger() >= 20, s.hungerFullArmed, v -> s.hungerFullArmed = v, s, player);

        if (changed) s.save(stack);
    }

    /**
     * Values computed once per checkThresholdTriggers call. The mana fields may be null and the
     * percentages may be -1.
     */
    private record ResourceSnapshot(
            double hpPercent, int hunger, Double mana, Double maxMana,
            double manaPercent, double shieldPercent, double energyShieldPercent
    ) {}

    @SubscribeEvent
    public static void onPlayerLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // The player's pool state is dropped at logout.
        RpgShieldState.remove(event.getEntity().m_20148_());
    }
}
