package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.QuestWandMenu;
import com.example.enderchestclone.network.packets.S2COpenNpcDialogueEditorPacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Wires the Quest Wand to the player's clicks:
 *
 * <ul>
 *   <li>RMB → open the general-purpose Quest Wand GUI (unless in loot mode
 *       and not sneaking, where RMB opens the loot table editor for the bound
 *       objective instead).</li>
 *   <li>LMB on a block → set {@code pos1} or add a polygon point in zone mode,
 *       bind a trigger in trigger mode, or append a path point in npc mode.</li>
 *   <li>RMB on a block → set {@code pos2} for zone mode.</li>
 *   <li>RMB on a non-player living entity → bind it to the bound objective in npc mode,
 *       otherwise open the NPC dialogue editor.</li>
 * </ul>
 *
 * <p>All of the above only act for holders who are OP (permission level 2+).</p>
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class QuestWandEvents {

    private QuestWandEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only server-side clicks while holding the Quest Wand are handled. Client-side events
        // pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWand(event)) return;
        // The event is cancelled before the op check, so a non-op gets no normal item use, only
        // the refusal message.
        event.setCanceled(true);
        if (!checkOp(player)) return;

        QuestWandContextManager.WandContext ctx = QuestWandContextManager.get(player.m_20148_());
        // A plain (non-sneaking) right-click in loot mode opens the bound
        // objective's loot table editor directly. Sneak-right-click always
        // falls through to the general wand GUI instead.
        if (!player.m_6144_() && "loot".equals(ctx.mode)) {
            // Loot mode needs a bound quest. The objective may be unset, in which case it defaults
            // to "main" below.
            if (ctx.questId == null) {
                player.m_213846_(Component.m_237113_(
                        "Bind the wand to a quest first (/core wand bind <questId>)."));
                return;
            }
            LootTableEditSession.open(player, ctx.questId,
                    ctx.objectiveId != null ? ctx.objectiveId : "main");
            return;
        }

        // All-null arguments open the menu without NPC ids, so only a false flag is written to the
        // buffer.
        openGeneralEditor(player, null, null, null);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWand(event) || !checkOp(player)) return;
        QuestWandContextManager.WandContext ctx = QuestWandContextManager.get(player.m_20148_());
        BlockPos pos = event.getPos();

        // Only zone mode, trigger mode and npc mode while collecting cancel the click. In any
        // other case the left-click goes on to normal block breaking.
        if ("zone".equals(ctx.mode)) {
            event.setCanceled(true);
            if ("polygon".equals(ctx.pendingShape)) {
                // Points are appended without a duplicate check. Clicking the same block twice
                // adds it twice, and the reported count includes both.
                ctx.pendingPolygonPoints.add(pos.m_7949_());
                player.m_213846_(Component.m_237113_("Added polygon point #" + ctx.pendingPolygonPoints.size() + "."));
            } else {
                // Non-polygon shapes take their first point from LMB as pos1.
                ctx.pendingPos1 = pos.m_7949_();
                player.m_213846_(Component.m_237113_("pos1 set to " + posString(pos)));
            }
            return;
        }
        if ("trigger".equals(ctx.mode)) {
            event.setCanceled(true);
            CoreObjective obj = boundObjective(player, ctx);
            if (obj == null) {
                player.m_213846_(Component.m_237113_("Bind the wand to a quest and objective first."));
                return;
            }
            // LMB reuses the trigger already bound at this position or adds a
            // new one, then focuses it for /core wand trigger ...
            CoreTriggerBinding found = null;
            // Bindings are matched by position and dimension. A binding at the same coordinates
            // in another dimension is not reused.
            String dim = player.m_9236_().m_46472_().m_135782_().toString();
            for (CoreTriggerBinding tb : obj.triggerBindings) {
                if (tb.pos.equals(pos) && dim.equals(tb.dimension)) { found = tb; break; }
            }
            if (found == null) {
                found = new CoreTriggerBinding(pos.m_7949_());
                // The dimension is recorded only when a new binding is created. A reused binding
                // keeps its own dimension.
                found.dimension = dim;
                obj.triggerBindings.add(found);
                QuestRegistry.get(player.m_284548_().m_7654_().m_129783_()).m_77762_();
            }
            // This is set whether the binding was found or newly created, so the trigger
            // subcommand acts on the block just clicked.
            ctx.pendingTriggerPos = pos.m_7949_();
            player.m_213846_(Component.m_237113_("Trigger bound at " + posString(pos)
                    + " - use /core wand trigger ... to configure it."));
            return;
        }
        // When collectingPathPoints is false, npc mode leaves the left-click uncancelled.
        if ("npc".equals(ctx.mode) && ctx.collectingPathPoints) {
            event.setCanceled(true);
            ctx.pendingPathPoints.add(pos.m_7949_());
            player.m_213846_(Component.m_237113_("Added path point #" + ctx.pendingPathPoints.size()
                    + " - run \"/core wand npc setpathpoints\" again to save."));
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWand(event) || !checkOp(player)) return;
        QuestWandContextManager.WandContext ctx = QuestWandContextManager.get(player.m_20148_());

        // Outside zone mode the right-click is not cancelled, and the block's normal use runs.
        if (!"zone".equals(ctx.mode)) return;
        event.setCanceled(true);
        BlockPos pos = event.getPos();
        // In polygon mode the click is cancelled but records nothing. pos2 only applies to
        // two-corner shapes.
        if ("polygon".equals(ctx.pendingShape)) {
            player.m_213846_(Component.m_237113_(
                    "Right-click doesn't finalize a polygon - run \"/core wand zone confirm\" once you've placed all corner points."));
            return;
        }
        ctx.pendingPos2 = pos.m_7949_();
        player.m_213846_(Component.m_237113_("pos2 set to " + posString(pos)
                + " - run \"/core wand zone confirm\" to save."));
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Players are never edited as NPCs, and a click on them passes through uncancelled.
        if (!isWand(event) || !(event.getTarget() instanceof LivingEntity target) || target instanceof Player) return;
        // Taken on both sides, so the click does not go on to the wand's own right-click (the
        // general editor) once the mob is handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player) || !checkOp(player)) return;

        // In npc mode with a bound objective the click binds the entity to that objective (once),
        // targets it for /core wand npc ... and opens the wand GUI on its binding.
        QuestWandContextManager.WandContext ctx = QuestWandContextManager.get(player.m_20148_());
        CoreObjective obj = "npc".equals(ctx.mode) ? boundObjective(player, ctx) : null;
        if (obj != null) {
            UUID id = target.m_20148_();
            if (obj.npcBindings.stream().noneMatch(b -> b.entityId.equals(id))) obj.npcBindings.add(new CoreNpcBinding(id));
            QuestRegistry.get(player.m_284548_().m_7654_().m_129783_()).m_77762_();
            ctx.pendingNpcEntityId = id;
            openGeneralEditor(player, ctx.questId, ctx.objectiveId, id);
            return;
        }

        NpcDialogueData data = NpcDialogueData.get(target);
        // Passive and non-aggro are forced only while the entity has no dialogue yet. Once it has
        // some, later clicks leave NpcData unchanged.
        boolean converting = !data.hasAnyDialogue();
        if (converting) {
            // First-time conversion into an NPC: mark it passive and
            // non-aggressive so building a dialogue tree doesn't start a fight.
            NpcData npcData = NpcData.get(target);
            npcData.passive = true;
            npcData.aggro = false;
            npcData.save(target);
        }

        S2COpenNpcDialogueEditorPacket.sendTo(
                player, target.m_20148_(), target.m_7755_().getString(), data.toTag());
    }

    private static boolean isWand(PlayerInteractEvent event) {
        return event.getItemStack().m_41720_() == ModItems.QUEST_WAND.get();
    }

    private static boolean checkOp(ServerPlayer player) {
        if (player.m_20310_(2)) return true;
        player.m_213846_(Component.m_237113_("You don't have permission to use the Quest Wand."));
        return false;
    }

    @Nullable
    private static CoreObjective boundObjective(
            ServerPlayer player, QuestWandContextManager.WandContext ctx) {
        // Both ids must be set, otherwise no lookup happens and the caller reports the missing
        // binding.
        if (ctx.questId == null || ctx.objectiveId == null) return null;
        return ctx.boundObjective(player.m_284548_().m_7654_().m_129783_());
    }

    private static String posString(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    /** Opens the general-purpose Quest Wand menu; the NPC ids are only sent when all three are set. */
    private static void openGeneralEditor(ServerPlayer player, @Nullable String questId,
            @Nullable String objectiveId, @Nullable UUID entityId) {
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            @NotNull
            public Component m_5446_() {
                return Component.m_237115_("item.enderchestclone.quest_wand");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId,
                    @NotNull Inventory inv,
                    @NotNull Player p) {
                return new QuestWandMenu(containerId, questId, objectiveId, entityId);
            }
        }, buf -> {
            // NPC ids are written only when all three are non-null. The reading side must read the
            // flag first, then questId, objectiveId and entityId in this order.
            boolean hasNpc = questId != null && objectiveId != null && entityId != null;
            buf.writeBoolean(hasNpc);
            if (hasNpc) {
                buf.m_130070_(questId);
                buf.m_130070_(objectiveId);
                buf.m_130077_(entityId);
            }
        });
    }
}
