/*
 * Shows quest offers, each as a name, a wrapped description and an Accept button, with a Not Now
 * button after the last one. m_7856_ lays out the rows and records each row's top in rowTops, and
 * m_88315_ reads those tops back by index. Drawing therefore relies on m_7856_ having run for the
 * same offers list. Accept sends the offer's quest id to the server and then calls m_7379_; Not
 * Now only calls m_7379_.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAcceptQuestOfferPacket;
import com.example.enderchestclone.network.packets.S2COfferQuestsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Client screen listing the quests on offer; accepting one sends the choice to the server. */
public class QuestOfferScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int ROW_GAP = 6;

    /**
     * Stored as passed in; index i here must line up with index i in rowTops.
     */
    private final List<S2COfferQuestsPacket.Offer> offers;
    private final List<Integer> rowTops = new ArrayList<>();

    public QuestOfferScreen(List<S2COfferQuestsPacket.Offer> offers) {
        super(Component.m_237113_("Quest Offer"));
        this.offers = offers;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared so that a repeat of m_7856_ does not append tops after stale ones.
        rowTops.clear();
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = this.f_96544_ / 3;
        for (S2COfferQuestsPacket.Offer offer : offers) {
            rowTops.add(y);
            // Wraps at PANEL_WIDTH, as m_88315_ does, so the line count matches what is drawn.
            int descLines = this.f_96547_.m_92923_(FormattedText.m_130775_(offer.description()),
                    PANEL_WIDTH).size();
            // For example, with f_96544_ 240 the first row starts at 80; two description lines put
            // its button at 110, and the next row starts at 132.
            y += 10 + descLines * 10;
            final int buttonY = y;
            this.m_142416_(ThemedButton.themedBuilder(
                    Component.m_237113_(offer.name() + " - Accept"),
                    btn -> {
                        ModNetworking.CHANNEL.sendToServer(new C2SAcceptQuestOfferPacket(offer.questId()));
                        this.m_7379_();
                    }).style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(x, buttonY, PANEL_WIDTH, 16).build());
            y += 22;
        }
        // With an empty offers list, this is the only button, at f_96544_ / 3.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Not Now"), btn -> this.m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x, y, PANEL_WIDTH, 16).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first; super runs last, so buttons draw over the text.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x90000000);
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        GuiText.drawCenteredString(g, this.f_96547_, "Quest Available", this.f_96543_ / 2, this.f_96544_ / 3 - 16, 0xFFD480);
        for (int i = 0; i < offers.size(); i++) {
            S2COfferQuestsPacket.Offer offer = offers.get(i);
            int lineY = rowTops.get(i);
            g.m_280056_(this.f_96547_, offer.name(), x, lineY, 0xFFFFFF, false);
            lineY += 10;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(
                    FormattedText.m_130775_(offer.description()), PANEL_WIDTH)) {
                g.m_280649_(this.f_96547_, line, x, lineY, 0xC0C0C0, false);
                lineY += 10;
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
