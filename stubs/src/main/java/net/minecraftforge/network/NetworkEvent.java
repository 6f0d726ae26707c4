// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** Work handed to each side's main thread, run by the launcher after each action and tick. */
    private static final Deque<Runnable> SERVER_WORK = new ArrayDeque<>(), CLIENT_WORK = new ArrayDeque<>();

    /** Runs the work queued so far (work it queues waits for the next round, as for the next tick); true when there was some. */
    public static boolean standinDrain() {
        int server = SERVER_WORK.size(), client = CLIENT_WORK.size();
        for (int i = 0; i < server; i++) SERVER_WORK.poll().run();
        for (int i = 0; i < client; i++) CLIENT_WORK.poll().run();
        return server + client > 0;
    }

    public static class Context {
        @Nullable private final ServerPlayer sender;
        private final boolean toServer;
        private boolean handled;

        public Context(@Nullable ServerPlayer sender, boolean toServer) { this.sender = sender; this.toServer = toServer; }

        /** The sending player on the server side; null on the client. */
        @Nullable public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) { this.handled = handled; }
        public boolean getPacketHandled() { return handled; }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            (toServer ? SERVER_WORK : CLIENT_WORK).add(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }
    }
}
