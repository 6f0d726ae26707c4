// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A one-line text field: typing inserts at the cursor while focused; the filter vets each new value. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true, editable = true;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) { // setValue
        if (!filter.test(text)) return;
        // Here the responder hears only an actual change; Minecraft calls it for every value the
        // filter accepts.
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    public String m_94155_() { return value; } // getValue

    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) change(value.substring(0, length));
        cursor = Math.min(cursor, value.length());
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; } // setResponder
    public void m_94153_(Predicate<String> filter) { this.filter = filter; } // setFilter
    public void m_257771_(Component hint) { this.hint = hint; } // setHint
    public void m_94182_(boolean bordered) { this.bordered = bordered; } // setBordered
    public void m_94186_(boolean editable) { this.editable = editable; } // setEditable
    public int m_94207_() { return cursor; } // getCursorPosition
    public void m_94196_(int pos) { cursor = Math.max(0, Math.min(pos, value.length())); } // moveCursorTo

    private void change(String text) {
        boolean changed = !text.equals(value);
        value = text;
        if (changed && responder != null) responder.accept(text);
    }

    /** Puts text in place of the range [from, to) if the filter allows the result; the cursor lands at its end. */
    private void replace(int from, int to, String text) {
        int room = maxLength - (value.length() - (to - from));
        if (room < 0) return;
        if (text.length() > room) text = text.substring(0, room);
        String next = value.substring(0, from) + text + value.substring(to);
        if (!filter.test(next)) return;
        change(next);
        cursor = from + text.length();
    }

    /** canConsumeInput */
    public boolean m_94204_() { return f_93624_ && m_93696_() && editable; }

    @Override
    public boolean m_5534_(char c, int modifiers) { // charTyped
        if (!m_94204_() || c < ' ' || c == 127 || c == '\u00a7') return false;
        replace(cursor, cursor, String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (!m_94204_()) return false;
        switch (keyCode) {
            // Only plain editing and cursor keys are handled, with no selection, clipboard
            // shortcuts or word-wise moves as in Minecraft.
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) replace(cursor - 1, cursor, ""); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) replace(cursor, cursor + 1, ""); }
            case GLFW.GLFW_KEY_LEFT -> m_94196_(cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> m_94196_(cursor + 1);
            case GLFW.GLFW_KEY_HOME -> m_94196_(0);
            case GLFW.GLFW_KEY_END -> m_94196_(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    void standinClick(double mouseX, double mouseY) {
        // Measures from the field's left edge at a fixed width per character and ignores the
        // scroll used when drawing, whereas Minecraft measures from the shown text.
        m_94196_(((int) mouseX - textX()) / font.m_92895_(" "));
    }

    private int textX() { return m_252754_() + (bordered ? 4 : 0); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = m_252907_() + (bordered ? (f_93619_ - 8) / 2 : 0);
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280614_(font, hint, textX(), y, 0x707070, false);
            return;
        }
        int fit = Math.max(0, (f_93618_ - (bordered ? 8 : 0)) / font.m_92895_(" ")); // characters that fit
        int start = Math.max(0, cursor - fit);
        // Only the visible text is recorded, with no border, background, cursor or selection.
        g.m_280056_(font, value.substring(start, Math.min(value.length(), start + fit)), textX(), y, editable ? 0xE0E0E0 : 0x707070, true);
    }
}
