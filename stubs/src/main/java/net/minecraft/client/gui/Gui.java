// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game HUD; keeps the title and subtitle last shown and their times in ticks, for the launcher to print. */
public class Gui {
    public Component title, subtitle;
    public int titleFadeIn = 10, titleStay = 70, titleFadeOut = 20;
    public int titleTime; // ticks the title stays up

    public Gui() {}

    public void m_168684_(int fadeIn, int stay, int fadeOut) { // setTimes
        titleFadeIn = fadeIn;
        titleStay = stay;
        titleFadeOut = fadeOut;
    }

    public void m_168714_(Component title) { // setTitle
        this.title = title;
        titleTime = titleFadeIn + titleStay + titleFadeOut;
    }

    public void m_168711_(Component subtitle) { this.subtitle = subtitle; } // setSubtitle
}
