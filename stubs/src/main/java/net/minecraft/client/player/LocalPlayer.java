// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The client's own player: a copy of the server player that the launcher refreshes after each action. */
public class LocalPlayer extends Player {
    /** connection */
    public final ClientPacketListener f_108617_;
    private final Minecraft minecraft;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.f_108617_ = connection;
    }

    @Override public GameType standinGameMode() { return gameMode; }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** Copies what the server knows of the player: position, inventory, game mode, permission, health, sneaking. */
    public void standinSyncFrom(ServerPlayer server) {
        standinSetLevel(minecraft.f_91073_);
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        m_150109_().standinCopyFrom(server.m_150109_());
        gameMode = server.f_8941_.m_9290_();
        permissionLevel = server.m_20194_().standinPermissionLevel(server.m_36316_());
        standinSetSneaking(server.m_6144_());
        m_21153_(server.m_21223_());
    }

    @Override public void m_213846_(Component message) { minecraft.standinChat(message, false); }
    @Override public void m_5661_(Component message, boolean actionBar) { minecraft.standinChat(message, actionBar); }

    /** closeContainer: tells the server, then closes the client's menu and screen. */
    @Override
    public void m_6915_() {
        f_108617_.standinServerPlayer().standinDoCloseContainer();
        super.m_6915_();
        minecraft.m_91152_(null);
    }
}
