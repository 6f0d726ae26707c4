// Stand-in for the host (Minecraft/Forge): the launcher that loads the mod, runs a world and plays it from a console.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Does what Forge and the game do for a single-player world with cheats on: constructs the mod, fires
 * registration and setup, starts the integrated server on the world folder, logs in the local operator and
 * then turns console lines into player actions, printing what the player sees.
 */
public class Game {
    public static final String MOD_CLASS = "com.example.enderchestclone.EnderChestCloneMod";
    public static final String LOCAL_NAME = "Player";

    private final PrintStream out;
    public final MinecraftServer server;
    public final Minecraft mc;
    private final IEventBus modBus = new EventBus(IModBusEvent.class);
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entityIds = new LinkedHashMap<>();
    private int chatPrinted;
    @Nullable private Screen lastScreen;
    @Nullable private Component lastTitle;
    private String tabList = "";

    public Game(File worldDir, PrintStream out) {
        this.out = out;
        worldDir.mkdirs();
        FMLPaths.standinSetGameDir(worldDir.toPath());
        Blocks.standinRegister();
        EntityType.standinRegister();
        Items.standinRegister();
        ParticleTypes.standinRegister();
        FMLJavaModLoadingContext.standinBegin(modBus);
        try {
            Class.forName(MOD_CLASS).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + MOD_CLASS, e);
        }
        FMLJavaModLoadingContext.registerSubscribers(MOD_CLASS.substring(0, MOD_CLASS.lastIndexOf('.')), modBus, Dist.CLIENT);
        DeferredRegister.standinFireAll(modBus);
        modBus.post(new RegisterCapabilitiesEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        modBus.post(new InterModEnqueueEvent());
        RegisterGuiOverlaysEvent guiOverlays = new RegisterGuiOverlaysEvent();
        modBus.post(guiOverlays);
        overlays.putAll(guiOverlays.getOverlays());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getBlockEntityRenderers().forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(new BlockEntityRendererProvider.Context())));

        server = new MinecraftServer(worldDir, LOCAL_NAME);
        server.standinLoad();
        VanillaCommands.register(server.m_129892_().m_82094_());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));

        mc = new Minecraft();
        server.standinListener = new ClientBridge();
        NetworkHooks.standinClient = this::openOnClient;
        SimpleChannel.standinLocalPlayer = () -> server.m_6846_().m_11255_(LOCAL_NAME);
        ServerPlayer local = server.standinLogin(LOCAL_NAME);
        if (mc.f_91074_ == null) connectClient(local);
        settle();
    }

    /** The client's level, player and connection for the local server player. */
    private void connectClient(ServerPlayer player) {
        mc.f_91073_ = new ClientLevel(player.m_284548_());
        ClientPacketListener connection = new ClientPacketListener(() -> server.m_6846_().m_11255_(LOCAL_NAME));
        mc.f_91072_ = new MultiPlayerGameMode(connection);
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, player.m_36316_(), connection);
        mc.f_91074_.standinSyncFrom(player);
    }

    /** The local player leaves the world: the screen closes and the client drops its level and player. */
    private void disconnectClient() {
        if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91072_ = null;
    }

    @Nullable public ServerPlayer localPlayer() { return server.m_6846_().m_11255_(LOCAL_NAME); }

    /** Server-to-client traffic that isn't a mod message: chat, closing menus, respawning. */
    private class ClientBridge implements MinecraftServer.StandinListener {
        @Override public void chat(ServerPlayer to, Component message, boolean actionBar) {
            if (isLocal(to)) {
                if (mc.f_91074_ == null) connectClient(to);
                mc.standinChat(message, actionBar);
            } else {
                out.println("[to " + to.m_36316_().getName() + "] " + message.getString());
            }
        }

        @Override public void vanillaPacket(ServerPlayer to, Packet<?> packet) {
            if (isLocal(to) && packet instanceof ClientboundTabListPacket tab) tabList = (tab.header.getString() + "\n" + tab.footer.getString()).trim();
        }

        @Override public void containerClosed(ServerPlayer player) {
            if (!isLocal(player) || mc.f_91074_ == null) return;
            mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
            mc.m_91152_(null);
        }

        @Override public void respawned(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
            if (!isLocal(newPlayer)) return;
            out.println("You died and respawned.");
            mc.m_91152_(null);
            connectClient(newPlayer);
        }
    }

    private static boolean isLocal(Player player) { return player.m_36316_().getName().equals(LOCAL_NAME); }

    /** The client side of opening a menu: its menu from the server's bytes, and the screen registered for its type. */
    private void openOnClient(ServerPlayer player, AbstractContainerMenu serverMenu, @Nullable byte[] data, Component title) {
        if (!isLocal(player)) return;
        if (mc.f_91074_ == null) connectClient(player);
        mc.f_91074_.standinSyncFrom(player);
        MenuType<?> type = serverMenu.standinType();
        if (type == null) return;
        FriendlyByteBuf buf = data == null ? null : new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        AbstractContainerMenu clientMenu = type.standinCreate(serverMenu.f_38840_, mc.f_91074_.m_150109_(), buf);
        MenuScreens.standinOpen(type, mc, serverMenu.f_38840_, clientMenu, title);
        serverMenu.standinSyncTo(clientMenu);
    }

    /** Runs the queued work of both sides until nothing is left, copying the server's state to the client after each round. */
    public void settle() {
        boolean worked = true;
        for (int guard = 0; worked && guard < 100; guard++) {
            // Both sides run on this one thread, in rounds of draining messages and pending server
            // work, with client state copied over after each round. At most 100 rounds run. In the
            // game the integrated server has its own thread and nothing waits for both sides to go
            // quiet.
            worked = NetworkEvent.standinDrain() | server.standinRunPending();
            ServerPlayer local = localPlayer();
            if (local != null && mc.f_91074_ != null) {
                mc.f_91074_.standinSyncFrom(local);
                AbstractContainerMenu client = mc.f_91074_.f_36096_;
                if (local.f_36096_.f_38840_ == client.f_38840_) local.f_36096_.standinSyncTo(client);
            }
            worked |= NetworkEvent.standinDrain();
        }
    }

    /** One game tick on both sides. */
    public void tick() {
        // The server tick runs first, then the client START and END phases, all on one thread. In
        // the game the two ticks run independently.
        server.standinTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        settle();
    }

    /** Runs one console line as the local player and prints what changed. */
    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            if (line.startsWith("as ")) {
                String[] parts = line.split(" ", 3);
                ServerPlayer other = server.m_6846_().m_11255_(parts[1]);
                if (other == null) out.println("No player named " + parts[1] + " is logged in.");
                else act(other, parts.length > 2 ? parts[2] : "");
            } else {
                act(localPlayer(), line);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
            e.printStackTrace();
        }
        settle();
        report();
    }

    private void act(@Nullable ServerPlayer player, String line) {
        if (player == null && !line.startsWith("login ")) { out.println("You are not logged in."); return; }
        boolean local = player != null && isLocal(player);
        String[] a = line.split(" ");
        switch (a[0]) {
            case "give", "offhand" -> {
                ResourceLocation id = new ResourceLocation(a[1]);
                Item item = ForgeRegistries.ITEMS.getValue(id);
                ItemStack stack = item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                if (stack.m_41619_() && !id.equals(ForgeRegistries.ITEMS.getKey(Items.f_41852_))) { out.println("Unknown item " + a[1]); return; }
                player.standinSetItemInHand(a[0].equals("give") ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, stack);
            }
            case "use" -> {
                if (a.length == 1) useAir(player, local);
                else if (a[1].equals("entity")) useEntity(player, local, entity(a[2]));
                else useBlock(player, local, pos(a, 1));
            }
            case "hit" -> {
                BlockPos pos = pos(a, 1);
                // The face is always UP here, unlike the game, which passes the face the player is
                // looking at. The event is posted once with the client player (local only) and
                // once with the server player. No digging progress follows either post.
                if (local) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(mc.f_91074_, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
            }
            case "place" -> {
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[1]));
                BlockPos pos = pos(a, 2);
                ServerLevel level = player.m_284548_();
                // Here the block placed against is always the one below pos, while the game uses
                // the block that was clicked. The block is also set straight into the level with
                // no item involved, and is set back if the EntityPlaceEvent is cancelled.
                BlockState against = level.m_8055_(pos.m_7495_());
                BlockState old = level.m_8055_(pos);
                level.standinSetBlock(pos, block.m_49966_());
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.m_49966_(), against, player))) level.standinSetBlock(pos, old);
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                ServerLevel level = player.m_284548_();
                // BreakEvent is posted before the block is removed, and a cancel leaves the block
                // in place. No digging time or tool check runs first, as it would when the game
                // breaks a block.
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) level.standinSetBlock(pos, Blocks.standinAir());
            }
            case "summon" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
                Entity entity = type == null ? null : type.m_20615_(player.m_284548_());
                if (entity == null) { out.println("Can't summon " + a[1]); return; }
                entity.m_7678_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 0, 0);
                if (entity instanceof Mob mob) mob.m_6518_(player.m_284548_(), player.m_284548_().m_6436_(mob.m_20183_()), MobSpawnType.COMMAND, null, null);
                if (player.m_284548_().m_7967_(entity)) out.println("Summoned " + a[1] + " with id " + idOf(entity));
            }
            case "kill" -> {
                Entity target = entity(a[1]);
                target.m_6469_(player.m_9236_().m_269111_().standinPlayerAttack(player), Float.MAX_VALUE);
            }
            case "tp" -> player.m_6021_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "sneak" -> player.standinSetSneaking(a[1].equals("on"));
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) tick(); }
            case "key" -> {
                if (!KeyMapping.standinPress(a[1])) out.println("No key " + a[1] + " is active here.");
                tick();
            }
            case "screen" -> printScreen();
            case "hud" -> printHud();
            case "inv" -> printInventory(player);
            case "particles" -> {
                for (ServerLevel level : server.m_129785_()) {
                    level.standinParticles.forEach((type, count) -> out.println("  " + type + " x " + count));
                    level.standinParticles.clear();
                }
            }
            case "click" -> { if (a.length > 2) clickAt(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0); else clickWidget(Integer.parseInt(a[1]), 0); }
            case "drag" -> {
                if (a.length > 4) dragFrom(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                else dragWidget(Integer.parseInt(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            }
            case "slot" -> clickSlot(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
            case "type" -> typeInto(Integer.parseInt(a[1]), line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : "");
            case "scroll" -> scroll(Integer.parseInt(a[1]), a.length > 2 ? Double.parseDouble(a[2]) : -1);
            case "close" -> { if (mc.f_91080_ != null) mc.f_91080_.m_7379_(); }
            case "login" -> {
                ServerPlayer joined = server.standinLogin(a[1]);
                if (isLocal(joined) && mc.f_91074_ == null) connectClient(joined);
            }
            case "logout" -> {
                ServerPlayer leaving = Objects.requireNonNull(server.m_6846_().m_11255_(a[1]), "no such player");
                if (isLocal(leaving)) disconnectClient();
                server.standinLogout(leaving);
            }
            default -> {
                if (!line.startsWith("/")) { out.println("Unknown action: " + line); return; }
                if (local) mc.f_91074_.f_108617_.m_246623_(line.substring(1));
                else server.m_129892_().m_230957_(player.m_20203_(), line);
            }
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** An entity by the id `summon` printed, or by name: a logged-in player or a named entity (e.g. a marker). */
    private Entity entity(String id) {
        ServerPlayer named = server.m_6846_().m_11255_(id);
        if (named != null) return named;
        if (!id.matches("\\d+")) for (ServerLevel level : server.m_129785_()) for (Entity e : level.m_8583_()) if (e.m_7755_().getString().equals(id)) return e;
        Entity e = entityIds.get(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("No entity with id " + id);
        return e;
    }

    public int idOf(Entity entity) {
        for (Map.Entry<Integer, Entity> e : entityIds.entrySet()) if (e.getValue() == entity) return e.getKey();
        // These ids count up from 1 in the order idOf first sees each entity. They are not the
        // entity's own network id, so "summon" and "entity" refer to this numbering only.
        int id = entityIds.size() + 1;
        entityIds.put(id, entity);
        return id;
    }

    /** The client's result decides whether the next step runs, as the game's use loop does. */
    private static boolean consumed(InteractionResult result) { return result.m_19077_(); }

    private InteractionResult post(PlayerInteractEvent event) {
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    /** Right-click on air: per hand, RightClickItem (client then server) for a held item, RightClickEmpty on the client for an empty hand. */
    private void useAir(ServerPlayer player, boolean local) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_41619_()) {
                if (local) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(mc.f_91074_, hand));
                continue;
            }
            if (useItem(player, local, hand)) return;
        }
    }

    private boolean useItem(ServerPlayer player, boolean local, InteractionHand hand) {
        InteractionResult client = local ? post(new PlayerInteractEvent.RightClickItem(mc.f_91074_, hand)) : null;
        // The use is sent on to the server even when the client cancelled it; the client's result decides the next hand.
        InteractionResult result = post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (client != null) return consumed(client);
        return result != null && consumed(result);
    }

    /** Right-click on a block: per hand the block click on both sides, then the item when the click was not consumed. */
    private void useBlock(ServerPlayer player, boolean local, BlockPos pos) {
        // The hit always lands on the block's centre on its UP face. The game uses the ray-traced
        // point and face, so code that reads the hit location sees a fixed value here.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult client = local ? clickBlock(mc.f_91074_, mc.f_91073_, hand, pos, hit) : InteractionResult.PASS;
            InteractionResult serverResult = clickBlock(player, player.m_284548_(), hand, pos, hit);
            if (consumed(local ? client : serverResult)) return;
            // Only RightClickItem follows a block click that did not consume. Unlike the game, the
            // held item is never tried against the block itself before the plain item use.
            if (!player.m_21120_(hand).m_41619_() && useItem(player, local, hand)) return;
        }
    }

    private InteractionResult clickBlock(Player player, Level level, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
        InteractionResult cancelled = post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (cancelled != null) return cancelled;
        boolean bypass = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (bypass) return InteractionResult.PASS;
        BlockState state = level.m_8055_(pos);
        return state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
    }

    /** Right-click on an entity: per hand EntityInteract on both sides, then the item when not consumed. */
    private void useEntity(ServerPlayer player, boolean local, Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult client = local ? post(new PlayerInteractEvent.EntityInteract(mc.f_91074_, hand, target)) : null;
            InteractionResult serverResult = post(new PlayerInteractEvent.EntityInteract(player, hand, target));
            InteractionResult decided = local ? client : serverResult;
            if (decided != null && consumed(decided)) return;
            if (!player.m_21120_(hand).m_41619_() && useItem(player, local, hand)) return;
        }
    }

    private List<AbstractWidget> widgets() {
        List<AbstractWidget> list = new ArrayList<>();
        if (mc.f_91080_ == null) return list;
        for (GuiEventListener child : mc.f_91080_.m_6702_()) if (child instanceof AbstractWidget w && w.f_93624_) list.add(w);
        return list;
    }

    private AbstractWidget widget(int n) {
        List<AbstractWidget> list = widgets();
        if (n < 1 || n > list.size()) throw new IllegalArgumentException("No widget " + n + " on this screen");
        return list.get(n - 1);
    }

    private void clickWidget(int n, int button) {
        AbstractWidget w = widget(n);
        clickAt(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, button);
    }

    /** A click at a point of the screen (GUI coordinates), e.g. on a canvas. */
    private void clickAt(double x, double y, int button) {
        Screen screen = mc.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        // One frame is drawn with the mouse at the click point so that hover state matches the
        // click. The game draws every frame with the real cursor position.
        screen.m_88315_(new GuiGraphics(), (int) x, (int) y, 0f); // a frame with the mouse at the click point: what is there is hovered
        screen.m_6375_(x, y, button);
        if (mc.f_91080_ == screen) screen.m_6348_(x, y, button);
    }

    /** Presses the left button on widget n, moves the mouse by (dx, dy) and releases it there. */
    private void dragWidget(int n, double dx, double dy) {
        AbstractWidget w = widget(n);
        dragFrom(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, dx, dy);
    }

    /** Presses the left button at a point of the screen, moves the mouse by (dx, dy) and releases it there. */
    private void dragFrom(double x, double y, double dx, double dy) {
        Screen screen = mc.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        screen.m_88315_(new GuiGraphics(), (int) x, (int) y, 0f);
        screen.m_6375_(x, y, 0);
        // The whole move arrives as a single drag event from the press point to the release point.
        // In the game many smaller drags come over several frames, with mouse-move events between
        // them.
        screen.m_7979_(x + dx, y + dy, 0, dx, dy);
        screen.m_6348_(x + dx, y + dy, 0);
    }

    private void clickSlot(int index, String how) {
        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> screen)) throw new IllegalStateException("No container screen is open");
        Slot slot = screen.standinMenu().f_38839_.get(index);
        double x = screen.standinLeft() + slot.f_40220_ + 8, y = screen.standinTop() + slot.f_40221_ + 8;
        // Shift counts as held only for this one click and is cleared in the finally block, even
        // when the click throws.
        Screen.standinShiftDown = how.equals("shift");
        try {
            clickAt(x, y, how.equals("right") ? 1 : 0);
        } finally {
            Screen.standinShiftDown = false;
        }
    }

    private void typeInto(int n, String text) {
        AbstractWidget w = widget(n);
        if (!w.m_93696_()) clickWidget(n, 0);
        // The edit box is emptied before typing, which keyboard input in the game never does. The
        // text then replaces the box's contents rather than being added to them.
        if (w instanceof EditBox box) box.m_94144_("");
        // Each character reaches the screen only through the character-typed path, with no
        // modifiers and no key press or release events. Keys such as Enter or Backspace therefore
        // cannot be typed this way.
        for (char c : text.toCharArray()) mc.f_91080_.m_5534_(c, 0);
    }

    private void scroll(int n, double delta) {
        AbstractWidget w = widget(n);
        mc.f_91080_.m_6050_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, delta);
    }

    /** Prints new chat lines, a screen that opened or closed, and a new on-screen title. */
    private void report() {
        List<String> chat = mc.standinChatLines;
        for (; chatPrinted < chat.size(); chatPrinted++) out.println(chat.get(chatPrinted));
        if (mc.f_91080_ != lastScreen) {
            if (mc.f_91080_ == null) out.println("Screen closed.");
            else out.println("Screen opened: " + mc.f_91080_.standinTitle().getString() + " (" + mc.f_91080_.getClass().getSimpleName() + ")");
            lastScreen = mc.f_91080_;
        }
        Component title = mc.f_91065_.title;
        if (title != null && title != lastTitle) {
            out.println("Title: " + title.getString() + (mc.f_91065_.subtitle == null ? "" : " / " + mc.f_91065_.subtitle.getString()));
            lastTitle = title;
        }
    }

    /** The open screen as text: title, numbered widgets, slots with items, and the text drawn. */
    public void printScreen() {
        Screen screen = mc.f_91080_;
        if (screen == null) { out.println("No screen is open."); return; }
        out.println("== " + screen.standinTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        int n = 0;
        List<String> labels = new ArrayList<>();
        for (AbstractWidget w : widgets()) {
            n++;
            String label = w instanceof EditBox box ? "[" + box.m_94155_() + "]" : w.m_6035_().getString();
            labels.add(w instanceof EditBox box ? box.m_94155_() : label);
            out.println("  " + n + ". " + w.getClass().getSimpleName() + " " + label + (w.f_93623_ ? "" : " (inactive)"));
        }
        if (screen instanceof AbstractContainerScreen<?> cs) {
            List<Slot> slots = cs.standinMenu().f_38839_;
            for (int i = 0; i < slots.size(); i++) {
                Slot s = slots.get(i);
                if (s.m_6659_() && !s.m_7993_().m_41619_()) out.println("  slot " + i + ": " + s.m_7993_().m_41613_() + " " + s.m_7993_().m_41786_().getString());
            }
        }
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, -1, -1, 0f);
        for (int i = 0; i < g.texts.size(); i++) if (!labels.remove(g.texts.get(i))) printText(g, i);
    }

    private void printText(GuiGraphics g, int i) { out.println("  | " + g.texts.get(i) + "  " + g.textPositions.get(i)); }

    /** The in-game HUD: every registered overlay drawn as text, the title and the tab list. */
    public List<String> printHud() {
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay overlay : overlays.values()) overlay.render(mc.f_91065_, g, 0f, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        for (int i = 0; i < g.texts.size(); i++) printText(g, i);
        if (!tabList.isEmpty()) out.println("  [tab list] " + tabList.replace("\n", " / "));
        printBlockEntities();
        return g.texts;
    }

    /** The world's block entity renderers run; what each draws (BlockRenderDispatcher's record) is printed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void printBlockEntities() {
        if (mc.f_91073_ == null) return;
        for (BlockEntity be : List.copyOf(mc.f_91073_.standinSource().standinBlockEntities().values())) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(be.standinType());
            if (renderer == null) continue;
            List<BlockState> drawn = mc.m_91289_().standinDrawn;
            drawn.clear();
            // Each renderer is called with partial tick 0, full-bright packed light, a fresh pose
            // stack and an empty buffer source. What gets printed is only the block states that
            // the dispatcher records.
            renderer.m_6922_(be, 0f, new PoseStack(), new MultiBufferSource() { }, 0xF000F0, 0);
            BlockPos p = be.m_58899_();
            for (BlockState state : drawn) out.println("  [block " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + "] draws " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
        }
    }

    private void printInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) out.println("  " + i + ": " + stack.m_41613_() + " " + stack.m_41786_().getString() + " (" + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + ")");
        }
    }

    /** Saves the world and shuts the server down, as quitting to the title screen does. */
    public void stop() {
        if (mc.f_91074_ != null) disconnectClient();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        settle();
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) server.standinLogout(player);
        server.standinSave();
        out.println("World saved.");
    }

    public static void main(String[] args) throws Exception {
        File world = new File(args.length > 0 ? args[0] : "world");
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Game game = new Game(world, out);
        out.println("World " + world + " is running; you are " + LOCAL_NAME + " (operator).");
        game.report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            out.println("> " + line);
            game.run(line);
        }
        game.stop();
    }
}
