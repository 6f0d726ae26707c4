// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

// A parsed player name, @s (the executor) or @p (the nearest player), resolved against a source when the command runs.
public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(() -> "No player was found");
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(() -> "No entity was found");

    private final String playerName;
    private final char selector;

    public EntitySelector(String playerName, char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    /** As resolvePlayer, but @s is the executor whatever entity it is. */
    public Entity resolveEntity(CommandSourceStack source) throws CommandSyntaxException {
        if (playerName != null || selector != 's') return resolvePlayer(source);
        if (source.m_81373_() == null) throw NO_ENTITIES.create();
        return source.m_81373_();
    }

    public ServerPlayer resolvePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        if (playerName != null) {
            found = source.m_81377_().m_6846_().m_11255_(playerName);
        } else if (selector == 's') {
            found = source.m_81373_() instanceof ServerPlayer player ? player : null;
        } else {
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                if (source.m_81372_() != null && player.m_284548_() != source.m_81372_()) continue;
                double distance = player.m_20182_().m_82557_(source.m_81371_());
                if (distance < best) {
                    best = distance;
                    found = player;
                }
            }
        }
        if (found == null) throw NO_PLAYERS.create();
        return found;
    }
}
