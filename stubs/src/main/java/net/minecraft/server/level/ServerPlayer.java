// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkHooks;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** connection, gameMode */
    public final ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return server; }
    @Override public GameType standinGameMode() { return f_8941_.m_9290_(); }
    /** setGameMode */
    public boolean m_143403_(GameType mode) { boolean changed = f_8941_.m_9290_() != mode; f_8941_.standinSet(mode); return changed; }

    /** hasPermissions: the player's operator level from the server's list. */
    @Override public boolean m_20310_(int level) { return server.standinPermissionLevel(m_36316_()) >= level; }
    @Override public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(server, m_284548_(), m_20182_(), this,
                server.standinPermissionLevel(m_36316_()), m_36316_().getName(), this::m_213846_);
    }

    /** hurt: a team-mate on a team without friendly fire can't harm this player. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        PlayerTeam team = m_284548_().m_6188_().m_83500_(m_6302_());
        if (team != null && !team.standinFriendlyFire() && source.m_7639_() instanceof Player attacker
                && team == m_284548_().m_6188_().m_83500_(attacker.m_6302_())) return false;
        return super.m_6469_(source, amount);
    }

    @Override public void m_213846_(Component message) { server.standinChat(this, message, false); }
    @Override public void m_5661_(Component message, boolean actionBar) { server.standinChat(this, message, actionBar); }

    /** teleportTo(level, x, y, z, yaw, pitch): moves the player, across levels when needed. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        boolean otherLevel = level != m_9236_();
        if (otherLevel) {
            m_284548_().standinRemoveEntity(this);
            standinSetLevel(level);
            level.standinAddPlayer(this);
        }
        m_7678_(x, y, z, yaw, pitch);
        if (otherLevel) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    public int standinNextContainerId() { containerCounter = containerCounter % 100 + 1; return containerCounter; }

    /** openMenu: the menu opens on the client without extra data. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        NetworkHooks.openScreen(this, provider);
        return OptionalInt.of(f_36096_.f_38840_);
    }

    /** closeContainer: the menu closes here and on the client. */
    @Override
    public void m_6915_() {
        standinDoCloseContainer();
        server.standinContainerClosed(this);
    }

    public void standinDoCloseContainer() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        super.m_6915_();
    }

    @Override
    public void standinTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.standinTick();
        if (m_6084_() && !m_5833_()) {
            for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, m_20191_().m_82400_(1.0))) {
                if (!item.standinCanPickUp() || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this, item))) continue;
                m_150109_().m_36054_(item.m_32055_());
                if (item.m_32055_().m_41619_()) item.m_146870_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    protected void onDeath() { server.standinPlayerDied(this); }

    @Override
    protected void standinSave(CompoundTag tag) {
        super.standinSave(tag);
        tag.m_128365_("Inventory", m_150109_().m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", m_150109_().f_35977_);
        tag.m_128359_("GameMode", f_8941_.m_9290_().name());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        // Only the food level is saved, whereas vanilla also stores saturation, exhaustion and the
        // food tick timer.
        tag.m_128405_("FoodLevel", m_36324_().m_38702_());
    }

    @Override
    protected void standinLoad(CompoundTag tag) {
        super.standinLoad(tag);
        m_150109_().m_36035_(tag.m_128437_("Inventory", 10));
        m_150109_().f_35977_ = tag.m_128451_("SelectedItemSlot");
        if (tag.m_128441_("GameMode")) f_8941_.standinSet(GameType.valueOf(tag.m_128461_("GameMode")));
        if (tag.m_128441_("FoodLevel")) m_36324_().m_38705_(tag.m_128451_("FoodLevel"));
    }
}
