/*
 * Client screen for a bench menu that registers the held item as a weapon, utility, armor, perk or
 * shop entry by sending packets to the server. The view field picks which build method rebuild
 * runs. Every button that switches view or cycles or steps a value calls rebuild, which recreates
 * all widgets from the screen's fields, so labels always show the current values. Edit-box
 * responders copy typed text into String fields, so text survives rebuilds and is read from those
 * fields when a register button fires. Rendering draws a flat panel, hand and inventory slot
 * frames, and a title chosen from the view.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.menu.RegistryBenchMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SRegistryBenchRegisterPacket;
import com.example.enderchestclone.network.packets.C2SRegistryBenchSetWeaponAmmoPacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class RegistryBenchScreen extends AbstractContainerScreen<RegistryBenchMenu> {
    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 310;
    /**
     * The main view starts rows 4px below the top. Sub views start at 22 so they clear the back
     * button, which sits at y+4 and is 14px tall, ending at y+18.
     */
    private static final int ROW_Y0 = 4;
    private static final int ROW_HEIGHT = 20;
    private static final int BACK_BUTTON_HEIGHT = 14;
    private static final int SUB_VIEW_ROW_Y0 = 22;

    /**
     * Selects which build method rebuild calls, which title is drawn and whether hand slot frames
     * appear.
     */
    private enum View {
        MAIN,
        WEAPON,
        ARMOR,
        PERK,
        SHOP
    }

    /**
     * Indexed by both slotTypeIndex and shopCategoryIndex. Index 4, "utility", is the slot the
     * Utility Registry button locks in.
     */
    private static final String[] SLOT_TYPES = {"primary", "secondary", "melee", "launcher", "utility"};
    /**
     * Cycled by sideIndex in the shop view; the chosen string is sent as the side in the shop
     * packet.
     */
    private static final String[] SIDES = {"both", "ct", "t"};

    private View view = View.MAIN;

    // Weapon registration parameters
    private boolean utilityLocked = false;
    /**
     * Ignored while utilityLocked is set, because the register button then sends "utility"
     * directly.
     */
    private int slotTypeIndex = 0;
    /**
     * Kept within 0..60 by the level stepper.
     */
    private int level = 0;

    // CS shop registration parameters
    private int sideIndex = 0;
    /**
     * Kept within 0..100000 in steps of 50 by the price stepper.
     */
    private int price = 0;
    private int shopCategoryIndex = 0;

    /**
     * These strings back the edit boxes and outlive them, because rebuild throws the boxes away
     * and refills new ones from here.
     */
    private String category = "";
    private String weaponName = "";
    private String perkSlotsText = "1";
    private String shopName = "";
    private String ammoWeaponId = "";

    /**
     * Each field is null unless its view is showing, and the key handler skips null entries.
     */
    private EditBox categoryBox;
    private EditBox weaponNameBox;
    private EditBox perkSlotsBox;
    private EditBox shopNameBox;
    private EditBox ammoWeaponIdBox;

    /**
     * The panel size stored here is what guiLeft and guiTop subtract to center the panel.
     */
    public RegistryBenchScreen(RegistryBenchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        // Superclass setup runs first, then rebuild adds this screen's widgets on top.
        super.m_7856_();
        rebuild();
    }

    // Clears all widgets and edit-box references, then builds the widgets
    // of the current view (plus a back button outside the main view).
    private void rebuild() {
        m_169413_();
        // Dropping the old references keeps the key handler from sending keys to boxes of a view
        // that is no longer shown.
        categoryBox = null;
        weaponNameBox = null;
        perkSlotsBox = null;
        shopNameBox = null;
        ammoWeaponIdBox = null;

        switch (view) {
            case MAIN -> buildMain();
            case WEAPON -> buildWeapon();
            case ARMOR -> buildArmor();
            case PERK -> buildPerk();
            case SHOP -> buildShop();
        }

        if (view != View.MAIN) {
            int x = guiLeft();
            int y = guiTop();
            // Returning to MAIN does not reset any fields, so values entered in a sub view are
            // still there when it is reopened.
            Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
                view = View.MAIN;
                rebuild();
            }).bounds(x, y + 4, 50, BACK_BUTTON_HEIGHT).build();
            m_142416_(backButton);
        }
    }

    /**
     * Callers set any view-specific fields before calling this, because rebuild reads them
     * immediately.
     */
    private void goTo(View view) {
        this.view = view;
        rebuild();
    }

    // ---------- views ----------

    private void buildMain() {
        int x = guiLeft();
        int y = guiTop();
        // (200 - 6) / 2 = 97. The left column starts at x+2 and the right at x+101, ending at
        // x+198, which leaves 2px margins and a 2px gap.
        int colWidth = (PANEL_WIDTH - 6) / 2;
        int row0 = rowY(y, 0);
        int row1 = rowY(y, 1);
        int row2 = rowY(y, 2);

        // Resets the utility lock and selects slot index 0, "primary", before opening the weapon
        // view.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("FPS Loadout"), btn -> {
            this.utilityLocked = false;
            this.slotTypeIndex = 0;
            goTo(View.WEAPON);
        }).bounds(x + 2, row0, colWidth, 16).build());
        // Performs the same reset and opens the same weapon view as the button before it.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("CCS Loadout"), btn -> {
            this.utilityLocked = false;
            this.slotTypeIndex = 0;
            goTo(View.WEAPON);
        }).bounds(x + 4 + colWidth, row0, colWidth, 16).build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Armor Registry"), btn -> goTo(View.ARMOR))
                .bounds(x + 2, row1, colWidth, 16).build());
        // Locks the slot type to index 4, "utility", so the weapon view shows a fixed label
        // instead of the cycle button.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Utility Registry"), btn -> {
            this.utilityLocked = true;
            this.slotTypeIndex = 4;
            goTo(View.WEAPON);
        }).bounds(x + 4 + colWidth, row1, colWidth, 16).build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Perk Registry"), btn -> goTo(View.PERK))
                .bounds(x + 2, row2, colWidth, 16).build());
        // Each visit starts with side "both" and slot type "primary". Price and name keep their
        // earlier values.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Classic CS Shop"), btn -> {
            this.sideIndex = 0;
            this.shopCategoryIndex = 0;
            goTo(View.SHOP);
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 4 + colWidth, row2, colWidth, 16).build());
    }

    private void buildWeapon() {
        int x = guiLeft();
        int y = guiTop();
        int row = 0;

        if (utilityLocked) {
            Button lockedSlot = ThemedButton.themedBuilder(Component.m_237113_("Slot Type: utility"), btn -> { })
                    .bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build();
            // Turning off f_93623_ makes this button a display-only label.
            lockedSlot.f_93623_ = false;
            m_142416_(lockedSlot);
        } else {
            m_142416_(ThemedButton.themedBuilder(
                    Component.m_237113_("Slot Type: " + SLOT_TYPES[slotTypeIndex] + " (click to cycle)"),
                    btn -> {
                        // The index wraps around, for example from 4, "utility", back to 0,
                        // "primary".
                        slotTypeIndex = (slotTypeIndex + 1) % SLOT_TYPES.length;
                        rebuild();
                    }).bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
        }
        row++;

        categoryBox = new EditBox(this.f_96547_, x + 70, rowY(y, row), PANEL_WIDTH - 74, 16,
                Component.m_237113_("Category"));
        categoryBox.m_94199_(32);
        categoryBox.m_94144_(category);
        // The responder mirrors each edit into category, so the text is kept when a stepper click
        // rebuilds the view.
        categoryBox.m_94151_(text -> category = text);
        m_142416_(categoryBox);
        row++;

        buildStepperRow(x, rowY(y, row), "Level: " + level,
                () -> {
                    // Decrementing at 0 stays at 0, and incrementing at 60 stays at 60. The
                    // rebuild refreshes the "Level:" label.
                    level = Math.max(0, level - 1);
                    rebuild();
                },
                () -> {
                    level = Math.min(60, level + 1);
                    rebuild();
                });
        row++;

        weaponNameBox = new EditBox(this.f_96547_, x + 70, rowY(y, row), PANEL_WIDTH - 74, 16,
                Component.m_237113_("Name (optional)"));
        weaponNameBox.m_94199_(48);
        weaponNameBox.m_94144_(weaponName);
        weaponNameBox.m_94151_(text -> weaponName = text);
        m_142416_(weaponNameBox);
        row++;

        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Register from Main Hand"), btn -> {
            // A blank category is sent as "uncategorized". Otherwise it is trimmed, so "  rifles "
            // becomes "rifles". The name is trimmed and may be empty. The trailing "", "" and 0
            // fill the perk, side and price fields that this mode does not use.
            String resolvedSlotType = utilityLocked ? "utility" : SLOT_TYPES[slotTypeIndex];
            String resolvedCategory = category.isBlank() ? "uncategorized" : category.trim();
            ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchRegisterPacket(
                    C2SRegistryBenchRegisterPacket.Mode.WEAPON,
                    resolvedSlotType, resolvedCategory, level, weaponName.trim(), "", "", 0));
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
        row++;

        // Holds the weapon ID that the three ammo buttons below send. It is read from ammoWeaponId
        // at click time, not when the view is built.
        ammoWeaponIdBox = new EditBox(this.f_96547_, x + 70, rowY(y, row), PANEL_WIDTH - 74, 16,
                Component.m_237113_("Weapon ID"));
        ammoWeaponIdBox.m_94199_(64);
        ammoWeaponIdBox.m_94144_(ammoWeaponId);
        ammoWeaponIdBox.m_94151_(text -> ammoWeaponId = text);
        m_142416_(ammoWeaponIdBox);
        row++;

        // Sends the trimmed weapon ID with the off-hand action. The boolean is false because this
        // action carries no on/off value.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Set Ammo Item (Off Hand)"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchSetWeaponAmmoPacket(
                                C2SRegistryBenchSetWeaponAmmoPacket.Action.SET_AMMO_ITEM_FROM_OFF_HAND,
                                ammoWeaponId.trim(), false))).bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
        row++;

        // Same 97px split as the main view, giving two side-by-side buttons.
        int halfWidth = (PANEL_WIDTH - 6) / 2;
        // ON and OFF send the same action and differ only in the boolean, true or false.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Infinite Ammo: ON"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchSetWeaponAmmoPacket(
                                C2SRegistryBenchSetWeaponAmmoPacket.Action.SET_INFINITE_AMMO,
                                ammoWeaponId.trim(), true))).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 2, rowY(y, row), halfWidth, 16).build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Infinite Ammo: OFF"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchSetWeaponAmmoPacket(
                                C2SRegistryBenchSetWeaponAmmoPacket.Action.SET_INFINITE_AMMO,
                                ammoWeaponId.trim(), false))).style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x + 4 + halfWidth, rowY(y, row), halfWidth, 16).build());
    }

    private void buildArmor() {
        int x = guiLeft();
        int y = guiTop();

        // Disabled, so it works only as a hint line.
        Button hint = ThemedButton.themedBuilder(
                Component.m_237113_("Auto-detects Head/Body/Legs/Boots from the item."), btn -> { })
                .bounds(x + 2, rowY(y, 0), PANEL_WIDTH - 4, 16).build();
        hint.f_93623_ = false;
        m_142416_(hint);

        // Armor registration carries only the mode. Every other packet field is empty or zero.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Register from Main Hand"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchRegisterPacket(
                                C2SRegistryBenchRegisterPacket.Mode.ARMOR,
                                "", "", 0, "", "", "", 0))).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 2, rowY(y, 1), PANEL_WIDTH - 4, 16).build());
    }

    private void buildPerk() {
        int x = guiLeft();
        int y = guiTop();

        // The slots text is sent as a trimmed string and is not parsed on this side, so any text
        // reaches the packet. The default is "1".
        perkSlotsBox = new EditBox(this.f_96547_, x + 90, rowY(y, 0), PANEL_WIDTH - 94, 16,
                Component.m_237113_("Slots"));
        perkSlotsBox.m_94199_(16);
        perkSlotsBox.m_94144_(perkSlotsText);
        perkSlotsBox.m_94151_(text -> perkSlotsText = text);
        m_142416_(perkSlotsBox);

        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Register from Main Hand"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchRegisterPacket(
                                C2SRegistryBenchRegisterPacket.Mode.PERK,
                                "", "", 0, "", perkSlotsText.trim(), "", 0))).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 2, rowY(y, 1), PANEL_WIDTH - 4, 16).build());
    }

    private void buildShop() {
        int x = guiLeft();
        int y = guiTop();
        int row = 0;

        m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Side: " + SIDES[sideIndex].toUpperCase(Locale.ROOT) + " (click to cycle)"), btn -> {
                    sideIndex = (sideIndex + 1) % SIDES.length;
                    rebuild();
                }).bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
        row++;

        m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_("Slot Type: " + SLOT_TYPES[shopCategoryIndex] + " (click to cycle)"), btn -> {
                    shopCategoryIndex = (shopCategoryIndex + 1) % SLOT_TYPES.length;
                    rebuild();
                }).bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
        row++;

        buildStepperRow(x, rowY(y, row), "Price: $" + price,
                () -> {
                    // Steps by 50 within 0..100000. For example, 25 steps down to 0 rather than
                    // -25.
                    price = Math.max(0, price - 50);
                    rebuild();
                },
                () -> {
                    price = Math.min(100000, price + 50);
                    rebuild();
                });
        row++;

        shopNameBox = new EditBox(this.f_96547_, x + 70, rowY(y, row), PANEL_WIDTH - 74, 16,
                Component.m_237113_("Name (optional)"));
        shopNameBox.m_94199_(48);
        shopNameBox.m_94144_(shopName);
        shopNameBox.m_94151_(text -> shopName = text);
        m_142416_(shopNameBox);
        row++;

        // The slot type goes in the packet's category position and the level is fixed at 0. Side
        // and price come from the cycle button and the stepper.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Register from Main Hand"), btn ->
                        ModNetworking.CHANNEL.sendToServer(new C2SRegistryBenchRegisterPacket(
                                C2SRegistryBenchRegisterPacket.Mode.SHOP,
                                "", SLOT_TYPES[shopCategoryIndex], 0, shopName.trim(), "", SIDES[sideIndex], price)))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + 2, rowY(y, row), PANEL_WIDTH - 4, 16).build());
    }

    /**
     * Label width is 200 - 4 - 36 = 160, spanning x+2..x+162. The "-" button sits at x+164 and the
     * "+" at x+182, each 16px wide, ending at x+198. Callers' runnables call rebuild, which is
     * what updates the label text.
     */
    private void buildStepperRow(int x, int rowY, String label, Runnable onDec, Runnable onInc) {
        int smallWidth = 16;
        Button labelButton = ThemedButton.themedBuilder(Component.m_237113_(label), btn -> { })
                .bounds(x + 2, rowY, PANEL_WIDTH - 4 - (smallWidth + 2) * 2, 16).build();
        labelButton.f_93623_ = false;
        m_142416_(labelButton);
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("-"), btn -> onDec.run())
                .bounds(x + PANEL_WIDTH - (smallWidth + 2) * 2, rowY, smallWidth, 16).build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+"), btn -> onInc.run())
                .bounds(x + PANEL_WIDTH - smallWidth - 2, rowY, smallWidth, 16).build());
    }

    // ---------- layout ----------

    private int guiLeft() {
        // Centers a span of f_97726_ within f_96543_. For example, with f_96543_ = 400 the result
        // is (400 - 200) / 2 = 100.
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    /**
     * Depends on the current view. For example, row 2 in a sub view gives guiTop + 22 + 2*20 =
     * guiTop + 62.
     */
    private int rowY(int guiTop, int row) {
        int top = view == View.MAIN ? ROW_Y0 : SUB_VIEW_ROW_Y0;
        return guiTop + top + row * ROW_HEIGHT;
    }

    // ---------- rendering ----------

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        // The whole panel rectangle is filled first, so the slot frames drawn next appear on top
        // of it.
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, -14473685);

        if (view != View.MAIN) {
            // Hand slot frames at x+59 and x+139 appear only in sub views, matching the "Main
            // Hand" and "Off Hand" labels.
            drawSlotBox(guiGraphics, x + 19 + 40, y + 190);
            drawSlotBox(guiGraphics, x + 19 + 120, y + 190);
        }

        // A 3x9 grid on an 18px pitch starting at x+19, y+228. The last row ends at y+282, and the
        // separate row below starts at y+286.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlotBox(guiGraphics, x + 19 + col * 18, y + 228 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlotBox(guiGraphics, x + 19 + col * 18, y + 286);
        }
    }

    /**
     * An 18x18 outer fill followed by a 16x16 inner fill inset by 1px leaves a 1px border.
     */
    private void drawSlotBox(GuiGraphics guiGraphics, int slotX, int slotY) {
        guiGraphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, -15395046);
        guiGraphics.m_280509_(slotX + 1, slotY + 1, slotX + 17, slotY + 17, -13157566);
    }

    /**
     * The empty body means this hook draws nothing for this screen.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the title and captions added below appear over its
        // output.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();

        String title = switch (view) {
            case MAIN -> "Registry Bench";
            case WEAPON -> utilityLocked ? "Utility Registry" : "Weapon Registry";
            case ARMOR -> "Armor Registry";
            case PERK -> "Perk Registry";
            case SHOP -> "Classic CS Shop Registry";
        };
        // Drawn 12px above the panel's top edge and centered on the panel's width.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, title, x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        if (view != View.MAIN) {
            // The captions sit 10px above and 4px left of their slot frames.
            GuiText.drawString(guiGraphics, this.f_96547_, "Main Hand", x + 19 + 40 - 4, y + 190 - 10, 0xA0A0A0, false);
            GuiText.drawString(guiGraphics, this.f_96547_, "Off Hand", x + 19 + 120 - 4, y + 190 - 10, 0xA0A0A0, false);
        }
        GuiText.drawString(guiGraphics, this.f_96547_, "Inventory", x + 19, y + 228 - 10, 0xA0A0A0, false);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A focused text box keeps every key but Escape, so the inventory key types there instead
        // of closing the screen.
        for (EditBox box : new EditBox[] {categoryBox, weaponNameBox, perkSlotsBox, shopNameBox, ammoWeaponIdBox}) {
            if (keyCode != GLFW.GLFW_KEY_ESCAPE && box != null
                    && (box.m_7933_(keyCode, scanCode, modifiers) || box.m_94204_())) {
                return true;
            }
        }
        // Reached for Escape, or when no edit box takes the key.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
