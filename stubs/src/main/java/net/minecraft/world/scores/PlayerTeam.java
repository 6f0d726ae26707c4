// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private Component displayName;
    private boolean friendlyFire = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private ChatFormatting color = ChatFormatting.RESET;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) { this.name = name; this.displayName = Component.m_237113_(name); }

    public Set<String> standinPlayers() { return players; }
    /** setDisplayName, setAllowFriendlyFire, setCollisionRule, setColor */
    public void m_83353_(Component name) { this.displayName = name; }
    /**
     * These setters only store the value; the host's team setters also tell their scoreboard the
     * team changed.
     */
    public void m_83355_(boolean allow) { this.friendlyFire = allow; }
    public boolean standinFriendlyFire() { return friendlyFire; }
    public void m_83344_(CollisionRule rule) { this.collisionRule = rule; }
    public void m_83351_(ChatFormatting color) { this.color = color; }
}
