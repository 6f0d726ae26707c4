// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

/** Literal text or a translation key, a style (carried, not rendered) and appended siblings. */
public class MutableComponent implements Component {
    private final String text, key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key) { this.text = text; this.key = key; }

    public Style m_7383_() { return style; }

    public String getString() {
        StringBuilder sb = new StringBuilder(key != null ? key : text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /** withStyle(Style): the given style's set parts over this one's. */
    public MutableComponent m_130948_(Style s) {
        style = new Style(s.color != null ? s.color : style.color, s.font != null ? s.font : style.font);
        return this;
    }

    /** withStyle(ChatFormatting): a colour sets the colour, RESET clears the style. */
    public MutableComponent m_130940_(ChatFormatting f) {
        style = f.m_126665_() == null ? Style.f_131099_ : new Style(f.m_126665_(), style.font);
        return this;
    }

}
