// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType mode = GameType.SURVIVAL;

    /** getGameModeForPlayer */
    public GameType m_9290_() { return mode; }
    void standinSet(GameType mode) { this.mode = mode; }
}
