// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final File folder;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private long gameTime, dayTime;
    /**
     * In this stub the weather never changes: both flags stay false, while the real level runs a
     * weather cycle.
     */
    private boolean raining, thundering;
    /** Particles sent since the launcher last looked (count by particle id). */
    public final Map<String, Integer> standinParticles = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File folder) {
        super(false, dimension, new LinkedHashMap<>(), new LinkedHashMap<>(), new ArrayList<>());
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(new File(folder, "data"));
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public Map<BlockPos, BlockState> standinBlocks() { return blocks; }
    public Map<BlockPos, BlockEntity> standinBlockEntities() { return blockEntities; }
    public List<Entity> standinEntities() { return entities; }
    /** Replaces the state at a position, keeping its block entity. */
    public void standinSetBlockState(BlockPos pos, BlockState state) { blocks.put(pos.m_7949_(), state); }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    @Override public long m_46467_() { return gameTime; }
    @Override public long m_46468_() { return dayTime; }
    @Override public boolean m_46471_() { return raining; }
    @Override public boolean m_46470_() { return thundering; }
    @Override public Scoreboard m_6188_() { return server.standinScoreboard(); }
    @Override public List<ServerPlayer> m_6907_() { return players; }
    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return List.copyOf(entities); }
    /** getEntity(UUID) */
    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** addFreshEntity: EntityJoinLevelEvent may cancel it. */
    @Override
    public boolean m_7967_(Entity entity) {
        entity.standinSetLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public void standinAddPlayer(ServerPlayer player) {
        player.standinSetLevel(this);
        if (!entities.contains(player)) entities.add(player);
        if (!players.contains(player)) players.add(player);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
    }

    public void standinRemoveEntity(Entity entity) {
        players.remove(entity);
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** sendParticles to everyone: counted, not drawn. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        standinParticles.merge(particle.toString(), count, Integer::sum);
        // This returns the number of every player in the level, whereas the real method counts
        // only the players close enough to receive the particles.
        return players.size();
    }

    /** sendParticles to one player */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        standinParticles.merge(particle.toString(), count, Integer::sum);
        // This always reports success, whereas the real method returns false when the player is
        // too far away to receive the particles.
        return true;
    }

    /** Sets a block; an EntityBlock gets its block entity, which ticks through the block's ticker. */
    public void standinSetBlock(BlockPos pos, BlockState state) {
        pos = pos.m_7949_();
        blockEntities.remove(pos);
        tickers.remove(pos);
        if (state.m_60734_() == Blocks.standinAir().m_60734_()) blocks.remove(pos); else blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) standinPutBlockEntity(be);
        }
    }

    @SuppressWarnings("unchecked")
    private void standinPutBlockEntity(BlockEntity be) {
        be.standinSetLevel(this);
        blockEntities.put(be.m_58899_(), be);
        BlockState state = m_8055_(be.m_58899_());
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntityTicker<BlockEntity> ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.standinType());
            if (ticker != null) tickers.put(be.m_58899_(), ticker);
        }
    }

    public void standinTick() {
        gameTime++;
        // The time of day always advances here, whereas the real level advances it only while the
        // doDaylightCycle game rule is on.
        dayTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.START, this, () -> true));
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : List.copyOf(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null) e.getValue().tick(this, e.getKey(), m_8055_(e.getKey()), be);
        }
        for (Entity e : List.copyOf(entities)) if (!(e instanceof ServerPlayer) && e.m_6084_()) e.standinTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.END, this, () -> true));
    }

    /** Saves saved data, blocks with their block entities, and the non-player entities. */
    public void standinSave() {
        dataStorage.standinSave();
        CompoundTag root = new CompoundTag();
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128365_("Pos", NbtUtils.m_129224_(e.getKey()));
            t.m_128365_("State", e.getValue().standinSave());
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null) t.m_128365_("BlockEntity", be.standinSaveAll());
            blockList.add(t);
        }
        root.m_128365_("Blocks", blockList);
        ListTag entityList = new ListTag();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer || !e.m_6084_()) continue;
            CompoundTag t = e.m_20240_(new CompoundTag());
            t.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString());
            entityList.add(t);
        }
        root.m_128365_("Entities", entityList);
        root.m_128356_("Time", gameTime);
        root.m_128356_("DayTime", dayTime);
        folder.mkdirs();
        try {
            // All blocks and entities of a dimension go into one compressed level.dat in its
            // folder, unlike vanilla Minecraft, which keeps chunks in region files.
            NbtIo.writeCompressed(root, new File(folder, "level.dat"));
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    public void standinLoad() {
        File file = new File(folder, "level.dat");
        if (!file.isFile()) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        gameTime = root.m_128454_("Time");
        dayTime = root.m_128454_("DayTime");
        ListTag blockList = root.m_128437_("Blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag t = blockList.m_128728_(i);
            BlockState state = BlockState.standinLoad(t.m_128469_("State"));
            if (state == null) continue;
            BlockPos pos = NbtUtils.m_129239_(t.m_128469_("Pos"));
            standinSetBlock(pos, state);
            BlockEntity be = blockEntities.get(pos);
            if (be != null && t.m_128441_("BlockEntity")) be.m_142466_(t.m_128469_("BlockEntity"));
        }
        ListTag entityList = root.m_128437_("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag t = entityList.m_128728_(i);
            var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(t.m_128461_("id")));
            Entity e = type == null ? null : type.m_20615_(this);
            if (e == null) continue;
            e.m_20258_(t);
            entities.add(e);
        }
    }
}
