// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new LinkedHashMap<>();

    /** getPlayerTeam */
    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); }
    /** addPlayerTeam: a name in use is refused, as the host does. */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }
    /** addPlayerToTeam: leaves any other team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        m_83495_(player);
        teamOf.put(player, team);
        team.players.add(player);
        return true;
    }
    /** removePlayerFromTeam(player) */
    public boolean m_83495_(String player) {
        PlayerTeam team = teamOf.remove(player);
        if (team == null) return false;
        team.players.remove(player);
        return true;
    }
    /** getPlayersTeam */
    @Nullable public PlayerTeam m_83500_(String player) { return teamOf.get(player); }
}
