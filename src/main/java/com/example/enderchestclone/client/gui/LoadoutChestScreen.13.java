package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.capability.RpgLoadoutInventory;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientGuiThemeState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    /** Recessed empty-slot tile, drawn at 18px from a 24px texture. */
    private static final ResourceLocation SLOT_TEXTURE =
            new ResourceLocation("enderchestclone", "textures/gui/slot_dark.png");

    /** Ghost icons drawn over empty curio slots on the RPG loadout tab. */
    private static final ResourceLocation CURIO_ICON_ARTIFACT  =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/artifact.png");
    private static final ResourceLocation CURIO_ICON_RELIC     =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/relic.png");
    private static final ResourceLocation CURIO_ICON_TRINKET   =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/trinket.png");
    private static final ResourceLocation CURIO_ICON_ACCESSORY =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/accessory.png");
    private static final ResourceLocation CURIO_ICON_BELT      =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/belt.png");
    private static final ResourceLocation CURIO_ICON_RING      =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/ring.png");
    private static final ResourceLocation CURIO_ICON_CLASSMOD  =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/class_mod.png");
    private static final ResourceLocation CURIO_ICON_SHIELD    =
            new ResourceLocation("enderchestclone", "textures/item/curio_icons/shield_mod.png");

    private boolean showingOptions = false;
    private boolean showingPlayList = false;

    /** Which view of the Options overlay is shown. */
    private enum OptionsView {
        /** Main menu — default landing view. */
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

    /** Warp list overlay toggle. */
    private boolean showingWarpList = false;

    /** Slot-picker overlay toggle. */
    private boolean showingSlotPicker = false;

    /** Attachment-picker overlay toggle. */
    private boolean showingAttachmentPicker = false;

    /** ME-storage overlay toggle. */
    private boolean showingMeStorage = false;

    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Centres the panel, e.g. 400 and 176 give x = 112. Integer division drops any odd pixel.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        // This is the split between the top and bottom panels. Slot-tile offsets below assume the
        // top panel ends here.
        int chestPartHeight = 71;

        boolean CLASSIC_CS_OVERLAY = showingOptions
                && optionsView == OptionsView.CLASSIC_CS_SETTINGS;

        // Classic CS settings view: top panel plus two slot tiles.
        if (CLASSIC_CS_OVERLAY) {
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
            drawSlotTile(g, x + 8, y + 18);
            // A 36px step places the second tile two columns to the right of the first.
            drawSlotTile(g, x + 8 + 36, y + 18);
        } else if (showingOptions || showingPlayList || showingWarpList || showingSlotPicker
                   || showingAttachmentPicker || showingMeStorage) {
            // Any other overlay: plain top panel without slot tiles.
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
        } else {
            // No overlay: top panel plus only the active tab's slot tiles.
            g.m_280509_(x, y, x + this.f_97726_, y + chestPartHeight, currentPanelColor());
            drawActiveTabSlotTiles(g, x, y);
        }
        // Bottom panel behind the player inventory.
        g.m_280509_(x, y + chestPartHeight, x + this.f_97726_, y + this.f_97727_, currentPanelColor());

        // Player inventory and hotbar tiles are drawn only when no overlay is open and
        // the active tab is not one of tabs 5..10.
        boolean hideInventoryForCurrentTab = showingOptions || showingPlayList
                || showingWarpList || showingSlotPicker || showingAttachmentPicker
                || showingMeStorage
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 5)
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 6)
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 7)
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 8)
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 9)
                || (((LoadoutChestMenu) this.f_97732_).getActiveTab() == 10);
        // Tabs 5 to 10 hide the inventory tiles even without an overlay.
        if (!hideInventoryForCurrentTab) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // The inventory grid starts 85px below the top (18 + 54 + 13), and rows are
                    // 18px apart. For example, row 2 starts at y + 121.
                    drawSlotTile(g, x + 8 + col * 18, y + 18 + 54 + 13 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                // The hotbar sits at y + 143, which is 4px below the bottom of the third row at y
                // + 139.
                drawSlotTile(g, x + 8 + col * 18, y + 18 + 54 + 13 + 54 + 4);
            }
        }
    }

    /** Draws only the active tab's slot tiles, so each tab shows exactly the layout it uses.
     *  Tabs 1 and 2 get the 3×9 grid plus one extra slot. */
    private void drawActiveTabSlotTiles(GuiGraphics g, int guiLeft, int guiTop) {
        int activeTab = ((LoadoutChestMenu) this.f_97732_).getActiveTab();
        // Tabs 1 and 2 share the 3×9 grid. Tabs other than 0 to 4 draw no tiles.
        if (activeTab != 1 && activeTab != 2) {
            if (activeTab == 0 && ((LoadoutChestMenu) this.f_97732_).isShowingClassicCsLoadout()) {
                for (ClassicCsLoadout.Slot slot : ClassicCsLoadout.Slot.values()) {
                    int[] colRow = LoadoutChestMenu.classicCsLoadoutSlotPosition(slot);
                    // Positions are in 18px grid units from the (8, 18) origin.
                    drawSlotTile(g, guiLeft + 8 + colRow[0] * 18, guiTop + 18 + colRow[1] * 18);
                }
            } else if (activeTab == 0) {
                boolean perksEnabled = ClientGlobalTogglesState.isPerksEnabled();
                int utilitySlotCount = ClientGlobalTogglesState.getUtilitySlotCount();
                for (LoadoutPreset.Slot slot : LoadoutPreset.Slot.values()) {
                    // Perk slots follow the perks toggle; extra utility slots follow the utility slot count.
                    boolean individuallyHidden = switch (slot) {
                        case PERK_1, PERK_2, PERK_3 -> !perksEnabled;
                        // A utility count of 3 or less hides all three extra utility slots. Each
                        // extra slot appears only once the count reaches its number.
                        case UTILITY_4 -> utilitySlotCount < 4;
                        case UTILITY_5 -> utilitySlotCount < 5;
                        case UTILITY_6 -> utilitySlotCount < 6;
                        default -> false;
                    };
                    if (!individuallyHidden) {
                        int[] colRow = LoadoutChestMenu.loadoutSlotPosition(slot);
                        drawSlotTile(g, guiLeft + 8 + colRow[0] * 18, guiTop + 18 + colRow[1] * 18);
                    }
                }
            } else if (activeTab == 3) {
                // A single slot at column 4, row 1.
                drawSlotTile(g, guiLeft + 8 + 72, guiTop + 18 + 18);
            } else if (activeTab == 4) {
                RpgLoadoutInventory.Slot[] rpgSlotValues = RpgLoadoutInventory.Slot.values();
                List<Slot> realSlots = ((LoadoutChestMenu) this.f_97732_).getRpgLoadoutSlots();
                for (int i = 0; i < rpgSlotValues.length; i++) {
                    RpgLoadoutInventory.Slot slot = rpgSlotValues[i];
                    int[] colRow = LoadoutChestMenu.rpgLoadoutSlotPosition(slot);
                    int slotX = guiLeft + 8 + colRow[0] * 18;
                    int slotY = guiTop + 18 + colRow[1] * 18;
                    drawSlotTile(g, slotX, slotY);
                    ResourceLocation curioIcon = curioGhostIconFor(slot);
                    // The menu's RPG slot list is read by the same index as the enum order, so the
                    // two must stay aligned. The size check skips the icon when the list is
                    // shorter than the enum instead of throwing. The icon is drawn only when
                    // m_6657_ of the matching slot is false.
                    if (curioIcon != null && i < realSlots.size() && !realSlots.get(i).m_6657_()) {
                        drawGhostIcon(g, curioIcon, slotX, slotY);
                    }
                }
            }
        } else {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotTile(g, guiLeft + 8 + col * 18, guiTop + 18 + row * 18);
                }
            }
            // This slot lies right of the grid, which ends at guiLeft + 170.
            drawSlotTile(g, guiLeft + 190, guiTop + 40);
        }
    }

    /**
     * The theme is read on every call, so a theme change shows on the next frame.
     */
    private static int currentPanelColor() {
        return ClientGuiThemeState.get() == ClientGuiThemeState.Theme.BORDERLANDS
                ? 0xFF23262B : 0xFF202020;
    }

    /** Borderlands theme draws a bordered tile; otherwise the slot texture is used. */
    private void drawSlotTile(GuiGraphics g, int slotX, int slotY) {
        if (ClientGuiThemeState.get() == ClientGuiThemeState.Theme.BORDERLANDS) {
            // The gold frame runs from -1 to +17 and the dark fill from +1 to +15, leaving a 2px
            // gold border around a 14px fill.
            g.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFFDCAA1E);
            g.m_280509_(slotX + 1, slotY + 1, slotX + 15, slotY + 15, 0xFF3A3E42);
        } else {
            // Drawn 1px up and left and scaled from the full 24×24 texture down to 18×18, so the
            // frame surrounds the 16px item area. Moving the offset or size misaligns every tile.
            g.m_280411_(SLOT_TEXTURE, slotX - 1, slotY - 1, 18, 18, 0.0F, 0.0F, 24, 24, 24, 24);
        }
    }

    /**
     * Both trinket slots share one icon. Slots without a case return null and get no ghost icon.
     */
    @Nullable private static ResourceLocation curioGhostIconFor(RpgLoadoutInventory.Slot slot) {
        return switch (slot) {
            case ARTIFACT    -> CURIO_ICON_ARTIFACT;
            case RELIC       -> CURIO_ICON_RELIC;
            case TRINKET_1, TRINKET_2 -> CURIO_ICON_TRINKET;
            case ACCESSORY   -> CURIO_ICON_ACCESSORY;
            case BELT        -> CURIO_ICON_BELT;
            case RING        -> CURIO_ICON_RING;
            case CLASSMOD    -> CURIO_ICON_CLASSMOD;
            case SHIELD      -> CURIO_ICON_SHIELD;
            default          -> null;
        };
    }

    /** Draws the icon at 40% alpha, then resets the shader color so later rendering
     *  isn't tinted. */
    private void drawGhostIcon(GuiGraphics g, ResourceLocation tex, int sx, int sy) {
        // The 0.4 alpha stays in effect for all drawing until the reset below, so the reset must
        // follow the blit.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 0.4f);
        g.m_280411_(tex, sx, sy, 16, 16, 0, 0, 16, 16, 16, 16);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
