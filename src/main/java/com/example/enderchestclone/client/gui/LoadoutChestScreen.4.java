package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientHudTemplateState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SRequestShopCatalogPacket;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private enum OptionsView {
        MAIN,
        MAPS_LIST,
        MAP_CONFIG,
        AMMO_SETTINGS,
        WARP_TAB_CONFIG,
        SERVER_SETTINGS,
        CLASSIC_CS_SETTINGS,
        SHOP_PRICES,
        RANK_OPTIONS,
        CCS_OPTIONS,
        RPG_OPTIONS,
        FPS_OPTIONS,
        MORPH_CORE,
        TEXT_FONT,
        ADVANCED_MAP,
        TEMPLATES
    }

    private OptionsView optionsView = OptionsView.MAIN;
    private final List<Button> serverSettingsButtons = new ArrayList<>();
    private boolean pendingGlobalHubEnabled = false;
    private boolean pendingGlobalClassicCsEnabled = false;
    @Nullable
    private String pendingTextFont = null;
    /**
     * Text scale in percent, kept within 50..200 by the buttons and reset to 100.
     */
    private int pendingTextScalePercent = 100;
    @Nullable
    private EditBox textFontCustomBox;
    private int templateCycleIndex = 0;
    // HUD scope that templates are saved from and applied to.
    private String hudScopeBeforeOptions = "tab:0";
    @Nullable
    private EditBox templateNameBox;

    private enum MorphCoreView {
        CHOICE,
        ALL,
        SINGULAR
    }

    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    private int shopPricesScroll = 0;

    /**
     * Holds the state of an edit box across a rebuild, when the widget itself is recreated.
     */
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    private void onManageCcsOptionsPressed() {
        optionsView = OptionsView.CCS_OPTIONS;
        rebuildAll();
    }

    private void onBackToCcsOptions() {
        optionsView = OptionsView.CCS_OPTIONS;
        rebuildAll();
    }

    private void onManageRankOptionsPressed() {
        optionsView = OptionsView.RANK_OPTIONS;
        rebuildAll();
    }

    private void onManageClassicCsSettingsPressed() {
        optionsView = OptionsView.CLASSIC_CS_SETTINGS;
        rebuildAll();
    }

    private void onManageShopPricesPressed() {
        optionsView = OptionsView.SHOP_PRICES;
        // Scrolling starts at the top and a fresh catalog request goes to the server every time
        // this view is opened, before the panel is built.
        shopPricesScroll = 0;
        ModNetworking.CHANNEL.sendToServer(new C2SRequestShopCatalogPacket());
        rebuildAll();
    }

    private void buildCcsOptionsPanel() {
        serverSettingsButtons.clear();
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        // Back here returns to the server settings view, not the main options view.
        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
            btn -> { optionsView = OptionsView.SERVER_SETTINGS; rebuildAll(); })
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);
        Button classicCsSettingsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Classic CS Pistols"),
                btn -> onManageClassicCsSettingsPressed())
            .bounds(guiLeft + 2, panelY, 176, 14).build();
        serverSettingsButtons.add(classicCsSettingsButton); this.m_142416_(classicCsSettingsButton);
        Button shopPricesButton = ThemedButton.themedBuilder(
                Component.m_237113_("Shop Prices"),
                btn -> onManageShopPricesPressed())
            .bounds(guiLeft + 2, panelY + 18, 176, 14).build();
        serverSettingsButtons.add(shopPricesButton); this.m_142416_(shopPricesButton);
        Button rankOptionsButton = ThemedButton.themedBuilder(
                Component.m_237113_("CS Rank Options"),
                btn -> onManageRankOptionsPressed())
            .bounds(guiLeft + 2, panelY + 36, 176, 14).build();
        serverSettingsButtons.add(rankOptionsButton); this.m_142416_(rankOptionsButton);
        // Classic-CS toggle.
        Button classicCsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Classic CS: " + (pendingGlobalClassicCsEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalClassicCsPressed())
            .bounds(guiLeft + 2, panelY + 54, 176, 14).build();
        serverSettingsButtons.add(classicCsButton); this.m_142416_(classicCsButton);
        // Shares the save handler with the server settings panel.
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
            btn -> onSaveServerSettingsPressed())
            .bounds(guiLeft + 2, panelY + 72, 60, 14)
            .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    private void buildServerSettingsPanel() {
        serverSettingsButtons.clear();
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        // Back from server settings goes to the main options view.
        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
            btn -> onBackToOptionsMain())
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);
        Button hubButton = ThemedButton.themedBuilder(
                Component.m_237113_("Hub: " + (pendingGlobalHubEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalHubPressed())
            .bounds(guiLeft + 2, panelY, 85, 14).build();
        serverSettingsButtons.add(hubButton); this.m_142416_(hubButton);
        Button fpsOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("FPS Options"),
                btn -> onManageFpsOptionsPressed())
            .bounds(guiLeft + 89, panelY, 85, 14).build();
        serverSettingsButtons.add(fpsOptionsButton); this.m_142416_(fpsOptionsButton);
        Button ccsOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("CCS Options"),
                btn -> onManageCcsOptionsPressed())
            .bounds(guiLeft + 2, panelY + 18, 85, 14).build();
        serverSettingsButtons.add(ccsOptionsButton); this.m_142416_(ccsOptionsButton);
        Button rpgOptionsButton = ThemedButton.themedBuilder(Component.m_237113_("RPG Options"),
                btn -> onManageRpgOptionsPressed())
            .bounds(guiLeft + 89, panelY + 18, 85, 14).build();
        serverSettingsButtons.add(rpgOptionsButton); this.m_142416_(rpgOptionsButton);
        Button morphCoreButton = ThemedButton.themedBuilder(Component.m_237113_("Morph Core"),
                btn -> onManageMorphCorePressed())
            .bounds(guiLeft + 2, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(morphCoreButton); this.m_142416_(morphCoreButton);
        Button textFontButton = ThemedButton.themedBuilder(Component.m_237113_("Text Font"),
                btn -> onManageTextFontPressed())
            .bounds(guiLeft + 89, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(textFontButton); this.m_142416_(textFontButton);
        Button templatesButton = ThemedButton.themedBuilder(Component.m_237113_("Templates"),
                btn -> onManageTemplatesPressed())
            .bounds(guiLeft + 2, panelY + 54, 85, 14).build();
        serverSettingsButtons.add(templatesButton); this.m_142416_(templatesButton);
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
            btn -> onSaveServerSettingsPressed())
            .bounds(guiLeft + 2, panelY + 72, 60, 14)
            .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    private void onManageTemplatesPressed() {
        // The template selection starts at the first entry each time this view is opened.
        templateCycleIndex = 0;
        optionsView = OptionsView.TEMPLATES;
        rebuildAll();
    }

    /**
     * Builds the template view: a cycling selector, Apply and Delete for the selected entry, a
     * name field, and Save and Import, which both use that typed name.
     */
    private void buildTemplatesPanel() {
        serverSettingsButtons.clear();
        // Takes the name box's text, focus and cursor before the box is replaced, so a rebuild
        // keeps what was typed. A null box gives an empty, unfocused snapshot with the cursor at
        // 0.
        EditBoxSnapshot templateNameSnap = EditBoxSnapshot.of(templateNameBox);
        // Cleared before rebuilding, so the save and import handlers see null until the new box
        // exists.
        templateNameBox = null;

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
                btn -> { optionsView = OptionsView.SERVER_SETTINGS; rebuildAll(); })
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);

        // Saved-template dropdown (cycles the selection on click).
        List<String> names = ClientHudTemplateState.getTemplateNames();
        if (!names.isEmpty()) {
            // Wraps the saved index into 0..size-1 even when it is negative or past the end, for
            // example after a delete. With 3 names, index 5 becomes ((5 % 3) + 3) % 3 = 2 and
            // index -1 becomes 2.
            templateCycleIndex = ((templateCycleIndex % names.size()) + names.size()) % names.size();
        }
        String cycleLabel;
        if (names.isEmpty()) {
            cycleLabel = "No templates saved yet";
        } else {
            String current = names.get(templateCycleIndex);
            int moduleCount = ClientHudTemplateState.moduleCount(current);
            cycleLabel = current + " (" + (templateCycleIndex + 1) + "/" + names.size()
                    + ", " + moduleCount + " element(s)) - click to cycle";
        }
        // The click handler uses the names list read at build time. Any change to the list shows
        // up on the next rebuild, where line 203 normalizes the index again.
        Button cycleButton = ThemedButton.themedBuilder(Component.m_237113_(cycleLabel), btn -> {
            if (!names.isEmpty()) {
                // Steps forward one entry and wraps to the first after the last. The handler does
                // nothing when there are no templates.
                templateCycleIndex = (templateCycleIndex + 1) % names.size();
                rebuildAll();
            }
        }).bounds(guiLeft, panelY, this.f_97726_, 16).build();
        cycleButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(cycleButton); this.m_142416_(cycleButton);

        // Apply + Delete for the selected dropdown entry.
        Button applyButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Apply to Current Tab"), btn -> onApplyTemplatePressed())
                .bounds(guiLeft + 2, panelY + 20, 130, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        applyButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(applyButton); this.m_142416_(applyButton);
        Button deleteButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Delete"), btn -> onDeleteTemplatePressed())
                .bounds(guiLeft + 134, panelY + 20, 44, 14)
                .style(ThemedButton.ButtonStyle.DANGER).build();
        deleteButton.f_93623_ = !names.isEmpty();
        serverSettingsButtons.add(deleteButton); this.m_142416_(deleteButton);

        // Template name field.
        templateNameBox = new EditBox(this.f_96547_, guiLeft + 2, panelY + 42, this.f_97726_ - 4, 14,
                Component.m_237113_("Template name"));
        templateNameBox.m_94199_(48);
        templateNameBox.m_257771_(Component.m_237113_("Template name"));
        restoreEditBox(templateNameBox, templateNameSnap);
        this.m_142416_(templateNameBox);

        // Save current tab / import clipboard as the typed name.
        Button saveCurrentButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Save Current Tab As"), btn -> onSaveTemplatePressed())
                .bounds(guiLeft + 2, panelY + 60, 130, 14).build();
        serverSettingsButtons.add(saveCurrentButton); this.m_142416_(saveCurrentButton);
        Button importButton = ThemedButton.themedBuilder(
                        Component.m_237113_("Import Clipboard As"), btn -> onImportTemplatePressed())
                .bounds(guiLeft + 2, panelY + 78, 130, 14).build();
        serverSettingsButtons.add(importButton); this.m_142416_(importButton);
    }

    private void onApplyTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        List<String> names = ClientHudTemplateState.getTemplateNames();
        // Names are read again at click time, so the index is bounds-checked in case the list
        // shrank since the panel was built.
        if (names.isEmpty() || templateCycleIndex < 0 || templateCycleIndex >= names.size()) return;
        String name = names.get(templateCycleIndex);
        // The template is applied to the HUD scope recorded in hudScopeBeforeOptions.
        int count = ClientHudTemplateState.applyToScope(name, hudScopeBeforeOptions);
        // A negative count is treated as failure, and no chat message is sent.
        if (count < 0) return;
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_(
                "Applied \"" + name + "\" (" + count + " element(s))."), false);
    }

    private void onDeleteTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        List<String> names = ClientHudTemplateState.getTemplateNames();
        if (names.isEmpty() || templateCycleIndex < 0 || templateCycleIndex >= names.size()) return;
        String name = names.get(templateCycleIndex);
        // The index is left unchanged after a delete. Deleting entry 3 of 3 at index 2 leaves 2
        // names, and the rebuild wraps the index to 0.
        ClientHudTemplateState.delete(name);
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Deleted template \"" + name + "\"."), false);
        rebuildAll();
    }

    private void onSaveTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || templateNameBox == null) return;
        String name = templateNameBox.m_94155_().trim();
        // Names are trimmed, and a blank or whitespace-only name does nothing.
        if (name.isEmpty()) return;
        // Saves from the same scope that Apply writes to.
        ClientHudTemplateState.saveFromScope(name, hudScopeBeforeOptions);
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Saved template \"" + name + "\"."), false);
        rebuildAll();
    }

    private void onImportTemplatePressed() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || templateNameBox == null) return;
        String name = templateNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        // Reads the clipboard text as JSON; saveFromJson reports false when the text cannot be
        // used.
        String clipboard = this.f_96541_.f_91068_.m_90876_();
        boolean ok = ClientHudTemplateState.saveFromJson(name, clipboard);
        // On failure the panel is not rebuilt, so the typed name stays in the box.
        if (!ok) {
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_(
                    "Clipboard doesn't contain a valid layout template."), false);
            return;
        }
        this.f_96541_.f_91074_.m_5661_(Component.m_237113_("Imported template \"" + name + "\"."), false);
        rebuildAll();
    }

    private void onManageTextFontPressed() {
        optionsView = OptionsView.TEXT_FONT;
        rebuildAll();
    }

    // Vanilla font ids we cycle through. The empty id stands for the default font.
    private static final String[] VANILLA_TEXT_FONTS = {
        "",
        "minecraft:uniform",
        "minecraft:alt",
        "minecraft:illageralt",
    };
    /**
     * Parallel to VANILLA_TEXT_FONTS. Index i here labels font i there, so both arrays must keep
     * the same order and length.
     */
    private static final String[] VANILLA_TEXT_FONT_LABELS = {
        "Default",
        "Uniform (monospace)",
        "Alt (Enchanting Table)",
        "Illager Alt",
    };
    // Bundled custom fonts. Any value not in this list is also allowed via the custom box.
    private static final String[] CUSTOM_TEXT_FONTS = {
        "enderchestclone:bildad",
        "enderchestclone:pricedown_bl",
        "enderchestclone:verdana",
        "enderchestclone:amuro_bold",
        "enderchestclone:amuro_bold_italic",
        "enderchestclone:amuro_condensed_bold_italic",
    };
    /**
     * Parallel to CUSTOM_TEXT_FONTS, under the same rule of matching order and length.
     */
    private static final String[] CUSTOM_TEXT_FONT_LABELS = {
        "Bildad",
        "Pricedown BL",
        "Verdana",
        "Amuro Bold",
        "Amuro Bold Italic",
        "Amuro Condensed Bold Italic",
    };
    private static final int SHOP_PRICES_VISIBLE_ROWS = 5;
    private static final int SHOP_PRICES_ROW_HEIGHT = 16;

    /**
     * Builds the text font view. Every control edits only the pending font and scale values until
     * Save is pressed.
     */
    private void buildTextFontPanel() {
        serverSettingsButtons.clear();
        textFontCustomBox = null;
        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"),
                btn -> onBackToOptionsMain())
            .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton); this.m_142416_(backButton);

        // "Reset" clears the text font back to the default and the scale back to 100%.
        Button resetButton = ThemedButton.themedBuilder(Component.m_237113_("Reset"), btn -> {
            // Null is the default font, matching the empty vanilla id.
            this.pendingTextFont = null;
            this.pendingTextScalePercent = 100;
            rebuildAll();
        }).style(ThemedButton.ButtonStyle.DANGER)
          .bounds(guiLeft + this.f_97726_ - 50, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(resetButton); this.m_142416_(resetButton);

        // Defaults to 0 ("Default") when no vanilla id matches.
        int currentIndex = 0;
        for (int i = 0; i < VANILLA_TEXT_FONTS.length; i++) {
            // A null font is compared as the empty id, so it matches "Default". A bundled or
            // custom font matches no vanilla id, so the label falls back to "Default" and the next
            // click selects index 1.
            if (VANILLA_TEXT_FONTS[i].equals(pendingTextFont == null ? "" : pendingTextFont)) {
                currentIndex = i;
                break;
            }
        }
        final int finalCurrentIndex = currentIndex;
        Button cycleButton = ThemedButton.themedBuilder(Component.m_237113_(
                "Vanilla Font: " + VANILLA_TEXT_FONT_LABELS[currentIndex] + " (click to cycle)"),
                btn -> {
                    // The last vanilla entry wraps to index 0, the empty id.
                    int next = (finalCurrentIndex + 1) % VANILLA_TEXT_FONTS.length;
                    // The empty id is stored as null, the same value Reset uses for the default
                    // font.
                    pendingTextFont = VANILLA_TEXT_FONTS[next].isEmpty() ? null : VANILLA_TEXT_FONTS[next];
                    rebuildAll();
                })
            .bounds(guiLeft, guiTop + 20, this.f_97726_, 16).build();
        serverSettingsButtons.add(cycleButton); this.m_142416_(cycleButton);

        // Bundled custom fonts cycler.
        int customIndex = -1;
        for (int i = 0; i < CUSTOM_TEXT_FONTS.length; i++) {
            // When pendingTextFont is null, equals returns false, so customIndex stays -1.
            if (CUSTOM_TEXT_FONTS[i].equals(pendingTextFont)) { customIndex = i; break; }
        }
        final int finalCustomIndex = customIndex;
        Button customCycleButton = ThemedButton.themedBuilder(Component.m_237113_(
                "Custom Font: " + CUSTOM_TEXT_FONT_LABELS[Math.max(0, customIndex)] + " (click to cycle)"),
                btn -> {
                    int next = (finalCustomIndex + 1) % CUSTOM_TEXT_FONTS.length;
                    pendingTextFont = CUSTOM_TEXT_FONTS[next];
                    rebuildAll();
                })
            .bounds(guiLeft, guiTop + 40, this.f_97726_, 16).build();
        serverSettingsButtons.add(customCycleButton); this.m_142416_(customCycleButton);

        // Custom font override (any ResourceLocation).
        textFontCustomBox = new EditBox(this.f_96547_, guiLeft, guiTop + 80,
                this.f_97726_ - 60, 14, Component.m_237113_("Custom font ResourceLocation"));
        textFontCustomBox.m_94199_(64);
        // The box is prefilled with whatever font is pending, including vanilla and bundled ids.
        textFontCustomBox.m_94144_(pendingTextFont == null ? "" : pendingTextFont);
        this.m_142416_(textFontCustomBox);
        // Takes the box text at click time rather than at build time.
        Button applyCustomButton = ThemedButton.themedBuilder(Component.m_237113_("Use"), btn -> {
            String value = textFontCustomBox == null ? "" : textFontCustomBox.m_94155_().trim();
            // An empty or blank box resets the font to the default (null).
            pendingTextFont = value.isEmpty() ? null : value;
            rebuildAll();
        }).bounds(guiLeft + this.f_97726_ - 56, guiTop + 80, 56, 14).build();
        serverSettingsButtons.add(applyCustomButton); this.m_142416_(applyCustomButton);

        // Scale display and buttons. Click "-" or "+" to adjust by 10 percentage points.
        Button scaleValue = ThemedButton.themedBuilder(Component.m_237113_(
                "Text Scale: " + pendingTextScalePercent + "%"),
                btn -> {}).bounds(guiLeft + 2, guiTop + 98, this.f_97726_ - 4 - 36, 16).build();
        // The scale label is display only, with an empty click handler.
        scaleValue.f_93623_ = false;
        this.m_142416_(scaleValue);

        Button scaleDown = ThemedButton.themedBuilder(Component.m_237113_("-"),
                btn -> { pendingTextScalePercent = Math.max(50, pendingTextScalePercent - 10); rebuildAll(); })
            .bounds(guiLeft + this.f_97726_ - 34, guiTop + 98, 16, 16).build();
        this.m_142416_(scaleDown);
        Button scaleUp = ThemedButton.themedBuilder(Component.m_237113_("+"),
                btn -> { pendingTextScalePercent = Math.min(200, pendingTextScalePercent + 10); rebuildAll(); })
            .bounds(guiLeft + this.f_97726_ - 16, guiTop + 98, 16, 16).build();
        this.m_142416_(scaleUp);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed())
            .style(ThemedButton.ButtonStyle.PRIMARY)
            .bounds(guiLeft, guiTop + 122, this.f_97726_, 16).build();
        serverSettingsButtons.add(saveButton); this.m_142416_(saveButton);
    }

    private void onManageMorphCorePressed() {
        optionsView = OptionsView.MORPH_CORE;
        // The morph core view always opens on the choice screen, not on a sub-view left open
        // earlier.
        morphCoreView = MorphCoreView.CHOICE;
        rebuildAll();
    }

    private void onManageFpsOptionsPressed() {
        optionsView = OptionsView.FPS_OPTIONS;
        rebuildAll();
    }

    private void onManageRpgOptionsPressed() {
        optionsView = OptionsView.RPG_OPTIONS;
        rebuildAll();
    }

}
