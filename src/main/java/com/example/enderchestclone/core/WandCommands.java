/*
 * Builds a single Brigadier command tree under core wand when the command registration event
 * fires, and sends each leaf to a static handler in this class. Each handler fetches the executing
 * player's wand context and resolves a target through the shared require helpers: the bound
 * objective, the targeted NPC binding, the trigger block or a loot table. It then either writes
 * fields on that target or reports an error and returns 0. The wand context carries state from one
 * call to the next: bind sets the quest and objective, pending corners and points feed zone
 * confirm, and a chosen dialogue state or the path-collection flag changes what later calls do.
 * Edits are kept for the next save only because the helpers and loot copy mark the quest registry
 * dirty.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.registry.ModItems;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the {@code /core wand} command tree: giving, binding and configuring the quest
 * wand, plus the zone, npc, trigger, loot and test sub-commands that work against the wand
 * context and the quest registry.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class WandCommands {
    /**
     * Holds only static handlers and state, so it is never instantiated; the event bus reaches it
     * through the static subscriber method.
     */
    private WandCommands() {
    }

    /**
     * Reads the registry's quest ids each time a suggestion is requested, so quests added after
     * registration still appear. Suggestions only propose values; every handler that takes a
     * questId still checks it against the registry itself.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_IDS =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(questRegistry(ctx).questIds(), builder);

    /**
     * Offers the modes listed by the context manager; setMode checks the typed value against this
     * same collection after lowercasing it.
     */
    private static final SuggestionProvider<CommandSourceStack> MODES =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(QuestWandContextManager.MODES, builder);

    /**
     * Registers the whole tree in one call for each registration event. A handler below is
     * reachable only through a branch of this tree, so adding a subcommand needs both a branch
     * here and a handler method.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requirement predicate on the wand node gates every branch beneath it. Brigadier
        // enforces numeric bounds before a handler runs: zone color is at least -1, density at
        // least 0, preview seconds 1 to 60 (5 when omitted), trigger cooldown and loot rolls at
        // least 0, loot slots 0 to 44, percentages 0 to 100, and amounts at least 1. Item ids use
        // string(), which accepts a quoted value, while most ids use word(), and setdialogue uses
        // greedyString so the line takes the rest of the input.
        dispatcher.register(Commands.m_82127_("core")
                // ---- Wand basics -------------------------------------------------
                .then(Commands.m_82127_("wand")
                        .requires(src -> src.m_6761_(2))

                        .then(Commands.m_82127_("give")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(WandCommands::give)))
                        .then(Commands.m_82127_("bind")
                                .then(Commands.m_82129_("questId", StringArgumentType.word())
                                        .suggests(QUEST_IDS)
                                        .executes(WandCommands::bindQuest)
                                        .then(Commands.m_82127_("objective")
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .executes(WandCommands::bindObjective)))))
                        .then(Commands.m_82127_("unbind")
                                .executes(WandCommands::unbind))
                        .then(Commands.m_82127_("mode")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .suggests(MODES)
                                        .executes(WandCommands::setMode)))
                        .then(Commands.m_82127_("info")
                                .executes(WandCommands::info))

                        // ---- Zone subtree -------------------------------------------
                        .then(Commands.m_82127_("zone")
                                .then(Commands.m_82127_("confirm")
                                        .executes(WandCommands::zoneConfirm))
                                .then(Commands.m_82127_("shape")
                                        .then(Commands.m_82129_("shape", StringArgumentType.word())
                                                .executes(WandCommands::zoneShape)))
                                .then(Commands.m_82127_("particle")
                                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                                .then(Commands.m_82129_("color", IntegerArgumentType.integer(-1))
                                                        .then(Commands.m_82129_("density", DoubleArgumentType.doubleArg(0.0))
                                                                .executes(WandCommands::zoneParticle)))))
                                .then(Commands.m_82127_("preview")
                                        .executes(ctx -> zonePreview(ctx, 5))
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 60))
                                                .executes(ctx -> zonePreview(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
                                .then(Commands.m_82127_("test")
                                        .executes(WandCommands::zoneTest)))

                        // ---- NPC subtree --------------------------------------------
                        .then(Commands.m_82127_("npc")
                                .then(Commands.m_82127_("setrole")
                                        .then(Commands.m_82129_("role", StringArgumentType.word())
                                                .executes(WandCommands::npcSetRole)))
                                .then(Commands.m_82127_("setdialogue")
                                        .then(Commands.m_82129_("line", StringArgumentType.greedyString())
                                                .executes(WandCommands::npcSetDialogue)))
                                .then(Commands.m_82127_("setdialoguecondition")
                                        .then(Commands.m_82129_("questState", StringArgumentType.word())
                                                .executes(WandCommands::npcSetDialogueCondition)))
                                .then(Commands.m_82127_("setpathpoints")
                                        .executes(WandCommands::npcSetPathPoints))
                                .then(Commands.m_82127_("addofferquest")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .executes(WandCommands::npcAddOfferQuest)))
                                .then(Commands.m_82127_("removeofferquest")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .executes(WandCommands::npcRemoveOfferQuest)))
                                .then(Commands.m_82127_("addvendoritem")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.string())
                                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(0))
                                                        .executes(WandCommands::npcAddVendorItem))))
                                .then(Commands.m_82127_("removevendoritem")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.string())
                                                .executes(WandCommands::npcRemoveVendorItem)))
                                .then(Commands.m_82127_("setcurrency")
                                        .then(Commands.m_82129_("itemId", StringArgumentType.string())
                                                .executes(WandCommands::npcSetCurrency))))

                        // ---- Trigger subtree ----------------------------------------
                        .then(Commands.m_82127_("trigger")
                                .then(Commands.m_82127_("settype")
                                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                                .executes(WandCommands::triggerSetType)))
                                .then(Commands.m_82127_("linkobjective")
                                        .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                .executes(WandCommands::triggerLinkObjective)))
                                .then(Commands.m_82127_("setcooldown")
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                                .executes(WandCommands::triggerSetCooldown)))
                                .then(Commands.m_82127_("setrequireditem")
                                        .executes(WandCommands::triggerSetRequiredItem))
                                .then(Commands.m_82127_("clearrequireditem")
                                        .executes(WandCommands::triggerClearRequiredItem)))

                        // ---- Loot subtree -------------------------------------------
                        .then(Commands.m_82127_("loot")
                                .then(Commands.m_82127_("open")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .executes(WandCommands::lootOpen))))
                                .then(Commands.m_82127_("setslotchance")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 44))
                                                                .then(Commands.m_82129_("percentage", DoubleArgumentType.doubleArg(0, 100))
                                                                        .executes(WandCommands::lootSetSlotChance))))))
                                .then(Commands.m_82127_("setslotamount")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 44))
                                                                .then(Commands.m_82129_("min", IntegerArgumentType.integer(1))
                                                                        .then(Commands.m_82129_("max", IntegerArgumentType.integer(1))
                                                                                .executes(WandCommands::lootSetSlotAmount)))))))
                                .then(Commands.m_82127_("setrolls")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(0))
                                                                .executes(WandCommands::lootSetRolls)))))
                                .then(Commands.m_82127_("setmode")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                                                                .executes(WandCommands::lootSetMode)))))
                                .then(Commands.m_82127_("preview")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .executes(WandCommands::lootPreview))))
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .executes(WandCommands::lootClear))))
                                .then(Commands.m_82127_("copy")
                                        .then(Commands.m_82129_("fromQuestId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("fromObjectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("toQuestId", StringArgumentType.word())
                                                                .suggests(QUEST_IDS)
                                                                .then(Commands.m_82129_("toObjectiveId", StringArgumentType.word())
                                                                        .executes(WandCommands::lootCopy))))))
                                .then(Commands.m_82127_("setpersonal")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                                                .executes(WandCommands::lootSetPersonal))))))

                        // ---- Test/debug subtree -------------------------------------
                        .then(Commands.m_82127_("test")
                                .then(Commands.m_82127_("simulate")
                                        .then(Commands.m_82129_("questId", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .executes(WandCommands::testSimulate))))
                                .then(Commands.m_82127_("as")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(WandCommands::testAs))))));
    }

    // ------------------------------------------------------------------------------
    //  Wand basics
    // ------------------------------------------------------------------------------

    private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The wand goes to the player argument, which may differ from the sender, and a new stack
        // is built on each call. The stack's compound tag holds only the EccQuestWand flag, set to
        // true.
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        ItemStack wand = new ItemStack(ModItems.QUEST_WAND.get());
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("EccQuestWand", true);
        wand.m_41751_(tag);
        // When the first call on the target returns false, the same stack is passed to the second
        // call, and the command reports success in both cases.
        if (!target.m_150109_().m_36054_(wand)) {
            target.m_36176_(wand, false);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + target.m_7755_().getString() + " a Quest Wand."), true);
        // Returns 1 as the Brigadier result for success. Every handler in this class returns 1 for
        // success and 0 for a rejected request.
        return 1;
    }

    /**
     * Binds the wand to a quest without an objective. An unknown quest id is reported and leaves
     * the existing binding unchanged, because the context is fetched only after the registry
     * check.
     */
    private static int bindQuest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String questId = StringArgumentType.getString(ctx, "questId");
        ServerPlayer player = ctx.getSource().m_81375_();
        if (questRegistry(ctx).getQuest(questId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        context.questId = questId;
        // Clearing the objective stops an objective from the previously bound quest being paired
        // with this one. Commands that need an objective then fail in requireBoundObjective until
        // bind ... objective is run.
        context.objectiveId = null;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Wand bound to quest \"" + questId + "\"."), true);
        return 1;
    }

    /**
     * Validates the quest and then the objective before touching the context, so a failed bind
     * leaves the previous quest and objective in place.
     */
    private static int bindObjective(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String questId = StringArgumentType.getString(ctx, "questId");
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreQuest quest = questRegistry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        if (quest.getObjective(objectiveId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such objective \"" + objectiveId + "\" on quest \"" + questId + "\"."));
            return 0;
        }
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        context.questId = questId;
        // Both ids are written together, so questId and objectiveId in the context always come
        // from the same successful check.
        context.objectiveId = objectiveId;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Wand bound to quest \"" + questId + "\", objective \"" + objectiveId + "\"."), true);
        return 1;
    }

    /**
     * Resets the player's context through the manager instead of clearing fields here. The two
     * bind handlers are the only places in this class that set questId and objectiveId again.
     */
    private static int unbind(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.clear(player.m_20148_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("Wand context cleared."), true);
        return 1;
    }

    /**
     * Lowercases before the check. For example, if the manager's list holds "zone", typing ZONE is
     * stored as "zone", the exact string that info compares against.
     */
    private static int setMode(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String mode = StringArgumentType.getString(ctx, "mode").toLowerCase(Locale.ROOT);
        if (!QuestWandContextManager.MODES.contains(mode)) {
            // The error lists every allowed mode joined with slashes, taken from the same
            // collection used for the check, so the hint matches what is accepted.
            ctx.getSource().m_81352_(Component.m_237113_("Unknown mode \"" + mode + "\" - use " + String.join("/", QuestWandContextManager.MODES) + "."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.get(player.m_20148_()).mode = mode;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Wand mode set to " + mode + "."), true);
        return 1;
    }

    /**
     * Prints the binding, then the pending zone selection, but only while the mode is exactly
     * "zone". It sets no field on the context.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        player.m_213846_(Component.m_237113_("=== Quest Wand ==="));
        player.m_213846_(Component.m_237113_("Quest: " + (context.questId != null ? context.questId : "(unbound)")));
        player.m_213846_(Component.m_237113_("Objective: " + (context.objectiveId != null ? context.objectiveId : "(none)")));
        player.m_213846_(Component.m_237113_("Mode: " + context.mode));
        if ("zone".equals(context.mode)) {
            player.m_213846_(Component.m_237113_("Zone shape: " + context.pendingShape));
            player.m_213846_(Component.m_237113_("pos1: " + posString(context.pendingPos1) + "  pos2: " + posString(context.pendingPos2)));
            // Only the count of pending polygon points is shown, not their positions.
            player.m_213846_(Component.m_237113_("Polygon points: " + context.pendingPolygonPoints.size()));
        }
        return 1;
    }

    /**
     * Formats a position as x,y,z without spaces, or "(unset)" for null, so info can show a
     * half-finished selection where only one corner has been clicked.
     */
    private static String posString(@Nullable BlockPos pos) {
        return pos == null ? "(unset)" : pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    // ------------------------------------------------------------------------------
    //  Zone subtree
    // ------------------------------------------------------------------------------

    private static int zoneConfirm(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Turns the pending selection into the bound objective's zone. The checks run in order
        // (bound objective, then enough points for the pending shape), and nothing is written
        // until all of them pass.
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null) {
            return 0;
        }
        // A polygon needs at least three points, so two clicked points are refused. The polygon
        // branch does not require pos1 or pos2.
        if ("polygon".equals(context.pendingShape) && context.pendingPolygonPoints.size() < 3) {
            ctx.getSource().m_81352_(Component.m_237113_("Need at least 3 polygon points before confirming."));
            return 0;
        }
        // Cuboid, sphere and cylinder all need both corners, which the message says come from
        // clicks in zone mode.
        if (!"polygon".equals(context.pendingShape) && (context.pendingPos1 == null || context.pendingPos2 == null)) {
            ctx.getSource().m_81352_(Component.m_237113_("Set both pos1 and pos2 first (left/right-click in zone mode)."));
            return 0;
        }
        // An existing zone object is reused, so a particle style set with zone particle survives a
        // re-confirm, while shape, corners and points are overwritten.
        CoreZone zone = objective.zone != null ? objective.zone : new CoreZone();
        zone.shape = context.pendingShape;
        // The dimension recorded is the one the player stands in when confirming, not where the
        // corners were clicked. Zone test later compares against this exact string.
        zone.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        zone.pos1 = context.pendingPos1;
        zone.pos2 = context.pendingPos2;
        // The center is pos1. For a polygon, pos1 may be null, and the center is then null too.
        zone.center = context.pendingPos1;
        // A sphere's radius reaches from pos1 to pos2, a cylinder's across the XZ plane only; the
        // cylinder's height is the corners' difference in Y.
        if (zone.pos1 != null && zone.pos2 != null) {
            // Example: for a cylinder with pos1 (0,64,0) and pos2 (3,70,4), the second point
            // becomes (3,64,4), giving a radius of 5 and a height of 6. For a sphere with the same
            // corners, the distance runs to (3,70,4) instead, about 7.81.
            zone.radius = Math.sqrt(zone.pos1.m_123331_(new BlockPos(zone.pos2.m_123341_(),
                    CoreZone.CYLINDER.equals(zone.shape) ? zone.pos1.m_123342_() : zone.pos2.m_123342_(), zone.pos2.m_123343_())));
            // Height is set for every shape that has two corners, not only cylinders. When either
            // corner is null, radius and height keep the earlier values of the reused zone.
            zone.height = Math.abs(zone.pos2.m_123342_() - zone.pos1.m_123342_());
        }
        // The points are copied element by element into the zone's own list before the pending
        // list is cleared below.
        zone.polygonPoints.clear();
        zone.polygonPoints.addAll(context.pendingPolygonPoints);
        objective.zone = zone;

        // The selection is used up by a successful confirm. A second confirm without new clicks
        // therefore fails: the corner check fails for two-corner shapes, and the point check fails
        // for a polygon with 0 points.
        context.pendingPos1 = null;
        context.pendingPos2 = null;
        context.pendingPolygonPoints.clear();

        ctx.getSource().m_288197_(() -> Component.m_237113_("Zone confirmed for objective \"" + objective.id + "\" (" + zone.shape + ")."), true);
        return 1;
    }

    /**
     * Accepts the four shapes in any letter case and stores them lowercased, so Sphere becomes
     * "sphere". This lowercase value is what zoneConfirm compares with "polygon".
     */
    private static int zoneShape(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String shape = StringArgumentType.getString(ctx, "shape").toLowerCase(Locale.ROOT);
        if (!List.of("cuboid", "sphere", "cylinder", "polygon").contains(shape)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown shape \"" + shape + "\" - use cuboid/sphere/cylinder/polygon."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        context.pendingShape = shape;
        // Changing the shape discards the pending corners and points, so corners picked for one
        // shape never reach a confirm of another. The saved zone is left alone until the next
        // confirm.
        context.pendingPos1 = null;
        context.pendingPos2 = null;
        context.pendingPolygonPoints.clear();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Zone shape set to " + shape + " - previous corner selection cleared."), true);
        return 1;
    }

    /**
     * Sets only the particle style on the bound objective's zone. If the objective has no zone
     * yet, a new CoreZone with its defaults is attached, so the style can be chosen before the
     * first confirm.
     */
    private static int zoneParticle(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null) {
            return 0;
        }
        String type = StringArgumentType.getString(ctx, "type");
        int color = IntegerArgumentType.getInteger(ctx, "color");
        double density = DoubleArgumentType.getDouble(ctx, "density");
        CoreZone zone = objective.zone != null ? objective.zone : new CoreZone();
        zone.particleType = type;
        zone.particleColor = color;
        zone.particleDensity = density;
        // Assigning the zone back covers the case where it was just created; for an existing zone
        // this reassigns the same object.
        objective.zone = zone;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Zone particle style updated for \"" + objective.id + "\"."), true);
        return 1;
    }

    /**
     * Draws the bound objective's saved zone, not the pending selection. A missing objective and a
     * missing zone both lead to the same no-zone message.
     */
    private static int zonePreview(CommandContext<CommandSourceStack> ctx, int seconds) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null || objective.zone == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Bound objective has no confirmed zone yet."));
            return 0;
        }
        // Only a single frame is rendered; the seconds argument is not used yet.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            QuestZoneRenderer.renderOnce(serverLevel, objective.zone);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Rendered a one-shot zone preview (sustained multi-second preview not implemented yet)."), true);
            return 1;
        }
        return 0;
    }

    /**
     * Checks in order that a zone is saved, that the renderer gives it a center, and that the
     * dimension matches. Only after all three does it move the player and draw the zone once.
     */
    private static int zoneTest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null || objective.zone == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Bound objective has no confirmed zone yet."));
            return 0;
        }
        BlockPos center = QuestZoneRenderer.center(objective.zone);
        if (center == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Zone has no usable center point."));
            return 0;
        }
        // A zone with no recorded dimension skips this check. A zone saved in another dimension is
        // refused, so the position below is never applied in the wrong dimension.
        if (objective.zone.dimension != null && !objective.zone.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) {
            ctx.getSource().m_81352_(Component.m_237113_("Zone is in dimension " + objective.zone.dimension + " - go there first."));
            return 0;
        }
        // Adds 0.5 on X and Z to reach the middle of the center block, and 1.0 on Y to stand one
        // block above it. For example, center (10,64,-3) gives 10.5, 65.0, -2.5.
        player.m_6021_(center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5);
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            QuestZoneRenderer.renderOnce(serverLevel, objective.zone);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported to zone center for \"" + objective.id + "\"."), true);
        return 1;
    }

    // ------------------------------------------------------------------------------
    //  NPC subtree
    // ------------------------------------------------------------------------------

    private static int npcSetRole(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Lowercases the role and stores it on the targeted NPC binding without checking it
        // against any list.
        String role = StringArgumentType.getString(ctx, "role").toLowerCase(Locale.ROOT);
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        binding.role = role;
        ctx.getSource().m_288197_(() -> Component.m_237113_("NPC role set to " + role + "."), true);
        return 1;
    }

    /**
     * Adds one dialogue line to the targeted NPC under the quest state chosen earlier with
     * setdialoguecondition.
     */
    private static int npcSetDialogue(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String line = StringArgumentType.getString(ctx, "line");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        // With no condition chosen, lines go under IN_PROGRESS. Once setdialoguecondition has run,
        // its state applies to every later line from this player until it is changed again.
        String state = context.pendingDialogueState != null ? context.pendingDialogueState : "IN_PROGRESS";
        // Lines are appended, never replaced: running the command twice for the same state leaves
        // two lines in that state's list. A state's list is created on its first line.
        binding.dialogueByQuestState.computeIfAbsent(state, s -> new ArrayList<>()).add(line);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added dialogue line for state " + state + "."), true);
        return 1;
    }

    /**
     * Uppercases and stores the state without validating it and without needing a targeted NPC, so
     * completed becomes COMPLETED. It changes only which list later setdialogue calls write to.
     */
    private static int npcSetDialogueCondition(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String questState = StringArgumentType.getString(ctx, "questState").toUpperCase(Locale.ROOT);
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.get(player.m_20148_()).pendingDialogueState = questState;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Following setdialogue calls will target quest state " + questState + "."), true);
        return 1;
    }

    /**
     * Checks the NPC target before the quest, so a missing target is reported first and the
     * registry lookup is skipped.
     */
    private static int npcAddOfferQuest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String questId = StringArgumentType.getString(ctx, "questId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        if (questRegistry(ctx).getQuest(questId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        // Re-adding a quest that is already offered leaves the list unchanged, so repeated calls
        // do not duplicate the id. The feedback is the same in both cases.
        if (!binding.offerQuestIds.contains(questId)) {
            binding.offerQuestIds.add(questId);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("This NPC will now offer quest \"" + questId + "\" after dialogue (if not already started)."), true);
        return 1;
    }

    private static int npcRemoveOfferQuest(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String questId = StringArgumentType.getString(ctx, "questId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        // The removal result only picks the feedback text. The command returns 1 even when the id
        // was not in the list.
        boolean removed = binding.offerQuestIds.remove(questId);
        ctx.getSource().m_288197_(() -> Component.m_237113_(removed ? "No longer offering quest \"" + questId + "\" on this NPC." : "This NPC wasn't offering quest \"" + questId + "\"."), true);
        return 1;
    }

    /**
     * Adds an item to the targeted NPC's shop at the given price, or replaces the price if an
     * entry with the same id string exists.
     */
    private static int npcAddVendorItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String itemId = StringArgumentType.getString(ctx, "itemId");
        int price = IntegerArgumentType.getInteger(ctx, "price");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        // The item registry falls back to air for unknown keys, so check the key itself.
        ResourceLocation itemKey = ResourceLocation.m_135820_(itemId);
        // Rejects both an id that yields a null key on parsing and a key that is not in the item
        // registry.
        if (itemKey == null || !ForgeRegistries.ITEMS.containsKey(itemKey)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown item id: " + itemId));
            return 0;
        }
        // Any entry with the same id string is removed first, so the command adds or updates:
        // selling minecraft:apple at 3 and then at 5 leaves one entry at 5. Ids are compared as
        // typed, not as parsed keys.
        binding.vendorItems.removeIf(existing -> existing.itemId.equals(itemId));
        binding.vendorItems.add(new CoreNpcBinding.VendorItem(itemId, price));
        ctx.getSource().m_288197_(() -> Component.m_237113_("This NPC will now sell \"" + itemId + "\" for " + price + " emerald(s)."), true);
        return 1;
    }

    private static int npcRemoveVendorItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String itemId = StringArgumentType.getString(ctx, "itemId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        // removeIf reports whether anything matched, which picks the feedback text. Like the other
        // removals, the command still returns 1.
        boolean removed = binding.vendorItems.removeIf(existing -> existing.itemId.equals(itemId));
        ctx.getSource().m_288197_(() -> Component.m_237113_(removed ? "No longer selling \"" + itemId + "\" on this NPC." : "This NPC wasn't selling \"" + itemId + "\"."), true);
        return 1;
    }

    /**
     * Validates the id the same way as addvendoritem, then stores the string exactly as typed as
     * the shop's currency.
     */
    private static int npcSetCurrency(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String itemId = StringArgumentType.getString(ctx, "itemId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        ResourceLocation itemKey = ResourceLocation.m_135820_(itemId);
        if (itemKey == null || !ForgeRegistries.ITEMS.containsKey(itemKey)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown item id: " + itemId));
            return 0;
        }
        binding.currencyItemId = itemId;
        ctx.getSource().m_288197_(() -> Component.m_237113_("This NPC's shop will now charge in \"" + itemId + "\"."), true);
        return 1;
    }

    /**
     * Toggles path collection. The first call starts a fresh list; the second copies the collected
     * points onto the NPC binding and ends collection. Both calls need a targeted NPC, because the
     * target check runs before the toggle.
     */
    private static int npcSetPathPoints(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreNpcBinding binding = requireTargetedNpc(ctx, player);
        if (binding == null) {
            return 0;
        }
        // When collection is off, this call drops any leftover points and turns collection on. The
        // message asks for left-clicks between this call and the next one.
        if (!context.collectingPathPoints) {
            context.collectingPathPoints = true;
            context.pendingPathPoints.clear();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Collecting path points - left-click locations, then run this command again to save."), true);
        } else {
            context.collectingPathPoints = false;
            // The saved path replaces the previous one rather than extending it. Saving without
            // any clicks in between leaves the NPC with zero path points.
            binding.pathPoints.clear();
            binding.pathPoints.addAll(context.pendingPathPoints);
            // The count is read before the pending list is cleared, so the feedback reports how
            // many points were saved.
            int count = context.pendingPathPoints.size();
            context.pendingPathPoints.clear();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Saved " + count + " path point(s) for this NPC."), true);
        }
        return 1;
    }

    // ------------------------------------------------------------------------------
    //  Trigger subtree
    // ------------------------------------------------------------------------------

    private static int triggerSetType(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Stores the type string exactly as given, with no case change or validation, unlike the
        // wand-mode and zone-shape commands.
        String type = StringArgumentType.getString(ctx, "type");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreTriggerBinding binding = requireBoundTrigger(ctx, player);
        if (binding == null) {
            return 0;
        }
        binding.triggerType = type;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Trigger type set to " + type + "."), true);
        return 1;
    }

    private static int triggerLinkObjective(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreTriggerBinding binding = requireBoundTrigger(ctx, player);
        if (binding == null) {
            return 0;
        }
        // Stores the objective id without checking that it exists on the bound quest or any other
        // quest.
        binding.linkedObjectiveId = objectiveId;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Trigger linked to objective \"" + objectiveId + "\"."), true);
        return 1;
    }

    private static int triggerSetCooldown(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreTriggerBinding binding = requireBoundTrigger(ctx, player);
        if (binding == null) {
            return 0;
        }
        // Stores the cooldown in seconds. The argument already rejects negatives, so 0 is the
        // smallest stored value.
        binding.cooldownSeconds = seconds;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Trigger cooldown set to " + seconds + "s."), true);
        return 1;
    }

    private static int triggerSetRequiredItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreTriggerBinding binding = requireBoundTrigger(ctx, player);
        if (binding == null) {
            return 0;
        }
        // Reads the held item when the command runs, so the required item must be in the player's
        // hand at that moment. An empty hand is refused.
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold the required item."));
            return 0;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        // An item without a registry key makes the command return 0 without a message.
        if (itemId == null) {
            return 0;
        }
        // Stores the registry key as a string, such as minecraft:diamond, rather than the stack,
        // so count and tag are not part of the requirement.
        binding.requiredItemId = itemId.toString();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Trigger now requires " + itemId + " in hand."), true);
        return 1;
    }

    private static int triggerClearRequiredItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreTriggerBinding binding = requireBoundTrigger(ctx, player);
        if (binding == null) {
            return 0;
        }
        // Null here means the trigger needs no item; the set command is what puts a key back.
        binding.requiredItemId = null;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Trigger no longer requires an item."), true);
        return 1;
    }

    // ------------------------------------------------------------------------------
    //  Loot subtree
    // ------------------------------------------------------------------------------

    private static int lootOpen(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Validates the quest and the objective, accepting main in any letter case for the quest's
        // main table, then hands editing to the edit session. This handler marks nothing dirty
        // itself.
        String questId = StringArgumentType.getString(ctx, "questId");
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        ServerPlayer player = ctx.getSource().m_81375_();
        CoreQuest quest = questRegistry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        if (!"main".equalsIgnoreCase(objectiveId) && quest.getObjective(objectiveId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such objective: " + objectiveId));
            return 0;
        }
        LootTableEditSession.open(player, questId, objectiveId);
        return 1;
    }

    /**
     * Creates the table if it is missing before the slot lookup, so even a call refused for an
     * empty slot can leave a new empty table behind.
     */
    private static int lootSetSlotChance(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, true);
        if (table == null) {
            return 0;
        }
        int slot = IntegerArgumentType.getInteger(ctx, "slot");
        double percentage = DoubleArgumentType.getDouble(ctx, "percentage");
        CoreLootEntry entry = entryAtSlot(table, slot);
        if (entry == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Slot " + slot + " is empty - drag an item into it first."));
            return 0;
        }
        // The percentage is stored as given, so 12.5 stays 12.5 and 0 and 100 are both accepted.
        entry.chancePercent = percentage;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Slot " + slot + " chance set to " + percentage + "%."), true);
        return 1;
    }

    private static int lootSetSlotAmount(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, true);
        if (table == null) {
            return 0;
        }
        int slot = IntegerArgumentType.getInteger(ctx, "slot");
        int min = IntegerArgumentType.getInteger(ctx, "min");
        // max is raised to min when it is smaller: min 5 with max 2 becomes 5-5, so the stored
        // range is never inverted.
        int max = Math.max(min, IntegerArgumentType.getInteger(ctx, "max"));
        CoreLootEntry entry = entryAtSlot(table, slot);
        if (entry == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Slot " + slot + " is empty - drag an item into it first."));
            return 0;
        }
        entry.minAmount = min;
        entry.maxAmount = max;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Slot " + slot + " amount set to " + min + "-" + max + "."), true);
        return 1;
    }

    private static int lootSetRolls(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, true);
        if (table == null) {
            return 0;
        }
        int count = IntegerArgumentType.getInteger(ctx, "count");
        // Rolls may be 0, because the argument allows any count of zero or more.
        table.rolls = count;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Rolls set to " + count + "."), true);
        return 1;
    }

    private static int lootSetMode(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, true);
        if (table == null) {
            return 0;
        }
        String mode = StringArgumentType.getString(ctx, "mode");
        // Matching is case-sensitive, unlike the wand mode: onePerPlayer must keep its capital
        // letters, and Weighted is refused.
        if (!List.of("all", "weighted", "onePerPlayer").contains(mode)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown mode \"" + mode + "\" - use all/weighted/onePerPlayer."));
            return 0;
        }
        table.mode = mode;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Loot mode set to " + mode + "."), true);
        return 1;
    }

    private static int lootPreview(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Passes false for createIfMissing, so previewing never creates a table. A null result
        // covers a missing quest, objective or table.
        CoreLootTable table = requireLootTable(ctx, false);
        if (table == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No loot table set there yet."));
            return 0;
        }
        String questId = StringArgumentType.getString(ctx, "questId");
        CoreQuest quest = questRegistry(ctx).getQuest(questId);
        ServerPlayer player = ctx.getSource().m_81375_();
        // Rolls the table for the sender's player and the quest and only prints the result.
        // Nothing is handed to the player here.
        List<ItemStack> rolled = QuestLootRoller.roll(table, player, quest);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Preview roll (not actually given):"), false);
        if (rolled.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("  (nothing)"), false);
        }
        // Each stack prints as its count, an x and the item. The lambda can capture the loop
        // variable because each iteration's variable is effectively final.
        for (ItemStack stack : rolled) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("  " + stack.m_41613_() + "x " + stack.m_41720_()), false);
        }
        return 1;
    }

    private static int lootClear(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, false);
        if (table == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No loot table set there yet."));
            return 0;
        }
        // Only the two entry lists are emptied; rolls, mode and the personal flag stay as they
        // were.
        table.guaranteedDrops.clear();
        table.pool.clear();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Loot table cleared."), true);
        return 1;
    }

    /**
     * Copies one loot table to another place; either side may be main for a quest's main table.
     */
    private static int lootCopy(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String fromQuestId = StringArgumentType.getString(ctx, "fromQuestId");
        String fromObjectiveId = StringArgumentType.getString(ctx, "fromObjectiveId");
        String toQuestId = StringArgumentType.getString(ctx, "toQuestId");
        String toObjectiveId = StringArgumentType.getString(ctx, "toObjectiveId");
        QuestRegistry registry = questRegistry(ctx);
        CoreQuest fromQuest = registry.getQuest(fromQuestId);
        CoreQuest toQuest = registry.getQuest(toQuestId);
        // Both quests are checked together under one message. The source objective is checked by
        // resolveLootTable, and the target objective explicitly below.
        if (fromQuest == null || toQuest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest."));
            return 0;
        }
        // Passing false means copying from a place with no table fails instead of copying a blank
        // one.
        CoreLootTable source = resolveLootTable(fromQuest, fromObjectiveId, false);
        if (source == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Nothing to copy from there."));
            return 0;
        }
        // applyLootTable does nothing for an unknown objective, so the target is checked here
        // first so that the failure can be reported.
        if (!"main".equalsIgnoreCase(toObjectiveId) && toQuest.getObjective(toObjectiveId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such objective: " + toObjectiveId));
            return 0;
        }
        // The target receives the table that load builds from the source's saved form, not the
        // source object assigned directly.
        CoreLootTable copy = CoreLootTable.load(source.save());
        applyLootTable(toQuest, toObjectiveId, copy);
        // This path does not go through requireLootTable, so the registry is marked dirty here.
        registry.m_77762_();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Copied loot table."), true);
        return 1;
    }

    private static int lootSetPersonal(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CoreLootTable table = requireLootTable(ctx, true);
        if (table == null) {
            return 0;
        }
        // Reads the value as a Brigadier boolean, so only true or false reach this line.
        boolean value = BoolArgumentType.getBool(ctx, "value");
        table.personal = value;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Personal rolls set to " + value + "."), true);
        return 1;
    }

    // ------------------------------------------------------------------------------
    //  Test/debug subtree
    // ------------------------------------------------------------------------------

    private static int testSimulate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Prints a structural summary of the quest, with the target player named only in the
        // header.
        String questId = StringArgumentType.getString(ctx, "questId");
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        CoreQuest quest = questRegistry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("=== Simulate \"" + questId + "\" for " + target.m_7755_().getString() + " ==="), false);
        // Only the quest's structure is reported; nothing is evaluated against the player.
        ctx.getSource().m_288197_(() -> Component.m_237113_("(Structural summary only - no runtime evaluator exists yet.)"), false);
        // One line per objective, in list order, showing its id, visibility, the number of
        // availability conditions with their logic, the number of fail conditions, and the fail
        // action.
        for (CoreObjective objective : quest.objectives) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("- " + objective.id + " [" + objective.visibility + "] "
                    + objective.availabilityConditions.size() + " availability cond(s) (" + objective.availabilityLogic + "), "
                    + objective.failConditions.size() + " fail cond(s) -> " + objective.onFailAction), false);
        }
        // An empty objective list prints a notice after the header instead of leaving the summary
        // blank.
        if (quest.objectives.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No objectives defined."), false);
        }
        return 1;
    }

    /**
     * Lists the status of every started quest for the target player, as the registry records it.
     */
    private static int testAs(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        QuestRegistry registry = questRegistry(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("=== Quest tracker as seen by " + target.m_7755_().getString() + " ==="), false);
        boolean any = false;
        for (CoreQuest quest : registry.getQuests().values()) {
            // Status is looked up per quest for the target. NOT_STARTED quests are skipped, and
            // the any flag decides whether the placeholder line is printed.
            String status = registry.getStatus(target.m_20148_(), quest.id);
            if ("NOT_STARTED".equals(status)) {
                continue;
            }
            any = true;
            // Prints the quest's name field, not its id.
            ctx.getSource().m_288197_(() -> Component.m_237113_(quest.name + ": " + status), false);
        }
        if (!any) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("(no quests started)"), false);
        }
        return 1;
    }

    // ------------------------------------------------------------------------------
    //  Shared resolution helpers
    // ------------------------------------------------------------------------------

    /**
     * Resolves the bound objective, or sends an error and returns null.
     */
    @Nullable
    private static CoreObjective requireBoundObjective(CommandContext<CommandSourceStack> ctx, ServerPlayer player, QuestWandContextManager.WandContext context) {
        // Both ids must be set, so a quest-only binding from bind <questId> fails here with the
        // hint to bind an objective.
        if (context.questId == null || context.objectiveId == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Bind the wand to a quest and objective first (/core wand bind <questId> objective <objectiveId>)."));
            return null;
        }
        // The context resolves the objective against the registry reached through the player. A
        // null result is reported as the binding no longer existing.
        CoreObjective objective = context.boundObjective(player.m_284548_().m_7654_().m_129783_());
        if (objective == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Bound quest/objective no longer exists."));
            return null;
        }
        // The zone, npc and trigger commands edit what this resolves, so the registry is marked
        // dirty for the next save.
        questRegistry(ctx).m_77762_();
        return objective;
    }

    /**
     * Finds the NPC binding for the entity last targeted in the wand context, searching only the
     * bound objective's NPC bindings. Errors are reported here, so callers simply return 0 on
     * null.
     */
    @Nullable
    private static CoreNpcBinding requireTargetedNpc(CommandContext<CommandSourceStack> ctx, ServerPlayer player) throws CommandSyntaxException {
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null) {
            return null;
        }
        if (context.pendingNpcEntityId == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Right-click an entity in npc mode to target it first."));
            return null;
        }
        for (CoreNpcBinding binding : objective.npcBindings) {
            // Matching uses equals on the entity id, so the first binding with that id in list
            // order is returned.
            if (binding.entityId.equals(context.pendingNpcEntityId)) {
                return binding;
            }
        }
        ctx.getSource().m_81352_(Component.m_237113_("Targeted entity isn't bound to this objective anymore."));
        return null;
    }

    /**
     * Finds the trigger binding for the block last targeted in the wand context. As with the NPC
     * helper, it reports its own errors and returns null on any failure.
     */
    @Nullable
    private static CoreTriggerBinding requireBoundTrigger(CommandContext<CommandSourceStack> ctx, ServerPlayer player) throws CommandSyntaxException {
        QuestWandContextManager.WandContext context = QuestWandContextManager.get(player.m_20148_());
        CoreObjective objective = requireBoundObjective(ctx, player, context);
        if (objective == null) {
            return null;
        }
        if (context.pendingTriggerPos == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Left-click a block in trigger mode to bind it first."));
            return null;
        }
        // The trigger is found by exact position equality, in the player's dimension, among the
        // bound objective's trigger bindings only.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        for (CoreTriggerBinding binding : objective.triggerBindings) {
            if (binding.pos.equals(context.pendingTriggerPos) && dimension.equals(binding.dimension)) {
                return binding;
            }
        }
        ctx.getSource().m_81352_(Component.m_237113_("Bound trigger block isn't attached to this objective anymore."));
        return null;
    }

    @Nullable
    private static CoreLootTable requireLootTable(CommandContext<CommandSourceStack> ctx, boolean createIfMissing) throws CommandSyntaxException {
        // Reads questId and objectiveId from the command arguments, so it works only under
        // branches that define both names, as every loot branch except copy does.
        String questId = StringArgumentType.getString(ctx, "questId");
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        CoreQuest quest = questRegistry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return null;
        }
        // main in any letter case skips the objective check and selects the quest's main table.
        if (!"main".equalsIgnoreCase(objectiveId) && quest.getObjective(objectiveId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such objective: " + objectiveId));
            return null;
        }
        // The loot commands edit the table this returns, so the registry is marked dirty for the
        // next save.
        questRegistry(ctx).m_77762_();
        // Even when createIfMissing is false, the registry has already been marked dirty by this
        // point.
        return resolveLootTable(quest, objectiveId, createIfMissing);
    }

    /**
     * {@code objectiveId} may be the literal string {@code "main"} to target a quest's main
     * loot table instead of a specific objective's.
     */
    @Nullable
    static CoreLootTable resolveLootTable(CoreQuest quest, String objectiveId, boolean createIfMissing) {
        // main matches in any letter case, for example MAIN. A table is created only when asked;
        // otherwise null means none exists yet.
        if ("main".equalsIgnoreCase(objectiveId)) {
            if (quest.mainLootTable == null && createIfMissing) {
                quest.mainLootTable = new CoreLootTable();
            }
            return quest.mainLootTable;
        }
        CoreObjective objective = quest.getObjective(objectiveId);
        // An unknown objective returns null even when createIfMissing is set, so no table can be
        // created for an objective that does not exist.
        if (objective == null) {
            return null;
        }
        if (objective.lootTable == null && createIfMissing) {
            objective.lootTable = new CoreLootTable();
        }
        return objective.lootTable;
    }

    /**
     * Replaces the target table outright, using the same main rule as resolveLootTable. An unknown
     * objective is ignored without a message.
     */
    static void applyLootTable(CoreQuest quest, String objectiveId, CoreLootTable table) {
        if ("main".equalsIgnoreCase(objectiveId)) {
            quest.mainLootTable = table;
            return;
        }
        CoreObjective objective = quest.getObjective(objectiveId);
        if (objective != null) {
            objective.lootTable = table;
        }
    }

    /**
     * Slots 0-35 address the pool, slots from 36 on address the guaranteed drops.
     * Returns null if nothing lives at the given slot.
     */
    @Nullable
    private static CoreLootEntry entryAtSlot(CoreLootTable table, int slot) {
        // Example: slot 3 is pool index 3 if the pool holds at least four entries, and slot 38 is
        // guaranteed index 2. The slot argument stops at 44, so at most nine guaranteed entries
        // can be addressed.
        if (slot < 36) {
            return slot < table.pool.size() ? table.pool.get(slot) : null;
        }
        int guaranteedIndex = slot - 36;
        return guaranteedIndex < table.guaranteedDrops.size() ? table.guaranteedDrops.get(guaranteedIndex) : null;
    }

    /**
     * Fetches the registry from the command source's server on every call instead of keeping a
     * reference, so each handler works with the current server's registry.
     */
    private static QuestRegistry questRegistry(CommandContext<CommandSourceStack> ctx) {
        return QuestRegistry.get(ctx.getSource().m_81377_().m_129783_());
    }
}
