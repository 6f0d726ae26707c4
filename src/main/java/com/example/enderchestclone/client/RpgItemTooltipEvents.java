/*
 * Adds an "RPG Stats" section to item tooltips on the client for stacks that `RpgItemStats`
 * reports as configured. The handler reads the stack's stats once and walks three sources of stat
 * values in order: the fixed `STATS` table, the TACZ percent array and the AttributesLib percent
 * array. Each non-zero value becomes one signed line through `addLine`, and the section header is
 * emitted only before the first such line. Activation, spell slot, trigger and flask or repkit
 * status lines follow, unless the stack has nothing at all to show.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.core.RpgItemStats;
import com.example.enderchestclone.registry.ModItems;

import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only on the client distribution, so this handler never runs on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone", value = Dist.CLIENT)
public final class RpgItemTooltipEvents {
    private RpgItemTooltipEvents() {
    }

    /**
     * One row of the stat table: the label shown after the number, the function that reads the
     * stat's value, whether a "%" suffix is added, and an optional color that overrides the
     * default green/red scheme.
     */
    private record StatDisplay(String label, ToIntFunction<RpgItemStats> getter, boolean percent, @Nullable ChatFormatting color) {
        /**
         * Shorthand for uncolored rows, which then use green for positive and red for negative
         * values in `addLine`.
         */
        StatDisplay(String label, ToIntFunction<RpgItemStats> getter, boolean percent) {
            this(label, getter, percent, null);
        }
    }

    /**
     * Each school color is shared by that school's Dmg, Resist and Flat rows, so the three lines
     * of one school look alike in the tooltip.
     */
    private static final ChatFormatting FIRE_COLOR = ChatFormatting.GOLD;
    private static final ChatFormatting ICE_COLOR = ChatFormatting.AQUA;
    private static final ChatFormatting LIGHTNING_COLOR = ChatFormatting.YELLOW;
    private static final ChatFormatting HOLY_COLOR = ChatFormatting.WHITE;
    private static final ChatFormatting ENDER_COLOR = ChatFormatting.DARK_PURPLE;
    private static final ChatFormatting BLOOD_COLOR = ChatFormatting.DARK_RED;
    private static final ChatFormatting EVOCATION_COLOR = ChatFormatting.LIGHT_PURPLE;
    private static final ChatFormatting NATURE_COLOR = ChatFormatting.GREEN;
    private static final ChatFormatting ELDRITCH_COLOR = ChatFormatting.DARK_AQUA;

    /**
     * Array order is display order. A row appears only when its value is non-zero, so adding a row
     * here needs no other change unless it needs a new color.
     */
    private static final StatDisplay[] STATS = new StatDisplay[]{
            new StatDisplay("HP", stats -> stats.hpBonus, false),
            new StatDisplay("Hunger", stats -> stats.hungerBonus, false),
            new StatDisplay("Armor", stats -> stats.armorBonus, false),
            new StatDisplay("Spell Dmg", stats -> stats.spellDamagePercent, true),
            new StatDisplay("Max Mana", stats -> stats.maxManaBonus, false),
            new StatDisplay("Mana Regen Mult", stats -> stats.manaRegenPercent, true),
            new StatDisplay("Cooldown Red", stats -> stats.cooldownReductionPercent, true),
            new StatDisplay("Spell Resist", stats -> stats.spellResistPercent, true),
            new StatDisplay("Cast Time Red", stats -> stats.castTimeReductionPercent, true),
            new StatDisplay("Summon Dmg", stats -> stats.summonDamagePercent, true),
            new StatDisplay("Energy Shield", stats -> stats.energyShieldBonus, false),
            new StatDisplay("ES Regen", stats -> stats.energyShieldRegenPercent, true),
            new StatDisplay("ES Regen Flat", stats -> stats.energyShieldRegenFlat, false),
            new StatDisplay("ES Brk Rec", stats -> stats.energyShieldBreakRecoverPercent, true),
            new StatDisplay("Shield", stats -> stats.shieldBonus, false),
            new StatDisplay("Shield Regen", stats -> stats.shieldRegenPercent, true),
            new StatDisplay("Shield Regen Flat", stats -> stats.shieldRegenFlat, false),
            new StatDisplay("Shield Brk Rec", stats -> stats.shieldBreakRecoverPercent, true),
            new StatDisplay("Ward", stats -> stats.wardBonus, false),
            new StatDisplay("Ward Regen", stats -> stats.wardRegenPercent, true),
            new StatDisplay("Ward Regen Flat", stats -> stats.wardRegenFlat, false),
            new StatDisplay("Ward Brk Rec", stats -> stats.wardBreakRecoverPercent, true),
            new StatDisplay("Regen Delay (sec)", stats -> stats.regenDelaySeconds, false),
            new StatDisplay("HP Regen", stats -> stats.healthRegenFlat, false),
            new StatDisplay("HP Regen %", stats -> stats.healthRegenPercent, true),
            new StatDisplay("Hunger Regen", stats -> stats.hungerRegenFlat, false),
            new StatDisplay("Hunger Regen %", stats -> stats.hungerRegenPercent, true),
            new StatDisplay("Mana Regen", stats -> stats.manaRegenFlat, false),
            new StatDisplay("Mana Regen %", stats -> stats.manaRegenDirectPercent, true),
            new StatDisplay("Fire Dmg", stats -> stats.fireSpellPowerPercent, true, FIRE_COLOR),
            new StatDisplay("Fire Resist", stats -> stats.fireMagicResistPercent, true, FIRE_COLOR),
            new StatDisplay("Fire Flat", stats -> stats.fireFlatDamage, false, FIRE_COLOR),
            new StatDisplay("Ice Dmg", stats -> stats.iceSpellPowerPercent, true, ICE_COLOR),
            new StatDisplay("Ice Resist", stats -> stats.iceMagicResistPercent, true, ICE_COLOR),
            new StatDisplay("Ice Flat", stats -> stats.iceFlatDamage, false, ICE_COLOR),
            new StatDisplay("Lightning Dmg", stats -> stats.lightningSpellPowerPercent, true, LIGHTNING_COLOR),
            new StatDisplay("Lightning Resist", stats -> stats.lightningMagicResistPercent, true, LIGHTNING_COLOR),
            new StatDisplay("Lightning Flat", stats -> stats.lightningFlatDamage, false, LIGHTNING_COLOR),
            new StatDisplay("Holy Dmg", stats -> stats.holySpellPowerPercent, true, HOLY_COLOR),
            new StatDisplay("Holy Resist", stats -> stats.holyMagicResistPercent, true, HOLY_COLOR),
            new StatDisplay("Holy Flat", stats -> stats.holyFlatDamage, false, HOLY_COLOR),
            new StatDisplay("Ender Dmg", stats -> stats.enderSpellPowerPercent, true, ENDER_COLOR),
            new StatDisplay("Ender Resist", stats -> stats.enderMagicResistPercent, true, ENDER_COLOR),
            new StatDisplay("Ender Flat", stats -> stats.enderFlatDamage, false, ENDER_COLOR),
            new StatDisplay("Blood Dmg", stats -> stats.bloodSpellPowerPercent, true, BLOOD_COLOR),
            new StatDisplay("Blood Resist", stats -> stats.bloodMagicResistPercent, true, BLOOD_COLOR),
            new StatDisplay("Blood Flat", stats -> stats.bloodFlatDamage, false, BLOOD_COLOR),
            new StatDisplay("Evocation Dmg", stats -> stats.evocationSpellPowerPercent, true, EVOCATION_COLOR),
            new StatDisplay("Evocation Resist", stats -> stats.evocationMagicResistPercent, true, EVOCATION_COLOR),
            new StatDisplay("Evocation Flat", stats -> stats.evocationFlatDamage, false, EVOCATION_COLOR),
            new StatDisplay("Nature Dmg", stats -> stats.natureSpellPowerPercent, true, NATURE_COLOR),
            new StatDisplay("Nature Resist", stats -> stats.natureMagicResistPercent, true, NATURE_COLOR),
            new StatDisplay("Nature Flat", stats -> stats.natureFlatDamage, false, NATURE_COLOR),
            new StatDisplay("Eldritch Dmg", stats -> stats.eldritchSpellPowerPercent, true, ELDRITCH_COLOR),
            new StatDisplay("Eldritch Resist", stats -> stats.eldritchMagicResistPercent, true, ELDRITCH_COLOR),
            new StatDisplay("Eldritch Flat", stats -> stats.eldritchFlatDamage, false, ELDRITCH_COLOR),
            new StatDisplay("Flat Damage", stats -> stats.flatDamageBonus, false),
            new StatDisplay("Flask Charges On Hit", stats -> stats.flaskChargesOnHit, false),
            new StatDisplay("Flask Charges On Player Hit", stats -> stats.flaskChargesOnPlayerHit, false),
            new StatDisplay("Flask Charges On Kill", stats -> stats.flaskChargesOnKill, false),
            new StatDisplay("Repkit Reduce On Hit (ticks)", stats -> stats.repkitCooldownReduceOnHitTicks, false),
            new StatDisplay("Repkit Reduce On Player Hit (ticks)", stats -> stats.repkitCooldownReduceOnPlayerHitTicks, false),
            new StatDisplay("Repkit Reduce On Kill (ticks)", stats -> stats.repkitCooldownReduceOnKillTicks, false)
    };

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // All lines are appended to the event's tooltip list, after whatever lines were already in
        // it when this handler runs.
        ItemStack stack = event.getItemStack();
        // Stacks without configured stats are left untouched, so ordinary items get no extra
        // lines.
        if (!RpgItemStats.hasConfiguredStats(stack)) {
            return;
        }

        RpgItemStats stats = RpgItemStats.get(stack);
        // Tracks whether the header has been written yet; it is shared by all three stat loops, so
        // the header appears once however many sources have values.
        boolean any = false;

        for (StatDisplay stat : STATS) {
            int value = stat.getter().applyAsInt(stats);
            // Zero values are skipped, which also means `addLine` never receives zero from this
            // method.
            if (value != 0) {
                // The first non-zero stat adds a blank spacer line and the gold "RPG Stats"
                // heading before its own line.
                if (!any) {
                    event.getToolTip().add(Component.m_237113_(""));
                    event.getToolTip().add(Component.m_237113_("RPG Stats").m_130940_(ChatFormatting.GOLD));
                    any = true;
                }
                addLine(event, stat.label(), value, stat.percent(), stat.color());
            }
        }

        // Loops over the name array but reads `taczStatPercent` and `TACZ_STAT_LABELS` at the same
        // index, so both must be at least as long as `TACZ_STAT_NAMES`. These values are always
        // shown as percentages with the default colors.
        for (int i = 0; i < RpgItemStats.TACZ_STAT_NAMES.length; i++) {
            int value = stats.taczStatPercent[i];
            if (value != 0) {
                if (!any) {
                    event.getToolTip().add(Component.m_237113_(""));
                    event.getToolTip().add(Component.m_237113_("RPG Stats").m_130940_(ChatFormatting.GOLD));
                    any = true;
                }
                addLine(event, RpgItemStats.TACZ_STAT_LABELS[i], value, true, null);
            }
        }

        // Same pattern as the TACZ loop, indexed by the length of `ATTRIBUTESLIB_STAT_NAMES`, with
        // uncolored percentage lines.
        for (int i = 0; i < RpgItemStats.ATTRIBUTESLIB_STAT_NAMES.length; i++) {
            int value = stats.attributesLibStatPercent[i];
            if (value != 0) {
                if (!any) {
                    event.getToolTip().add(Component.m_237113_(""));
                    event.getToolTip().add(Component.m_237113_("RPG Stats").m_130940_(ChatFormatting.GOLD));
                    any = true;
                }
                addLine(event, RpgItemStats.ATTRIBUTESLIB_STAT_LABELS[i], value, true, null);
            }
        }

        // Stops here only when there are no stat lines, the item is not permanently active, no
        // spell is bound and the trigger command is blank. If any one of these holds, the status
        // lines below are shown, including "Active: No".
        if (!any && !stats.permanentlyActive && !stats.hasAnySpellBound() && stats.triggerCommand.isBlank()) {
            return;
        }

        // Written whenever this point is reached: a gray "Active: " followed by a green "Yes" or a
        // red "No".
        event.getToolTip().add(
                Component.m_237113_("Active: ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(stats.permanentlyActive ? "Yes" : "No")
                                .m_130940_(stats.permanentlyActive ? ChatFormatting.GREEN : ChatFormatting.RED))
        );

        if (stats.permanentlyActive) {
            // Only the exact strings "MAIN_HAND" and "OFF_HAND" get their own labels. Any other
            // value, including an unknown mode, is shown as "Anywhere".
            String modeText = switch (stats.activationMode) {
                case "MAIN_HAND" -> "Main Hand";
                case "OFF_HAND" -> "Off Hand";
                default -> "Anywhere";
            };
            event.getToolTip().add(
                    Component.m_237113_("Active While: " + modeText)
                            .m_130940_(ChatFormatting.GRAY)
            );
        }

        // Exactly four spell slots are checked, so `spellIds` and `spellLevels` must each have at
        // least four entries. Blank slots are skipped, and numbering is one-based, so index 2
        // prints "Spell Slot 3".
        for (int i = 0; i < 4; i++) {
            if (!stats.spellIds[i].isBlank()) {
                event.getToolTip().add(
                        Component.m_237113_("Spell Slot " + (i + 1) + ": Lvl " + stats.spellLevels[i])
                                .m_130940_(ChatFormatting.LIGHT_PURPLE)
                );
            }
        }

        // Only the presence of a trigger command is shown, never its text.
        if (!stats.triggerCommand.isBlank()) {
            event.getToolTip().add(Component.m_237113_("Trigger Command Set").m_130940_(ChatFormatting.DARK_PURPLE));
        }
        // Zero or negative cooldowns produce no line.
        if (stats.triggerCooldownSeconds > 0) {
            event.getToolTip().add(
                    Component.m_237113_("Trigger Cooldown: " + stats.triggerCooldownSeconds + "s")
                            .m_130940_(ChatFormatting.GRAY)
            );
        }

        // The flask and repkit branches are exclusive and compare the stack's item against the
        // registered items. Any other item gets no charge or cooldown line.
        if (stack.m_41720_() == ModItems.RPG_FLASK.get()) {
            // The displayed maximum is clamped to 0..5, so a configured 8 shows as "/5" and -2
            // shows as "/0". The current count is printed unclamped. The line is green only when
            // it is full and the maximum is positive: 3/3 is green, 2/3 and 0/0 are yellow.
            int max = Math.max(0, Math.min(5, stats.flaskMaxCharges));
            event.getToolTip().add(
                    Component.m_237113_("Charges: " + stats.flaskChargesCurrent + "/" + max)
                            .m_130940_(stats.flaskChargesCurrent >= max && max > 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW)
            );
        } else if (stack.m_41720_() == ModItems.RPG_REPKIT.get()) {
            if (stats.repkitCooldownRemainingTicks > 0) {
                // Converts ticks to seconds, rounding up at 20 ticks per second. With 21 ticks
                // left, (21+19)/20 = 2 shows "2s". With 20 ticks, 39/20 = 1 shows "1s". It never
                // shows "0s" while any ticks remain.
                int secondsLeft = (stats.repkitCooldownRemainingTicks + 19) / 20;
                event.getToolTip().add(Component.m_237113_("Cooldown: " + secondsLeft + "s").m_130940_(ChatFormatting.YELLOW));
            } else {
                // Zero or negative remaining ticks count as ready.
                event.getToolTip().add(Component.m_237113_("Ready").m_130940_(ChatFormatting.GREEN));
            }
            // Shown for the repkit whether or not it is cooling down. This is the configured
            // length in seconds, not the time remaining.
            event.getToolTip().add(
                    Component.m_237113_("Cooldown Length: " + stats.repkitCooldownSeconds + "s")
                            .m_130940_(ChatFormatting.GRAY)
            );
        }
    }

    /**
     * Formats one stat line as a signed number, an optional "%" and then the label, and appends it
     * to the event's tooltip.
     */
    private static void addLine(ItemTooltipEvent event, String label, int value, boolean percent, @Nullable ChatFormatting color) {
        String suffix = percent ? "%" : "";
        // Positive values get an explicit "+" and negative ones keep their own "-". For example,
        // 15 with percent set gives "+15% Fire Dmg", and -3 without it gives "-3 HP".
        String text = (value > 0 ? "+" + value : Integer.toString(value)) + suffix + " " + label;
        ChatFormatting style;
        // Colored stats keep their school color when positive and turn gray when negative, so a
        // penalty stands out from the other lines of its school.
        if (color != null) {
            style = value < 0 ? ChatFormatting.GRAY : color;
        } else {
            // Uncolored stats are green when positive and red otherwise. A zero would also be red,
            // but the callers filter zeros out before calling.
            style = value > 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
        }
        event.getToolTip().add(Component.m_237113_(text).m_130940_(style));
    }
}
