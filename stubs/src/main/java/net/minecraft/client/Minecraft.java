// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** The client: its player, level, open screen and HUD; the launcher fills it in. */
public class Minecraft {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    /** player, level, screen, font, gameMode, keyboardHandler, gui */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    @Nullable public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public MultiPlayerGameMode f_91072_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final ForgeGui f_91065_ = new ForgeGui();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    /** Chat lines and action-bar messages, in order, for the launcher to print. */
    public final List<String> standinChatLines = new ArrayList<>();

    public Minecraft() { instance = this; }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** setScreen: the old screen is removed, the new one initialised at the window's size. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public void standinChat(Component message, boolean actionBar) { standinChatLines.add((actionBar ? "[action bar] " : "") + message.getString()); }
}
