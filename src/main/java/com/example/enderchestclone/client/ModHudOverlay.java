/*
 * Registers six HUD layers drawn above everything else. Each layer reads one of the client state
 * holders every frame and returns early when it has nothing to show. The layers cover the in-match
 * key hint, the centred match panel, the out-of-bounds warning, a dialogue box, shield lines above
 * the hotbar and XP popups. No layer keeps state of its own, so what each draws depends only on
 * those state classes at render time.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.client.gui.DialogueBoxRenderer;
import com.example.enderchestclone.client.gui.GuiText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers this mod's own client HUD elements above the vanilla HUD. Each is
 * registered once and self-gates on whether it currently has anything to show.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModHudOverlay {
    private ModHudOverlay() {
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Shown only while in a match, at the left edge 14 pixels above the bottom of the screen.
        event.registerAboveAll("loadout_hint", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            if (!ClientMatchStatusState.isInMatch()) {
                return;
            }
            String text = "[K] Loadout   [H] Toggle HUD";
            int x = 4;
            int y = screenHeight - 14;
            GuiText.drawString(guiGraphics, Minecraft.m_91087_().f_91062_, text, x, y, 0xFFFFFF, true);
        });

        event.registerAboveAll("match_hud", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            // Skipped when the match HUD is inactive or when the player has hidden it through the
            // TOGGLE_MATCH_HUD mapping handled in ModKeyMappingHandler.
            if (!ClientMatchHudState.isActive() || ClientMatchHudState.isHiddenByPlayer()) {
                return;
            }

            Font font = Minecraft.m_91087_().f_91062_;

            // lines and colors are parallel lists. Every add to one must be matched by an add to
            // the other, because the draw loop indexes both with the same i.
            List<String> lines = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            lines.add(ClientMatchHudState.getTitle());
            colors.add(0xFFFFFF);
            if (ClientMatchHudState.isShowTimer()) {
                int secondsLeft = ClientMatchHudState.getSecondsLeft();
                // Splits seconds into minutes and zero-padded seconds. For example, 125 becomes
                // 2:05.
                lines.add("Time Left: " + (secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
                colors.add(0xE0E0E0);
            }
            if (ClientMatchHudState.isShowKillLimit()) {
                lines.add("Kill Limit: " + ClientMatchHudState.getKillLimit());
                colors.add(0xE0E0E0);
            }
            for (String extra : ClientMatchHudState.getExtraLines()) {
                lines.add(extra);
                colors.add(0xFFD480);
            }
            for (ClientMatchHudState.TeamLine team : ClientMatchHudState.getTeams()) {
                lines.add(team.teamName + ": " + team.kills);
                colors.add(team.color);
            }

            // The width is the widest line plus 4 pixels of padding on each side. The height is 10
            // pixels per line plus 4, so three lines give 34.
            int lineHeight = 10;
            int panelWidth = 0;
            for (String line : lines) {
                panelWidth = Math.max(panelWidth, font.m_92895_(line));
            }
            panelWidth += 8;
            int panelHeight = lines.size() * lineHeight + 4;

            // Centres the panel horizontally and places it 4 pixels below the top edge.
            int x = (screenWidth - panelWidth) / 2;
            int y = 4;

            // Fills a translucent black box before the text is drawn, so the text is painted over
            // it.
            guiGraphics.m_280509_(x, y, x + panelWidth, y + panelHeight, 0xB0000000);
            for (int i = 0; i < lines.size(); i++) {
                GuiText.drawString(guiGraphics, font, lines.get(i), x + 4, y + 3 + i * lineHeight, colors.get(i), false);
            }
        });

        event.registerAboveAll("kill_zone_warning", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            if (!ClientKillZoneWarningState.isActive()) {
                return;
            }

            Font font = Minecraft.m_91087_().f_91062_;
            String text = "OUT OF BOUNDS - RETURN IN " + ClientKillZoneWarningState.getSecondsRemaining() + "s";
            int textWidth = font.m_92895_(text);
            // The box is centred using the measured text width, so it lines up with the centred
            // text drawn at screenWidth / 2. Its top sits a quarter of the way down the screen.
            int x = (screenWidth - textWidth) / 2;
            int y = screenHeight / 4;

            // 9 is the font's line height
            guiGraphics.m_280509_(x - 6, y - 4, x + textWidth + 6, y + 9 + 4, 0xB0000000);
            GuiText.drawCenteredString(guiGraphics, font, text, screenWidth / 2, y, 0xFF5555);
        });

        event.registerAboveAll("dialogue_box", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            if (!ClientDialogueState.isActive()) {
                return;
            }

            Font font = Minecraft.m_91087_().f_91062_;
            List<String> lines = ClientDialogueState.getLines();
            int[] size = DialogueBoxRenderer.measure(font, lines);
            // Anchors are scaled by the screen size and the box is centred on the result. For
            // example, anchor 0.5 on a 400-wide screen with a 100-wide box gives x = 150.
            int x = Math.round(ClientDialogueState.getAnchorX() * screenWidth) - size[0] / 2;
            int y = Math.round(ClientDialogueState.getAnchorY() * screenHeight) - size[1] / 2;

            DialogueBoxRenderer.draw(guiGraphics, font, lines, x, y);
        });

        event.registerAboveAll("rpg_shield_bars", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            int wardMax = com.example.enderchestclone.client.ClientRpgShieldState.getWardMax();
            int esMax = com.example.enderchestclone.client.ClientRpgShieldState.getEnergyShieldMax();
            int shieldMax = com.example.enderchestclone.client.ClientRpgShieldState.getShieldMax();
            int evasion = com.example.enderchestclone.client.ClientRpgShieldState.getEvasionPercent();
            // Draws nothing unless at least one maximum or the evasion value is positive.
            if (wardMax <= 0 && esMax <= 0 && shieldMax <= 0 && evasion <= 0) {
                return;
            }

            Font font = Minecraft.m_91087_().f_91062_;

            // Lines stack upwards from just above the hotbar
            int y = screenHeight - 39 - 10;
            // The order of these checks sets the stacking: shield sits lowest, then energy shield,
            // then ward, with evasion on top. Each line that is shown moves the next one 10 pixels
            // up.
            if (shieldMax > 0) {
                String label = "Shield: " + Math.round(com.example.enderchestclone.client.ClientRpgShieldState.getShieldCurrent()) + "/" + shieldMax;
                GuiText.drawCenteredString(guiGraphics, font, label, screenWidth / 2, y, 0xFFFF55);
                y -= 10;
            }
            if (esMax > 0) {
                String label = "Energy Shield: " + Math.round(com.example.enderchestclone.client.ClientRpgShieldState.getEnergyShieldCurrent()) + "/" + esMax;
                GuiText.drawCenteredString(guiGraphics, font, label, screenWidth / 2, y, 0x55AAFF);
                y -= 10;
            }
            if (wardMax > 0) {
                String label = "Ward: " + Math.round(com.example.enderchestclone.client.ClientRpgShieldState.getWardCurrent()) + "/" + wardMax;
                GuiText.drawCenteredString(guiGraphics, font, label, screenWidth / 2, y, 0xC77DFF);
                y -= 10;
            }
            if (evasion > 0) {
                String label = "Evasion: " + evasion + "%";
                GuiText.drawCenteredString(guiGraphics, font, label, screenWidth / 2, y, 0x7DFFB0);
            }
        });

        event.registerAboveAll("xp_popup", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            List<com.example.enderchestclone.client.ClientXpPopupState.Entry> entries =
                    com.example.enderchestclone.client.ClientXpPopupState.getActive();
            if (entries.isEmpty()) {
                return;
            }

            Font font = Minecraft.m_91087_().f_91062_;
            // Popups start 40 pixels above the screen centre, and each later entry is drawn 12
            // pixels higher, so the newest appears at the top.
            int y = screenHeight / 2 - 40;
            for (com.example.enderchestclone.client.ClientXpPopupState.Entry entry : entries) {
                int textWidth = font.m_92895_(entry.text);
                int x = (screenWidth - textWidth) / 2;
                GuiText.drawString(guiGraphics, font, entry.text, x, y, entry.color, true);
                y -= 12;
            }
        });
    }

}
