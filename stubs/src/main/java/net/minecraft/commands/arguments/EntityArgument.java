// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import java.util.Collection;
import java.util.List;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    // player(): one player, by name, @s or @p
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    // getPlayer
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).resolvePlayer(context.getSource());
    }

    // entities(): any entities, by player name, @s or @p
    public static EntityArgument m_91460_() {
        return new EntityArgument();
    }

    // getEntities
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // The result here always holds exactly one entity, whereas the real getEntities can
        // resolve a selector to many.
        return List.of(context.getArgument(name, EntitySelector.class).resolveEntity(context.getSource()));
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s and @p are accepted, with no bracketed options; the real argument also parses
        // @a, @e, @r, UUIDs and selector options.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char type = reader.canRead() ? reader.read() : ' ';
            if (type != 's' && type != 'p') {
                reader.setCursor(start);
                String found = "@" + (type == ' ' ? "" : type);
                throw new SimpleCommandExceptionType(() -> "Unknown selector type '" + found + "'").createWithContext(reader);
            }
            return new EntitySelector(null, type);
        }
        String name = reader.readString();
        if (name.isEmpty()) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(() -> "Invalid name or UUID").createWithContext(reader);
        }
        return new EntitySelector(name, ' ');
    }
}
