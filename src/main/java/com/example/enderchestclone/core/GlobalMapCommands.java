package com.example.enderchestclone.core;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs a button's commands at permission level 4, with the clicking player as the source entity
 * and anchored at the player's position and level (so location-relative commands like {@code ~}
 * resolve around the player).
 * {@code %player%} in a command is substituted with the clicking player's name. A failing command
 * is reported to the player in chat and the remaining commands still run.
 */
public final class GlobalMapCommands {
    private GlobalMapCommands() {
    }

    public static void run(ServerPlayer player, GlobalMapButton button) {
        // With no commands, the method returns before it looks up the server or builds a source.
        if (button.commands.isEmpty()) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // One source is built and shared by every command of this click.
        CommandSourceStack source = server.m_129893_().m_81325_(4)
                .m_81329_(player)
                .m_81348_(player.m_20182_())
                .m_81327_(player.m_284548_());

        for (String raw : button.commands) {
            // Every occurrence is replaced in a copy. The stored command keeps %player% for the
            // next click.
            String command = raw.replace("%player%", player.m_36316_().getName());
            try {
                server.m_129892_().m_230957_(source, command);
            } catch (RuntimeException ex) {
                player.m_213846_(Component.m_237113_("Global Map \"" + (button.name.isBlank() ? "#" + button.id : button.name)
                        + "\" command failed: " + command + " (" + ex.getMessage() + ")"));
            }
        }
    }
}
