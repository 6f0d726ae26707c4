package com.example.enderchestclone.core;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs quest command hooks with the acting player as the command source, through the server's
 * command dispatcher.
 *
 * Each command string gets these substitutions applied first:
 * {@code %player%} → the acting player's name, {@code %questid%} → the quest id,
 * {@code %objectiveid%} → the objective id (empty if none), {@code %timeremaining%} → 0.
 * Failures are caught per command and reported to the player.
 */
final class QuestCommandExecutor {
  private QuestCommandExecutor() {}

  /**
   * @param quest     the quest whose hook is running (supplies %questid%)
   * @param objectiveId id for %objectiveid%, or null to substitute an empty string
   * @param commands  command strings to run
   */
  static void runAll(MinecraftServer server, ServerPlayer player, CoreQuest quest,
      @Nullable String objectiveId, List<String> commands) {
    // Returns before the command source is built when there is nothing to run.
    if (commands.isEmpty()) {
      return;
    }
    // Runs as the player, at the player's position and level, with permission level 4.
    CommandSourceStack source = server.m_129893_()
        .m_81325_(4)
        .m_81329_(player)
        .m_81348_(player.m_20182_())
        .m_81327_(player.m_284548_());
    // Each command runs on its own, so one failure does not stop the rest.
    for (String raw : commands) {
      String command = substitute(raw, player, quest, objectiveId);
      try {
        server.m_129892_().m_230957_(source, command);
      } catch (RuntimeException e) {
        player.m_213846_(Component.m_237113_(
            "Quest command hook failed: " + command + " (" + e.getMessage() + ")"));
      }
    }
  }

  private static String substitute(String command, ServerPlayer player, CoreQuest quest,
      @Nullable String objectiveId) {
    // Replacements run in this order and replace every occurrence. Placeholder text inside the
    // quest or objective id is also replaced by the later steps.
    return command
        .replace("%player%", player.m_36316_().getName())
        .replace("%questid%", quest.id)
        .replace("%objectiveid%", objectiveId != null ? objectiveId : "")
        .replace("%timeremaining%", "0"); // always 0
  }
}
