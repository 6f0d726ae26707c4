// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    /** The client side of opening a menu (the launcher): builds the client's menu from the bytes and its screen. */
    public interface StandinClient {
        void open(ServerPlayer player, AbstractContainerMenu serverMenu, @Nullable byte[] extraData, Component title);
    }

    @Nullable public static StandinClient standinClient;

    public static void openScreen(ServerPlayer player, MenuProvider provider) { open(player, provider, null); }

    /** Closes what the player has open, creates the server menu and opens it on the client with the extra data written. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        open(player, provider, extraDataWriter);
    }

    private static void open(ServerPlayer player, MenuProvider provider, @Nullable Consumer<FriendlyByteBuf> writer) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        int id = player.standinNextContainerId();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        byte[] data = null;
        if (writer != null) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            writer.accept(buf);
            data = new byte[buf.readableBytes()];
            buf.readBytes(data);
        }
        player.f_36096_ = menu;
        if (standinClient != null) standinClient.open(player, menu, data, provider.m_5446_());
    }
}
