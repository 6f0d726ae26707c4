/*
 * Client-side editor screen for an RPG item, built on an RpgItemMenu container. A Stats tab holds
 * buttons that open RpgItemStatGroupScreen sub-pages, and a Spells tab holds spell-slot, bind,
 * level, trigger-command, cooldown, trigger-toggle and percent-threshold controls. Tab content is
 * placed in fixed logical rows inside a 6-row viewport. Each m_7856_ pass rebuilds the widgets,
 * and scrolling only moves them and hides those outside the viewport. Most buttons send a menu
 * button id through click(), while export/import, the trigger command and appearance variants go
 * as packets over ModNetworking.CHANNEL. ON/OFF labels are recomputed from menu getters, so they
 * show the menu's state rather than what was clicked locally.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.RpgItemStats;
import com.example.enderchestclone.core.RpgItemVariant;
import com.example.enderchestclone.menu.RpgItemMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SApplyWillowVariantPacket;
import com.example.enderchestclone.network.packets.C2SRpgItemTemplateActionPacket;
import com.example.enderchestclone.network.packets.C2SSetRpgItemTriggerCommandPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class RpgItemScreen extends AbstractContainerScreen<RpgItemMenu> {

    /**
     * Selects which row set m_7856_ builds and which row count rowCountForTab reports.
     */
    private enum Tab { STATS, SPELLS }

    /** Stat entries for the "General Stats" page. */
    private static final GeneralStatEntry[] GENERAL_STAT_ENTRIES = {
            new GeneralStatEntry("HP", RpgItemMenu.STAT_HP, false),
            new GeneralStatEntry("Hunger", RpgItemMenu.STAT_HUNGER, false),
            new GeneralStatEntry("Armor", RpgItemMenu.STAT_ARMOR, false),
            new GeneralStatEntry("Spell Dmg", RpgItemMenu.STAT_SPELL_DAMAGE, true),
            new GeneralStatEntry("Max Mana", RpgItemMenu.STAT_MAX_MANA, false),
            new GeneralStatEntry("Mana Regen Mult", RpgItemMenu.STAT_MANA_REGEN, true),
            new GeneralStatEntry("Cooldown Red", RpgItemMenu.STAT_COOLDOWN_REDUCTION, true),
            new GeneralStatEntry("Spell Resist", RpgItemMenu.STAT_SPELL_RESIST, true),
            new GeneralStatEntry("Cast Time Red", RpgItemMenu.STAT_CAST_TIME_REDUCTION, true),
            new GeneralStatEntry("Summon Dmg", RpgItemMenu.STAT_SUMMON_DAMAGE, true),
            new GeneralStatEntry("Energy Shield", RpgItemMenu.STAT_ENERGY_SHIELD, false),
            new GeneralStatEntry("ES Regen %", RpgItemMenu.STAT_ENERGY_SHIELD_REGEN, true),
            new GeneralStatEntry("ES Regen Flat", RpgItemMenu.STAT_ENERGY_SHIELD_REGEN_FLAT, false),
            new GeneralStatEntry("ES Brk Rec", RpgItemMenu.STAT_ENERGY_SHIELD_BREAK_RECOVER, true),
            new GeneralStatEntry("Shield", RpgItemMenu.STAT_SHIELD, false),
            new GeneralStatEntry("Shield Regen %", RpgItemMenu.STAT_SHIELD_REGEN, true),
            new GeneralStatEntry("Shield Regen Flat", RpgItemMenu.STAT_SHIELD_REGEN_FLAT, false),
            new GeneralStatEntry("Shield Brk Rec", RpgItemMenu.STAT_SHIELD_BREAK_RECOVER, true),
            new GeneralStatEntry("HP Regen", RpgItemMenu.STAT_HEALTH_REGEN, false),
            new GeneralStatEntry("HP Regen %", RpgItemMenu.STAT_HEALTH_REGEN_PERCENT, true),
            new GeneralStatEntry("Hunger Regen", RpgItemMenu.STAT_HUNGER_REGEN, false),
            new GeneralStatEntry("Hunger Regen %", RpgItemMenu.STAT_HUNGER_REGEN_PERCENT, true),
            new GeneralStatEntry("Mana Regen", RpgItemMenu.STAT_MANA_REGEN_FLAT, false),
            new GeneralStatEntry("Mana Regen %", RpgItemMenu.STAT_MANA_REGEN_DIRECT_PERCENT, true),
            new GeneralStatEntry("Ward", RpgItemMenu.STAT_WARD, false),
            new GeneralStatEntry("Ward Regen %", RpgItemMenu.STAT_WARD_REGEN, true),
            new GeneralStatEntry("Ward Regen Flat", RpgItemMenu.STAT_WARD_REGEN_FLAT, false),
            new GeneralStatEntry("Ward Brk Rec", RpgItemMenu.STAT_WARD_BREAK_RECOVER, true),
            new GeneralStatEntry("Regen Delay (sec)", RpgItemMenu.STAT_REGEN_DELAY_SECONDS, false),
    };

    private static final int LABEL_WIDTH = 96;
    private static final int STEP_BUTTON_WIDTH = 14;
    private static final int VALUE_WIDTH = 34;
    private static final int CELL_GAP = 2;
    private static final int COLUMN_CONTENT_WIDTH = 164;
    private static final int COLUMN_GAP = 14;
    private static final int SIDE_MARGIN = 8;
    private static final int PANEL_WIDTH = 358;

    private static final int ROW_HEIGHT = 18;
    private static final int TAB_ROW_HEIGHT = 16;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_TOP_PAD = 8;
    private static final int TAB_ROW_Y_OFFSET = 28;
    /**
     * Space above the scroll viewport is 28 + 16 + 4 = 48, so the first scroll row starts 48 px
     * below guiTop().
     */
    private static final int HEADER_HEIGHT = TAB_ROW_Y_OFFSET + TAB_ROW_HEIGHT + 4;

    // Fixed 6-row scroll viewport on every tab; content beyond it scrolls.
    private static final int VISIBLE_ROWS = 6;
    /**
     * The viewport is 6 * 18 = 108 px tall; a scroll widget counts as visible only if it fits
     * wholly inside this band.
     */
    private static final int VIEWPORT_HEIGHT = VISIBLE_ROWS * ROW_HEIGHT;
    private static final int TOGGLE_ROW_HEIGHT = 20;
    private static final int BOTTOM_PADDING = 10;

    // Stats tab scroll rows (index semantics): 0 General Stats, 1 Attributes,
    // 2 Elemental Damage, 3 Resists, 4 Gun Stats (TaCZ), 5 Combat Stats
    // (AttributesLib), 6 Flask Settings, 7 Repkit Settings.
    private static final int STATS_ROW_GENERAL = 0;
    private static final int STATS_ROW_ATTRIBUTES = 1;
    private static final int STATS_ROW_ELEMENTAL_DAMAGE = 2;
    private static final int STATS_ROW_RESISTS = 3;
    private static final int STATS_ROW_GUN_STATS = 4;
    private static final int STATS_ROW_COMBAT_STATS = 5;
    private static final int STATS_ROW_FLASK = 6;
    private static final int STATS_ROW_REPKIT = 7;
    /**
     * The row count drives maxScroll: 8 * 18 = 144 px of content minus the 108 px viewport leaves
     * 36 px, i.e. two rows of scroll. Row 4 stays reserved even when Gun Stats is omitted, leaving
     * a blank row.
     */
    private static final int STATS_TAB_ROW_COUNT = 8;

    // Spells tab scroll rows
    private static final int SPELLS_ROW_SLOT = 0;
    private static final int SPELLS_ROW_BIND = 1;
    private static final int SPELLS_ROW_STATUS = 2;
    // The "set trigger command" row: an EditBox + Set button.
    private static final int SPELLS_ROW_COMMAND = 3;
    // The "trigger cooldown" row: - / + buttons around the value in seconds.
    private static final int SPELLS_ROW_COOLDOWN = 4;
    // Triggers are laid out two per row. 13 triggers → rows 5..11.
    private static final int SPELLS_ROW_TRIGGERS_START = 5;
    private static final int TRIGGER_COUNT = 13;
    /**
     * Must be at least triggerFields.length / 2 rounded up, because the percent rows start right
     * after these rows; a 14th trigger would still fit, but a 15th would land on row 12, the first
     * percent row.
     */
    private static final int TRIGGER_ROWS = 7; // rows 5..11
    private static final int SPELLS_ROW_PERCENT_START = SPELLS_ROW_TRIGGERS_START + TRIGGER_ROWS; // 12
    private static final int PERCENT_TRIGGER_COUNT = 4;
    /**
     * 16 rows * 18 = 288 px of content, so the Spells tab scrolls up to 288 - 108 = 180 px.
     */
    private static final int SPELLS_TAB_ROW_COUNT = SPELLS_ROW_PERCENT_START + PERCENT_TRIGGER_COUNT; // 16
    private static final int PANEL_HEIGHT = 212;

    /**
     * Built in the constructor rather than statically because the getters are bound to this
     * screen's menu instance; array order is grid order, left to right then top to bottom.
     */
    private final TriggerField[] triggerFields;

    private final PercentTriggerField[] percentTriggerFields;

    /**
     * tab and scrollOffset persist across m_7856_ passes, so rebuilding the widgets keeps the
     * current tab and scroll position; only switchTab resets scrollOffset.
     */
    private Tab tab = Tab.STATS;
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset, recomputed in each m_7856_ pass for the current tab; 0
     * disables wheel scrolling and the scrollbar.
     */
    private int maxScroll = 0;
    /**
     * Every widget whose y is driven by scrolling, with its logical row; cleared at the start of
     * each pass so entries from the previous layout are not repositioned.
     */
    private final List<ScrollEntry> scrollWidgets = new ArrayList<>();
    /**
     * Buttons whose text is regenerated as "prefix: ON/OFF"; the Active toggle is recorded here
     * too, although it does not scroll.
     */
    private final List<ToggleField> toggleFields = new ArrayList<>();

    /** Command EditBox for the Spells tab's "set trigger command" row; recreated per init(). */
    @Nullable private EditBox commandBox;

    /** Cycles the item's active-usage mode; recreated per init() so refreshToggleLabels() can relabel it. */
    @Nullable private Button activationModeButton;

    /**
     * isPercent is copied unchanged into RpgItemStatGroupScreen.Entry by openGeneralStatsScreen.
     */
    private record GeneralStatEntry(String label, int statIndex, boolean isPercent) {}

    /**
     * Single Spells-tab trigger toggle. {@code label} is the button text; {@code getter}
     * reads the current flag from the menu; {@code buttonId} is the menu button clicked on press.
     */
    private record TriggerField(String label, BooleanSupplier getter, IntSupplier buttonId) {}

    /**
     * Pairs a button with the prefix and getter that refreshToggleLabels uses to rebuild its text.
     */
    private record ToggleField(Button button, String labelPrefix, BooleanSupplier getter) {}

    /** One Spells-tab percent trigger: an enable toggle plus a threshold stepped with - / + buttons. */
    private record PercentTriggerField(String label,
                                       BooleanSupplier enabledGetter,
                                       IntSupplier thresholdGetter,
                                       IntSupplier toggleButtonId,
                                       IntSupplier decButtonId,
                                       IntSupplier incButtonId) {}

    /**
     * row is a logical scroll row; repositionScrollWidgets derives the widget's y from it, which
     * is why widgets are built with y = 0.
     */
    private record ScrollEntry(AbstractWidget widget, int row) {}

    private static final int PLAYER_INV_GRID_HEIGHT = 88;

    /**
     * Sets the panel size before any m_7856_ pass, since guiLeft() and guiTop() read these
     * dimensions.
     */
    public RpgItemScreen(RpgItemMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);

        // Panel height grows by the item-editor zone when the menu has editor slots.
        this.f_97726_ = PANEL_WIDTH;
        // With editor slots the panel is 212 + 110 = 322 px tall, otherwise 212; guiTop() centers
        // whichever height is set here.
        this.f_97727_ = PANEL_HEIGHT + (menu.hasItemEditorSlots() ? 110 : 0);

        // Button ids are IntSuppliers pointing at RpgItemMenu's static methods, so each id is
        // looked up at click time rather than captured here.
        this.triggerFields = new TriggerField[] {
                new TriggerField("Shield Hit",    menu::isCastOnShieldHit,    RpgItemMenu::buttonIdForToggleCastOnShieldHit),
                new TriggerField("Shield Break",  menu::isCastOnShieldBreak,  RpgItemMenu::buttonIdForToggleCastOnShieldBreak),
                new TriggerField("ES Hit",        menu::isCastOnEnergyShieldHit,   RpgItemMenu::buttonIdForToggleCastOnEnergyShieldHit),
                new TriggerField("ES Break",      menu::isCastOnEnergyShieldBreak, RpgItemMenu::buttonIdForToggleCastOnEnergyShieldBreak),
                new TriggerField("HP Damage",     menu::isCastOnHpDamage,     RpgItemMenu::buttonIdForToggleCastOnHpDamage),
                new TriggerField("Weapon Hit",    menu::isCastOnWeaponHit,    RpgItemMenu::buttonIdForToggleCastOnWeaponHit),
                new TriggerField("Vanilla Block", menu::isCastOnVanillaShieldBlock, RpgItemMenu::buttonIdForToggleCastOnVanillaShieldBlock),
                new TriggerField("On Equip",      menu::isCastOnEquip,        RpgItemMenu::buttonIdForToggleCastOnEquip),
                new TriggerField("On Crit",       menu::isCastOnCrit,         RpgItemMenu::buttonIdForToggleCastOnCrit),
                new TriggerField("Mana Empty",    menu::isCastOnManaEmpty,    RpgItemMenu::buttonIdForToggleCastOnManaEmpty),
                new TriggerField("Mana Full",     menu::isCastOnManaFull,     RpgItemMenu::buttonIdForToggleCastOnManaFull),
                new TriggerField("Hunger Empty",  menu::isCastOnHungerEmpty,  RpgItemMenu::buttonIdForToggleCastOnHungerEmpty),
                new TriggerField("Hunger Full",   menu::isCastOnHungerFull,   RpgItemMenu::buttonIdForToggleCastOnHungerFull),
        };
        // Each entry wires three menu ids (enable toggle, threshold decrement, threshold
        // increment); renderSpellsTab reads the threshold getter every frame.
        this.percentTriggerFields = new PercentTriggerField[] {
                new PercentTriggerField("HP %", menu::isCastOnHpPercent,
                        menu::getHpPercentThreshold, RpgItemMenu::buttonIdForToggleCastOnHpPercent,
                        RpgItemMenu::buttonIdForHpPercentDec, RpgItemMenu::buttonIdForHpPercentInc),
                new PercentTriggerField("Mana %", menu::isCastOnManaPercent,
                        menu::getManaPercentThreshold, RpgItemMenu::buttonIdForToggleCastOnManaPercent,
                        RpgItemMenu::buttonIdForManaPercentDec, RpgItemMenu::buttonIdForManaPercentInc),
                new PercentTriggerField("Shield %", menu::isCastOnShieldPercent,
                        menu::getShieldPercentThreshold, RpgItemMenu::buttonIdForToggleCastOnShieldPercent,
                        RpgItemMenu::buttonIdForShieldPercentDec, RpgItemMenu::buttonIdForShieldPercentInc),
                new PercentTriggerField("ES %", menu::isCastOnEnergyShieldPercent,
                        menu::getEnergyShieldPercentThreshold, RpgItemMenu::buttonIdForToggleCastOnEnergyShieldPercent,
                        RpgItemMenu::buttonIdForEnergyShieldPercentDec, RpgItemMenu::buttonIdForEnergyShieldPercentInc),
        };
    }

    /**
     * The switch is exhaustive over Tab, so adding a Tab constant without a row count fails to
     * compile.
     */
    private int rowCountForTab(Tab t) {
        return switch (t) {
            case STATS -> STATS_TAB_ROW_COUNT;
            case SPELLS -> SPELLS_TAB_ROW_COUNT;
        };
    }

    private void switchTab(Tab newTab) {
        // Clicking the tab that is already selected returns here, so it neither resets the scroll
        // position nor rebuilds.
        if (this.tab == newTab) return;
        this.tab = newTab;
        // Reset before rebuilding, because an offset valid for Spells (up to 180) can exceed the
        // Stats maximum of 36, and neither m_7856_ nor repositionScrollWidgets clamps it.
        this.scrollOffset = 0;
        // Full rebuild: the new tab's widgets are created fresh, and the tab buttons pick up their
        // new styles.
        m_7856_();
    }

    // ------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Rebuilds the whole widget set for the current tab in this order: header buttons, the
        // tab's scroll rows, the fixed footer buttons, then y placement and labels.
        super.m_7856_();
        m_169413_();
        // The bookkeeping lists are emptied together with the rebuild so that entries from the
        // last pass do not linger or get repositioned.
        scrollWidgets.clear();
        this.toggleFields.clear();

        // The viewport is a fixed 6 rows; content beyond that scrolls.
        this.maxScroll = Math.max(0, rowCountForTab(tab) * ROW_HEIGHT - VIEWPORT_HEIGHT);

        int x = guiLeft();
        int y = guiTop();
        // (358 - 16 - 2) / 2 = 170 px per tab, leaving a 2 px gap between the two tab buttons.
        int tabWidth = (PANEL_WIDTH - SIDE_MARGIN * 2 - CELL_GAP) / 2;

        // Tab header row (always visible).
        addTabButton(x, y, 0, tabWidth, "Stats", Tab.STATS);
        addTabButton(x, y, 1, tabWidth, "Spells", Tab.SPELLS);

        // Item-editor header row: Export + Import template buttons to the
        // right of the item slot.
        if (this.f_97732_.hasItemEditorSlots()) {
            // The buttons match the 18 px slot height and sit at the same top margin as the item
            // slot well drawn in m_7286_.
            final int btnHeight = SLOT_SIZE;
            int btnY = y + SIDE_MARGIN;
            // Span the block between the item slot and the right margin.
            int slotRightX = x + SIDE_MARGIN + SLOT_SIZE + 6;
            int spanWidth = x + PANEL_WIDTH - SIDE_MARGIN - slotRightX;
            // The span is 358 - 8 - 32 = 318 px and halfWidth is (318 - 2) / 2 = 158, so Export
            // covers x+32..x+190 and Import covers x+192..x+350.
            int halfWidth = (spanWidth - 2) / 2;
            // The boolean passed to C2SRpgItemTemplateActionPacket distinguishes Export (true)
            // from Import (false).
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Export"),
                            btn -> ModNetworking.CHANNEL.sendToServer(new C2SRpgItemTemplateActionPacket(true)))
                    .bounds(slotRightX, btnY, halfWidth, btnHeight).build());
            // Import's width is the remainder rather than halfWidth, so an odd span still reaches
            // the right margin.
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Import"),
                            btn -> ModNetworking.CHANNEL.sendToServer(new C2SRpgItemTemplateActionPacket(false)))
                    .bounds(slotRightX + halfWidth + 2, btnY, spanWidth - halfWidth - 2, btnHeight).build());
        }

        // Tab content goes into scrollWidgets; its real y is assigned only by the
        // repositionScrollWidgets call at the end of this method.
        switch (tab) {
            case STATS -> initStatsTab(x);
            case SPELLS -> initSpellsTab(x);
        }

        // Active toggle — anchored BELOW the viewport with a clear gap so it
        // never collides with a scrolling row.
        final int activeBtnWidth = PANEL_WIDTH - SIDE_MARGIN * 2;
        // Created with empty text; refreshToggleLabels at the end of this pass writes "Permanently
        // Active: ON/OFF". Its y is 48 + 108 + 4 = 160 below guiTop(), just under the viewport.
        Button activeToggle = ThemedButton.themedBuilder(Component.m_237113_(""),
                        btn -> click(RpgItemMenu.buttonIdForToggleActive()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + SIDE_MARGIN, guiTop() + HEADER_HEIGHT + VIEWPORT_HEIGHT + 4,
                        activeBtnWidth, TAB_ROW_HEIGHT)
                .build();
        m_142416_(activeToggle);
        // Recorded in toggleFields but not in scrollWidgets, so its label refreshes while it stays
        // fixed during scrolling.
        addToggleField(activeToggle, "Permanently Active", this.f_97732_::isPermanentlyActive);

        // Activation mode cycle button, below the Active toggle.
        Button activationModeButton = ThemedButton.themedBuilder(Component.m_237113_(""),
                        btn -> click(RpgItemMenu.buttonIdForCycleActivationMode()))
                .bounds(x + SIDE_MARGIN, guiTop() + HEADER_HEIGHT + VIEWPORT_HEIGHT + 4 + 20 + 2,
                        activeBtnWidth, TAB_ROW_HEIGHT)
                .build();
        m_142416_(activationModeButton);
        // Kept in a field because refreshToggleLabels maps getActivationMode() to its text; it
        // sits at 160 + 22 = 186 below guiTop().
        this.activationModeButton = activationModeButton; // refreshToggleLabels() relabels it in place

        // Appearance — only when the menu was opened for an item in a hand.
        if (this.f_97732_.getHand() != null) {
            // Captured in a final local so the lambda uses the hand that was read during this
            // pass.
            final InteractionHand hand = this.f_97732_.getHand();
            Button appearanceButton = ThemedButton.themedBuilder(Component.m_237113_("Appearance"),
                            btn -> openAppearanceScreen(hand))
                    .bounds(x + SIDE_MARGIN, guiTop() + HEADER_HEIGHT + VIEWPORT_HEIGHT + 4 + 44,
                            activeBtnWidth, TAB_ROW_HEIGHT)
                    .build();
            m_142416_(appearanceButton);
        }

        // Save & Close — closes the screen; only shown with the item-editor slots.
        if (this.f_97732_.hasItemEditorSlots()) {
            // The button's only action is calling m_7379_; it sends no packet itself.
            Button saveAndClose = ThemedButton.themedBuilder(Component.m_237113_("Save & Close"), btn -> m_7379_())
                    .style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(x + SIDE_MARGIN, guiTop() + HEADER_HEIGHT + VIEWPORT_HEIGHT + 4 + 44,
                            activeBtnWidth, TAB_ROW_HEIGHT)
                    .build();
            m_142416_(saveAndClose);
        }

        // Must run after every addScrollWidget call, so that each scroll widget gets its y and
        // visibility from the current scrollOffset.
        repositionScrollWidgets();
        // Runs last so the empty-text toggles and the activation-mode button have labels before
        // the first frame.
        refreshToggleLabels();
    }

    /**
     * index 0 or 1 picks the slot at x + 8 + index * 172, so Spells spans x+180..x+350. The
     * selected tab gets the PRIMARY style; because style is fixed at build time, switchTab
     * rebuilds to restyle the tabs.
     */
    private void addTabButton(int x, int y, int index, int tabWidth, String label, Tab targetTab) {
        boolean active = (tab == targetTab);
        Button b = ThemedButton.themedBuilder(Component.m_237113_(label), btn -> switchTab(targetTab))
                .style(active
                        ? ThemedButton.ButtonStyle.PRIMARY
                        : ThemedButton.ButtonStyle.DEFAULT)
                .bounds(x + SIDE_MARGIN + index * (tabWidth + 2),
                        y + TAB_ROW_Y_OFFSET,
                        tabWidth, TAB_ROW_HEIGHT)
                .build();
        m_142416_(b);
    }

    /**
     * Each row is one full-width button that opens a sub-screen; the row constants fix the button
     * order inside the viewport.
     */
    private void initStatsTab(int x) {
        addSubGroupButton(x, STATS_ROW_GENERAL, "General Stats",
                this::openGeneralStatsScreen);
        addSubGroupButton(x, STATS_ROW_ATTRIBUTES, "Attributes",
                this::openAttributesScreen);
        addSubGroupButton(x, STATS_ROW_ELEMENTAL_DAMAGE, "Elemental Damage",
                this::openElementalDamageScreen);
        addSubGroupButton(x, STATS_ROW_RESISTS, "Resists",
                this::openResistsScreen);
        // Gun Stats only when the menu includes them.
        if (this.f_97732_.includeGunStats()) {
            // When gun stats are excluded, no widget is added for row 4, so the rows below keep
            // their indices and a blank row remains.
            addSubGroupButton(x, STATS_ROW_GUN_STATS, "Gun Stats",
                    this::openGunStatsScreen);
        }
        addSubGroupButton(x, STATS_ROW_COMBAT_STATS, "Combat Stats",
                this::openCombatStatsScreen);
        // Flask Settings — capacity and charge sources.
        addSubGroupButton(x, STATS_ROW_FLASK, "Flask Settings",
                this::openFlaskSettingsScreen);
        // Repkit Settings — cooldown plus its on-hit cooldown-reduction sources.
        addSubGroupButton(x, STATS_ROW_REPKIT, "Repkit Settings",
                this::openRepkitSettingsScreen);
    }

    /**
     * Builds rows 0..15 of the Spells tab. Every widget is built at y = 0 and placed by
     * repositionScrollWidgets; columnX(x, 1) is x + 186, so the right-aligned controls end at x +
     * 350 or just inside it.
     */
    private void initSpellsTab(int x) {
        // Spell slot navigation + bind controls.
        int col1X = columnX(x, 1);
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("Next Spell Slot >"),
                        btn -> click(RpgItemMenu.buttonIdForCycleSpellSlot()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(col1X, 0, COLUMN_CONTENT_WIDTH, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_SLOT);
        // The width works out to 186 + 164 - 8 - 56 - 2 - 8 = 276 px, so the bind button spans
        // x+8..x+284 and stops 2 px before Clear at x + 286.
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("Bind Spell (Offhand)"),
                        btn -> click(RpgItemMenu.buttonIdForBindSpellOffhand()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + SIDE_MARGIN, 0, col1X + COLUMN_CONTENT_WIDTH - SIDE_MARGIN - 56 - CELL_GAP - x - SIDE_MARGIN, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_BIND);
        // Clear-current-slot button — on the bind row's right side.
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("Clear"),
                        btn -> click(RpgItemMenu.buttonIdForClearSpell()))
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(col1X + COLUMN_CONTENT_WIDTH - SIDE_MARGIN - 56, 0, 56, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_BIND);
        // Player-facing level: - / + nudge the bound spell's level.
        int lvlDecX = col1X + COLUMN_CONTENT_WIDTH - SIDE_MARGIN - 56 - 4 - STEP_BUTTON_WIDTH - CELL_GAP;
        // lvlDecX = x + 186 + 164 - 8 - 56 - 4 - 14 - 2 = x + 266. With + at x + 328,
        // renderSpellsTab draws "Lvl N" centered at x + 290 in the gap between them.
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("-"),
                        btn -> click(RpgItemMenu.buttonIdForSpellLevelDec()))
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(lvlDecX, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_STATUS);
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("+"),
                        btn -> click(RpgItemMenu.buttonIdForSpellLevelInc()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(col1X + COLUMN_CONTENT_WIDTH - SIDE_MARGIN - STEP_BUTTON_WIDTH, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_STATUS);

        // Set-trigger-command row: an EditBox + Set button.
        final int cmdSetWidth = 44;
        // The width uses f_97726_, which the constructor set to PANEL_WIDTH: 358 - 16 - 44 - 2 =
        // 296, so the box spans x+8..x+304 and Set spans x+306..x+350. A new box is made each
        // pass, so typed text does not carry over a tab switch.
        commandBox = new EditBox(f_96547_, x + SIDE_MARGIN, 0,
                f_97726_ - SIDE_MARGIN * 2 - cmdSetWidth - 2, TAB_ROW_HEIGHT,
                Component.m_237113_("Trigger command"));
        commandBox.m_94199_(200);
        commandBox.m_257771_(Component.m_237113_("Command on trigger (no /)"));
        // The box scrolls like the buttons, and repositionScrollWidgets hides it like any other
        // row widget.
        addScrollWidget(commandBox, SPELLS_ROW_COMMAND);
        // The box text is sent only when Set is pressed; typing alone sends nothing.
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("Set"), btn -> onSetCommandPressed())
                .bounds(x + f_97726_ - SIDE_MARGIN - cmdSetWidth, 0, cmdSetWidth, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_COMMAND);

        // Trigger-cooldown row: - / + step the cooldown (seconds) the
        // triggers wait between casts. The current value is drawn in renderSpellsTab.
        final int commonCdDecX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;
        // Uses the same trailing geometry as the percent rows: minus at x + 358 - 8 - 28 - 34 = x
        // + 288 and plus at x + 336, leaving a 34 px value cell between them.
        final int commonCdIncX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH;
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("-"),
                        btn -> click(RpgItemMenu.buttonIdForTriggerCooldownDec()))
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(commonCdDecX, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_COOLDOWN);
        addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("+"),
                        btn -> click(RpgItemMenu.buttonIdForTriggerCooldownInc()))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(commonCdIncX, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                SPELLS_ROW_COOLDOWN);

        // Trigger toggles: a 2-column grid (7 rows) so labels never collide.
        final int triggerWidth = (PANEL_WIDTH - SIDE_MARGIN * 2 - CELL_GAP) / 2;
        // With 13 triggers, rows 5..11 hold two per row, and the last row holds only "Hunger Full"
        // in the left column.
        for (int i = 0; i < triggerFields.length; i++) {
            int col = i % 2;
            int row = SPELLS_ROW_TRIGGERS_START + (i / 2);
            // triggerWidth is 170, so column 1 starts at x + 8 + 172 = x + 180, aligned with the
            // Spells tab button. Example: i = 5 gives col 1 and row 5 + 2 = 7.
            int tx = x + SIDE_MARGIN + col * (triggerWidth + 2);
            TriggerField field = triggerFields[i];
            // field is a per-iteration local, so each lambda clicks its own trigger's id.
            Button b = ThemedButton.themedBuilder(Component.m_237113_(""),
                            btn -> click(field.buttonId().getAsInt()))
                    .bounds(tx, 0, triggerWidth, TAB_ROW_HEIGHT)
                    .build();
            addScrollWidget(b, row);
            // The button's text is filled in by refreshToggleLabels as "<label>: ON/OFF".
            addToggleField(b, field.label(), field.getter());
        }

        // Percent trigger rows: [toggle] [ - ] [threshold] [ + ].
        // The - / + sit at the same trailing x as the trigger-cooldown row so
        // their edges line up; the threshold centers over them.
        for (int i = 0; i < percentTriggerFields.length; i++) {
            // Percent rows follow the trigger grid, so i = 0..3 land on rows 12..15.
            int row = SPELLS_ROW_PERCENT_START + i;
            PercentTriggerField field = percentTriggerFields[i];

            // These positions are the same on every iteration and equal the cooldown row's, so the
            // - / + columns line up down the tab.
            final int percentDecX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;
            final int percentIncX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH;

            // The toggle spans from x + 8 to 2 px before the minus button: 288 - 8 - 2 = 278 px
            // wide.
            Button toggle = ThemedButton.themedBuilder(Component.m_237113_(""),
                            btn -> click(field.toggleButtonId().getAsInt()))
                    .bounds(x + SIDE_MARGIN, 0, percentDecX - x - SIDE_MARGIN - CELL_GAP, TAB_ROW_HEIGHT)
                    .build();
            addScrollWidget(toggle, row);
            addToggleField(toggle, field.label(), field.enabledGetter());

            addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("-"),
                            btn -> click(field.decButtonId().getAsInt()))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(percentDecX, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                    row);
            addScrollWidget(ThemedButton.themedBuilder(Component.m_237113_("+"),
                            btn -> click(field.incButtonId().getAsInt()))
                    .style(ThemedButton.ButtonStyle.PRIMARY)
                    .bounds(percentIncX, 0, STEP_BUTTON_WIDTH, TAB_ROW_HEIGHT).build(),
                    row);
        }
    }

    // ------------------------------------------------------------------
    // Toggle field tracking
    // ------------------------------------------------------------------

    private void addToggleField(Button button, String labelPrefix, BooleanSupplier getter) {
        // Only records the pairing; the caller must add the button to the screen separately.
        toggleFields.add(new ToggleField(button, labelPrefix, getter));
    }

    /**
     * Rewrites every tracked button's text from its getter, so a click changes the label only once
     * the menu's getter reports the new state.
     */
    private void refreshToggleLabels() {
        for (ToggleField t : toggleFields) {
            t.button().m_93666_(Component.m_237113_(
                    t.labelPrefix() + ": " + (t.getter().getAsBoolean() ? "ON" : "OFF")));
        }
        if (this.activationModeButton != null) {
            // Unrecognised mode strings fall back to "Anywhere"; getActivationMode() must not
            // return null, because a switch on a null String throws NullPointerException.
            String label = switch (this.f_97732_.getActivationMode()) {
                case "MAIN_HAND" -> "Active While: Main Hand";
                case "OFF_HAND" -> "Active While: Off Hand";
                default -> "Active While: Anywhere";
            };
            this.activationModeButton.m_93666_(Component.m_237113_(label));
        }
    }

    // ------------------------------------------------------------------
    // Scroll support
    // ------------------------------------------------------------------

    @Override
    protected void m_181908_() {
        // Relabelling on each call lets the ON/OFF text follow menu state that changes after a
        // click, without rebuilding any widgets.
        super.m_181908_();
        refreshToggleLabels();
    }

    /**
     * Adds the widget to the screen and records its row; callers pass y = 0 because the real y is
     * assigned later.
     */
    private void addScrollWidget(AbstractWidget widget, int row) {
        m_142416_(widget);
        scrollWidgets.add(new ScrollEntry(widget, row));
    }

    /** X origin of column {@code column} (0 = left): columns are the content
     *  width plus the column gap apart. */
    private int columnX(int guiLeft, int column) {
        // For column 1 this gives x + 8 + 1 * (164 + 14) = x + 186.
        return guiLeft + SIDE_MARGIN + column * (COLUMN_CONTENT_WIDTH + COLUMN_GAP);
    }

    /**
     * Maps each logical row to a screen y of viewportTop + row * 18 - scrollOffset, then shows or
     * hides the widget.
     */
    private void repositionScrollWidgets() {
        int viewportTop = guiTop() + HEADER_HEIGHT;
        int viewportBottom = viewportTop + VIEWPORT_HEIGHT;
        for (ScrollEntry entry : scrollWidgets) {
            int screenY = viewportTop + entry.row() * ROW_HEIGHT - scrollOffset;
            entry.widget().m_253211_(screenY);
            // A widget shows only if it fits wholly inside the viewport, so partly clipped rows
            // are hidden. Example at scrollOffset 0: row 5 sits at +90 and a 16 px button ends at
            // +106 ≤ 108, so it shows; row 6 at +108 does not fit.
            boolean visible = screenY >= viewportTop && (screenY + entry.widget().m_93694_()) <= viewportBottom;
            entry.widget().f_93624_ = visible;
            entry.widget().f_93623_ = visible;
        }
    }

    /**
     * Wheel input moves the viewport only when the current tab can scroll; otherwise the event
     * goes to the superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // One notch moves one row: delta 1 subtracts 18 and delta -1 adds 18, clamped to
        // 0..maxScroll. For example, on Stats at offset 36 another downward notch stays at 36.
        scrollOffset = Mth.m_14045_(
                scrollOffset - (int) Math.round(delta * ROW_HEIGHT), 0, maxScroll);
        repositionScrollWidgets();
        // Reports the event as handled even when the offset was already at a bound.
        return true;
    }

    // ------------------------------------------------------------------
    // Trigger-command editing
    // ------------------------------------------------------------------

    /** Sends the typed trigger command to the server. */
    private void onSetCommandPressed() {
        // commandBox is only assigned in initSpellsTab, so it is null if the Spells tab has not
        // been built on this screen.
        if (commandBox == null) return;
        // Leading and trailing spaces are trimmed before sending, e.g. "  say hi " becomes "say
        // hi".
        ModNetworking.CHANNEL.sendToServer(
                new C2SSetRpgItemTriggerCommandPacket(commandBox.m_94155_().trim()));
    }

    /**
     * A full-width (358 - 16 = 342 px) PRIMARY button that runs onPress; it is built at y = 0 and
     * placed by its row.
     */
    private void addSubGroupButton(int x, int row, String label, Runnable onPress) {
        Button b = ThemedButton.themedBuilder(Component.m_237113_(label), btn -> onPress.run())
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + SIDE_MARGIN, 0, PANEL_WIDTH - SIDE_MARGIN * 2, TAB_ROW_HEIGHT).build();
        addScrollWidget(b, row);
    }

    /**
     * Opens the Appearance picker for the item in the given hand; the chosen
     * variant is sent to the server.
     */
    private void openAppearanceScreen(InteractionHand hand) {
        // Reads the stack in the given hand at press time, then derives the variant index
        // currently applied to it.
        ItemStack held = this.f_96541_.f_91074_.m_21120_(hand);
        int currentVariant = RpgItemVariant.getVariantIndex(held);
        // The picker receives this screen first, plus a callback that only sends
        // C2SApplyWillowVariantPacket with the hand and the chosen variant.
        this.f_96541_.m_91152_(new WillowItemVariantScreen(this, held.m_41720_(), currentVariant,
                variant -> ModNetworking.CHANNEL.sendToServer(
                        new C2SApplyWillowVariantPacket(hand, variant)), "Apply"));
    }

    /** Opens the General Stats subgroup screen (HP, Hunger, Armor, Spell Dmg, ...). */
    private void openGeneralStatsScreen() {
        // Copies GENERAL_STAT_ENTRIES into a fresh Entry array on each open, keeping label, stat
        // index and percent flag in the same order.
        RpgItemStatGroupScreen.Entry[] entries = new RpgItemStatGroupScreen.Entry[GENERAL_STAT_ENTRIES.length];
        for (int i = 0; i < GENERAL_STAT_ENTRIES.length; i++) {
            GeneralStatEntry e = GENERAL_STAT_ENTRIES[i];
            entries[i] = new RpgItemStatGroupScreen.Entry(e.label(), e.statIndex(), e.isPercent());
        }
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "General Stats", entries));
    }

    /** Opens the Attributes subgroup screen (Strength, Intelligence, Dexterity). */
    private void openAttributesScreen() {
        // Three flat (non-percent) stats.
        RpgItemStatGroupScreen.Entry[] entries = {
                new RpgItemStatGroupScreen.Entry("Strength", RpgItemMenu.STAT_STRENGTH, false),
                new RpgItemStatGroupScreen.Entry("Intelligence", RpgItemMenu.STAT_INTELLIGENCE, false),
                new RpgItemStatGroupScreen.Entry("Dexterity", RpgItemMenu.STAT_DEXTERITY, false),
        };
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "Attributes", entries));
    }

    /** Opens the Flask Settings subgroup (capacity and charge sources). */
    private void openFlaskSettingsScreen() {
        // All four entries are non-percent counts.
        RpgItemStatGroupScreen.Entry[] entries = {
                new RpgItemStatGroupScreen.Entry("Max Charges", RpgItemMenu.STAT_FLASK_MAX_CHARGES, false),
                new RpgItemStatGroupScreen.Entry("Charges On Hit", RpgItemMenu.STAT_FLASK_CHARGES_ON_HIT, false),
                new RpgItemStatGroupScreen.Entry("Charges On Player Hit", RpgItemMenu.STAT_FLASK_CHARGES_ON_PLAYER_HIT, false),
                new RpgItemStatGroupScreen.Entry("Charges On Kill", RpgItemMenu.STAT_FLASK_CHARGES_ON_KILL, false),
        };
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "Flask Settings", entries));
    }

    /** Opens the Repkit Settings subgroup (cooldown plus its cooldown-reduction sources). */
    private void openRepkitSettingsScreen() {
        // The labels give cooldown in seconds and the reductions in ticks; the labels are where
        // this screen states those units.
        RpgItemStatGroupScreen.Entry[] entries = {
                new RpgItemStatGroupScreen.Entry("Cooldown (sec)", RpgItemMenu.STAT_REPKIT_COOLDOWN_SECONDS, false),
                new RpgItemStatGroupScreen.Entry("Reduce On Hit (ticks)", RpgItemMenu.STAT_REPKIT_REDUCE_ON_HIT, false),
                new RpgItemStatGroupScreen.Entry("Reduce On Player Hit (ticks)", RpgItemMenu.STAT_REPKIT_REDUCE_ON_PLAYER_HIT, false),
                new RpgItemStatGroupScreen.Entry("Reduce On Kill (ticks)", RpgItemMenu.STAT_REPKIT_REDUCE_ON_KILL, false),
        };
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "Repkit Settings", entries));
    }

    /** Opens the Elemental Damage subgroup (9 elements × percent + flat). */
    private void openElementalDamageScreen() {
        // Pairs each element's percent power (isPercent true) with its flat damage (false), giving
        // 18 entries in element order.
        RpgItemStatGroupScreen.Entry[] entries = {
                new RpgItemStatGroupScreen.Entry("Fire Dmg %", RpgItemMenu.STAT_FIRE_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Fire Flat", RpgItemMenu.STAT_FIRE_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Ice Dmg %", RpgItemMenu.STAT_ICE_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Ice Flat", RpgItemMenu.STAT_ICE_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Lightning Dmg %", RpgItemMenu.STAT_LIGHTNING_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Lightning Flat", RpgItemMenu.STAT_LIGHTNING_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Holy Dmg %", RpgItemMenu.STAT_HOLY_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Holy Flat", RpgItemMenu.STAT_HOLY_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Ender Dmg %", RpgItemMenu.STAT_ENDER_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Ender Flat", RpgItemMenu.STAT_ENDER_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Blood Dmg %", RpgItemMenu.STAT_BLOOD_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Blood Flat", RpgItemMenu.STAT_BLOOD_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Evocation Dmg %", RpgItemMenu.STAT_EVOCATION_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Evocation Flat", RpgItemMenu.STAT_EVOCATION_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Nature Dmg %", RpgItemMenu.STAT_NATURE_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Nature Flat", RpgItemMenu.STAT_NATURE_FLAT_DAMAGE, false),
                new RpgItemStatGroupScreen.Entry("Eldritch Dmg %", RpgItemMenu.STAT_ELDRITCH_SPELL_POWER, true),
                new RpgItemStatGroupScreen.Entry("Eldritch Flat", RpgItemMenu.STAT_ELDRITCH_FLAT_DAMAGE, false),
        };
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "Elemental Damage", entries));
    }

    /** Opens the Resists subgroup (Spell Resist + the 9 element resists). */
    private void openResistsScreen() {
        // Every entry is a percent row; STAT_SPELL_RESIST also appears on the General Stats page,
        // so both pages edit the same stat index.
        RpgItemStatGroupScreen.Entry[] entries = {
                new RpgItemStatGroupScreen.Entry("Spell Resist %", RpgItemMenu.STAT_SPELL_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Fire Resist %", RpgItemMenu.STAT_FIRE_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Ice Resist %", RpgItemMenu.STAT_ICE_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Lightning Resist %", RpgItemMenu.STAT_LIGHTNING_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Holy Resist %", RpgItemMenu.STAT_HOLY_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Ender Resist %", RpgItemMenu.STAT_ENDER_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Blood Resist %", RpgItemMenu.STAT_BLOOD_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Evocation Resist %", RpgItemMenu.STAT_EVOCATION_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Nature Resist %", RpgItemMenu.STAT_NATURE_MAGIC_RESIST, true),
                new RpgItemStatGroupScreen.Entry("Eldritch Resist %", RpgItemMenu.STAT_ELDRITCH_MAGIC_RESIST, true),
        };
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_, "Resists", entries));
    }

    /**
     * Opens the Gun Stats subgroup, data-driven off
     * {@link RpgItemStats#TACZ_STAT_LABELS}. Each entry is a percent row.
     */
    private void openGunStatsScreen() {
        // Assumes the TaCZ stats occupy contiguous menu indices starting at firstTaczStatIndex(),
        // in TACZ_STAT_LABELS order; with first = F, label i edits stat F + i.
        String[] labels = RpgItemStats.TACZ_STAT_LABELS;
        RpgItemStatGroupScreen.Entry[] entries = new RpgItemStatGroupScreen.Entry[labels.length];
        int first = RpgItemMenu.firstTaczStatIndex();
        for (int i = 0; i < labels.length; i++) {
            entries[i] = new RpgItemStatGroupScreen.Entry(labels[i], first + i, true);
        }
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_,
                "Gun Stats (TACZ)", entries));
    }

    /**
     * Opens the Combat Stats subgroup, data-driven off
     * {@link RpgItemStats#ATTRIBUTESLIB_STAT_LABELS}. Each entry is a percent
     * row, mirroring Gun Stats.
     */
    private void openCombatStatsScreen() {
        // Assumes the AttributesLib stats are contiguous from firstAttributesLibStatIndex(), in
        // ATTRIBUTESLIB_STAT_LABELS order, so label i edits stat first + i.
        String[] labels = RpgItemStats.ATTRIBUTESLIB_STAT_LABELS;
        RpgItemStatGroupScreen.Entry[] entries = new RpgItemStatGroupScreen.Entry[labels.length];
        int first = RpgItemMenu.firstAttributesLibStatIndex();
        for (int i = 0; i < labels.length; i++) {
            entries[i] = new RpgItemStatGroupScreen.Entry(labels[i], first + i, true);
        }
        this.f_96541_.m_91152_(new RpgItemStatGroupScreen(this, this.f_97732_,
                "Combat Stats (AttributesLib)", entries));
    }

    /**
     * Forwards a menu button id through f_96541_.f_91072_.m_105208_ together with
     * f_97732_.f_38840_, and does nothing when f_96541_ is null. Resulting changes are seen here
     * only through the menu getters.
     */
    private void click(int buttonId) {
        if (this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    /**
     * Halves the difference between f_96543_ and the panel width; with 480 and 358 the panel
     * starts at x = 61.
     */
    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    /**
     * Same idea for the height; with 400 and the 322 px editor panel the top is (400 - 322) / 2 =
     * 39.
     */
    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The fill below covers the full f_97726_ × f_97727_ panel, including the editor zone when
        // the constructor added it.
        int x = guiLeft();
        int y = guiTop();
        // Flat dark panel behind the whole screen area.
        guiGraphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF23262B);
        // Slot wells behind the item slot and the player inventory.
        if (this.f_97732_.hasItemEditorSlots()) {
            // The item slot well sits at (x + 8, y + 8), to the left of the Export/Import row.
            drawSlotBox(guiGraphics, x + SIDE_MARGIN, y + SIDE_MARGIN);
            // The vertical start comes from RpgItemMenu.playerInvTop() so the wells line up with
            // the menu's slot positions.
            int invTop = y + RpgItemMenu.playerInvTop();
            // Three rows of nine wells at 18 px spacing.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlotBox(guiGraphics, x + SIDE_MARGIN + col * SLOT_SIZE,
                            invTop + row * SLOT_SIZE);
                }
            }
            // The hotbar row sits 3 * 18 + 4 = 58 px below invTop, leaving a 4 px gap after the
            // main grid.
            for (int col = 0; col < 9; col++) {
                drawSlotBox(guiGraphics, x + SIDE_MARGIN + col * SLOT_SIZE,
                        invTop + 3 * SLOT_SIZE + 4);
            }
        }
    }

    /** Draws one slot well: a dark 1px border around a lighter fill. */
    private void drawSlotBox(GuiGraphics guiGraphics, int slotX, int slotY) {
        // The outer 18 × 18 square is filled in the border colour.
        guiGraphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFF15171A);
        // Inset by 1 px on each side, leaving a 16 × 16 fill inside a 1 px border.
        guiGraphics.m_280509_(slotX + 1, slotY + 1, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, 0xFF373B42);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // no-op — the title is drawn in m_88315_
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The title, tab text and scrollbar are drawn after the super call, so they layer over
        // whatever it draws.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();
        // Uses the same viewport bounds as repositionScrollWidgets, so text rows and widgets agree
        // on the visible band.
        int viewportTop = y + HEADER_HEIGHT;
        int viewportBottom = viewportTop + VIEWPORT_HEIGHT;

        // Title is drawn above the panel.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, this.f_96539_,
                x + f_97726_ / 2, y - 12, 0xFFFFFF);

        // Only the Spells tab has free-drawn text; Stats rows are entirely widgets.
        switch (tab) {
            case SPELLS -> renderSpellsTab(guiGraphics, x, viewportTop, viewportBottom);
            default -> {} // Stats tab uses only widgets
        }

        // Called for either tab; it returns early when maxScroll is 0.
        renderScrollbar(guiGraphics, viewportTop, viewportBottom);
    }

    /**
     * Each text element is gated by a fit-in-viewport test like its row's widgets, but using the
     * full 18 px row height instead of the widget height.
     */
    private void renderSpellsTab(GuiGraphics guiGraphics, int x, int viewportTop, int viewportBottom) {
        // Slot label row — show which spell slot is being edited.
        int slotRowY = viewportTop + SPELLS_ROW_SLOT * ROW_HEIGHT - scrollOffset;
        // getSpellViewSlot() is zero-based, so slot 0 reads "Spell Slot 1/N".
        if (slotRowY >= viewportTop && slotRowY + ROW_HEIGHT <= viewportBottom) {
            GuiText.drawString(guiGraphics, this.f_96547_,
                    "Spell Slot " + (this.f_97732_.getSpellViewSlot() + 1)
                            + "/" + RpgItemMenu.spellSlotCount(),
                    x + 8, slotRowY + 4, 0xE0E0E0, false);
        }
        // Bound-status row (left) + player-facing level (near the - / +).
        int statusRowY = viewportTop + SPELLS_ROW_STATUS * ROW_HEIGHT - scrollOffset;
        if (statusRowY >= viewportTop && statusRowY + ROW_HEIGHT <= viewportBottom) {
            // Recomputes the right-column origin x + 186; "Lvl N" is centered at x + 350 - 8 - 28
            // - 24 = x + 290.
            int col1X = columnX(x, 1);
            GuiText.drawString(guiGraphics, this.f_96547_,
                    "Bound: " + (this.f_97732_.hasSpellBound() ? "Yes" : "No"),
                    x + 8, statusRowY + 4,
                    this.f_97732_.hasSpellBound() ? 0x55FF55 : 0xA0A0A0,
                    false);
            GuiText.drawCenteredString(guiGraphics, this.f_96547_,
                    "Lvl " + this.f_97732_.getSpellLevel(),
                    col1X + COLUMN_CONTENT_WIDTH - SIDE_MARGIN - 28 - 24, statusRowY + 4, 0xFFFFFF);
        }
        // Percent triggers: draw the editable threshold between its - and + buttons.
        for (int i = 0; i < percentTriggerFields.length; i++) {
            int row = SPELLS_ROW_PERCENT_START + i;
            int rowY = viewportTop + row * ROW_HEIGHT - scrollOffset;
            // Rows partly outside the viewport are skipped rather than clipped.
            if (rowY < viewportTop || rowY + ROW_HEIGHT > viewportBottom) continue;

            int percentDecX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;
            // The threshold is centered in the 34 px value cell at x + 288 + 14 + 17 = x + 319;
            // the getter is read every frame, so a new value appears without rebuilding.
            GuiText.drawCenteredString(guiGraphics, this.f_96547_,
                    percentTriggerFields[i].thresholdGetter().getAsInt() + "%",
                    percentDecX + STEP_BUTTON_WIDTH + VALUE_WIDTH / 2, rowY + 4, 0xFFFFFF);
        }
        // Trigger-cooldown row: the live value centered between its - / + buttons
        // (mirrors the percent-trigger threshold readout above).
        int cdRowY = viewportTop + SPELLS_ROW_COOLDOWN * ROW_HEIGHT - scrollOffset;
        if (cdRowY >= viewportTop && cdRowY + ROW_HEIGHT <= viewportBottom) {
            final int commonCdDecX = x + f_97726_ - SIDE_MARGIN - STEP_BUTTON_WIDTH * 2 - VALUE_WIDTH;
            GuiText.drawString(guiGraphics, this.f_96547_,
                    "Trigger Cooldown", x + SIDE_MARGIN, cdRowY + 4, 0xE0E0E0, false);
            // A value of 0 is shown as "Off" and any other value with an "s" suffix, e.g. 5
            // becomes "5s".
            int sec = this.f_97732_.getTriggerCooldownSeconds();
            GuiText.drawCenteredString(guiGraphics, this.f_96547_,
                    sec == 0 ? "Off" : sec + "s",
                    commonCdDecX + STEP_BUTTON_WIDTH + VALUE_WIDTH / 2, cdRowY + 4, 0xFFFFFF);
        }
    }

    /**
     * The track is 3 px wide at x+352..x+355 and spans the viewport height.
     */
    private void renderScrollbar(GuiGraphics guiGraphics, int viewportTop, int viewportBottom) {
        if (maxScroll <= 0) return;
        final int trackX = guiLeft() + f_97726_ - 6;
        final int trackHeight = VIEWPORT_HEIGHT;
        guiGraphics.m_280509_(trackX, viewportTop, trackX + 3, viewportBottom, 0xFF15171A);
        int contentHeight = rowCountForTab(tab) * ROW_HEIGHT;
        // Thumb length is proportional to viewport over content, with a minimum of 10 px. On
        // Spells, 108 * 108 / 288 = 40 px; on Stats, 11664 / 144 = 81 px.
        int thumbHeight = Math.max(10, (trackHeight * trackHeight) / contentHeight);
        int thumbTravel = trackHeight - thumbHeight;
        // The thumb moves linearly with scrollOffset. On Spells the travel is 108 - 40 = 68, so an
        // offset of 90 out of 180 puts the thumb 34 px down.
        int thumbY = viewportTop + (maxScroll == 0 ? 0 : thumbTravel * scrollOffset / maxScroll);
        guiGraphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFDCAA1E);
    }

    @Override
    public boolean m_7043_() { // isPauseScreen
        return false;
    }
}
