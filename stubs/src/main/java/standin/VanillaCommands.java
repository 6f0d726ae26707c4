// Stand-in for the host (Minecraft): the few vanilla commands the mod's own code and hooks run.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class VanillaCommands {
    private VanillaCommands() { }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike vanilla /kill, which reports and returns how many entities it killed, this stub
        // sends one message per target and returns 1.
        dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .executes(c -> kill(c.getSource(), c.getSource().m_81373_()))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .executes(c -> { for (Entity target : EntityArgument.m_91461_(c, "targets")) kill(c.getSource(), target); return 1; })));
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", VanillaCommands::itemId)
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(Commands.m_82127_("say").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                    // The message is used as plain text, so entity selectors in it are not
                    // expanded as in vanilla /say.
                    Component line = Component.m_237113_("[" + (c.getSource().m_81373_() == null ? "Server" : c.getSource().m_81373_().m_7755_().getString()) + "] " + StringArgumentType.getString(c, "message"));
                    for (ServerPlayer p : c.getSource().m_81377_().m_6846_().m_11314_()) p.m_213846_(line);
                    return 1;
                })));
        dispatcher.register(Commands.m_82127_("deop").requires(s -> s.m_6761_(3))
                .then(Commands.m_82129_("targets", EntityArgument.m_91466_()).executes(c -> {
                    // Vanilla /deop fails for a player who is not an operator; this stub always
                    // reports success.
                    String name = EntityArgument.m_91474_(c, "targets").m_36316_().getName();
                    c.getSource().m_81377_().standinSetOp(name, 0);
                    c.getSource().m_288197_(() -> Component.m_237113_("Made " + name + " no longer a server operator"), true);
                    return 1;
                })));
    }

    /** An item id as the item argument reads it: namespaced or not, up to the next space. */
    private static String itemId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static int kill(CommandSourceStack source, Entity target) throws CommandSyntaxException {
        if (target == null) throw new CommandSyntaxException(() -> "An entity is required to run this command here");
        target.m_6469_(target.m_9236_().m_269111_().standinGenericKill(), Float.MAX_VALUE);
        source.m_288197_(() -> Component.m_237113_("Killed " + target.m_7755_().getString()), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "targets");
        ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(c, "item"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) throw new CommandSyntaxException(() -> "Unknown item '" + StringArgumentType.getString(c, "item") + "'");
        // One stack holds the whole count, unlike vanilla /give, which splits it into stacks no
        // larger than the item's maximum.
        ItemStack stack = new ItemStack(item, count);
        if (!target.m_150109_().m_36054_(stack)) target.m_36176_(stack, false);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " " + item.m_41466_().getString() + " to " + target.m_36316_().getName()), true);
        return 1;
    }
}
