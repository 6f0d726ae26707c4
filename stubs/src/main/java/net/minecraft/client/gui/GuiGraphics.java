// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** Records what is drawn instead of drawing it: texts in draw order with where each was drawn, and the hover names of items drawn. */
public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();
    /** For each of texts, the screen point it was drawn at, as "@x,y" after the pose's transform. */
    public final List<String> textPositions = new ArrayList<>();
    public final List<String> items = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {}

    public PoseStack m_280168_() { return pose; } // pose

    private int text(Font font, String text, int x, int y) {
        standinRecord(text, x, y);
        return x + font.m_92895_(text);
    }

    /** Records a text drawn at (x, y) in the pose's coordinates. */
    public void standinRecord(String text, int x, int y) {
        if (text.isEmpty()) return;
        Vector3f at = pose.standinTransform(x, y);
        texts.add(text);
        textPositions.add("@" + Math.round(at.x) + "," + Math.round(at.y));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, x, y); } // drawString
    public int m_280430_(Font font, Component text, int x, int y, int color) { return text(font, text.getString(), x, y); } // drawString
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), x, y); } // drawString
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return text(font, text.standinText(), x, y); } // drawString
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(font, text.standinText(), x, y); } // drawString
    public void m_280137_(Font font, String text, int centerX, int y, int color) { text(font, text, centerX - font.m_92895_(text) / 2, y); } // drawCenteredString
    public void m_280653_(Font font, Component text, int centerX, int y, int color) { text(font, text.getString(), centerX - font.m_92895_(text.getString()) / 2, y); } // drawCenteredString

    public void m_280480_(ItemStack stack, int x, int y) { if (!stack.m_41619_()) items.add(stack.m_41786_().getString()); } // renderItem

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {} // fill
    public void m_280637_(int x, int y, int width, int height, int color) {} // renderOutline
    public void m_280588_(int x1, int y1, int x2, int y2) {} // enableScissor
    public void m_280618_() {} // disableScissor
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {} // blit
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {} // blit
}
