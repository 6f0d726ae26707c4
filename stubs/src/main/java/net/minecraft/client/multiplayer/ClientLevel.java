// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/** The client's copy of a level: here a read view of the server level's blocks, block entities and entities. */
public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(true, source.m_46472_(), source.standinBlocks(), source.standinBlockEntities(), source.standinEntities());
        this.source = source;
    }

    public ServerLevel standinSource() { return source; }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public long m_46467_() { return source.m_46467_(); }
    @Override public long m_46468_() { return source.m_46468_(); }
    @Override public boolean m_46471_() { return source.m_46471_(); }
    @Override public boolean m_46470_() { return source.m_46470_(); }
    @Override public Scoreboard m_6188_() { return source.m_6188_(); }
    @Override public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        if (Minecraft.m_91087_().f_91074_ != null) players.add(Minecraft.m_91087_().f_91074_);
        return players;
    }
}
