// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The message table of one channel. Every message is encoded to bytes, decoded from them by the
 * receiving side's decoder and handed to its handler; only the local player has a client.
 */
public class SimpleChannel {
    private record Entry<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    /** The server player whose client this process runs (the launcher sets it). */
    @Nullable public static Supplier<ServerPlayer> standinLocalPlayer;
    /** Called for each message the local client receives (the launcher's log). */
    @Nullable public static java.util.function.Consumer<Object> standinClientLog;

    private final ResourceLocation name;
    private final Map<Integer, Entry<?>> byId = new HashMap<>();
    private final Map<Class<?>, Entry<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byId.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " is taken on " + name);
        Entry<M> entry = new Entry<>(index, messageType, encoder, decoder, handler);
        byId.put(index, entry);
        byType.put(messageType, entry);
    }

    /** From the local client to the server. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = standinLocalPlayer == null ? null : standinLocalPlayer.get();
        if (sender == null) throw new IllegalStateException("No connection to a server");
        deliver(message, new NetworkEvent.Context(sender, true));
    }

    /** From the server to the target's players: only the local player's client receives it. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = standinLocalPlayer == null ? null : standinLocalPlayer.get();
        for (ServerPlayer player : target.standinPlayers()) {
            byte[] bytes = encode(message);
            if (local != null && player.m_20148_().equals(local.m_20148_())) {
                Object decoded = decode(bytes);
                if (standinClientLog != null) standinClientLog.accept(decoded);
                handle(decoded, new NetworkEvent.Context(null, false));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Entry<M> entry = (Entry<M>) byType.get(message.getClass());
        if (entry == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(entry.id());
        entry.encoder().accept(message, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private Object decode(byte[] bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Entry<?> entry = byId.get(buf.readUnsignedByte() & 0xFF);
        Object message = entry.decoder().apply(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Message " + entry.type().getSimpleName() + " left " + buf.readableBytes() + " bytes unread");
        return message;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(Object message, NetworkEvent.Context context) {
        Entry<M> entry = (Entry<M>) byType.get(message.getClass());
        entry.handler().accept((M) message, () -> context);
    }

    private <M> void deliver(M message, NetworkEvent.Context context) { handle(decode(encode(message)), context); }
}
