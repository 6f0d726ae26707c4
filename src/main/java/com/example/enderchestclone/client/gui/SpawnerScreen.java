package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientSpawnerConfigState;
import com.example.enderchestclone.menu.SpawnerMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SRequestSpawnerConfigPacket;
import com.example.enderchestclone.network.packets.C2SSetSpawnerNamePacket;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side GUI for configuring a spawner block: the simple
 * spawn-interval/spawn-count/max-nearby/spawn-radius tunables, the movement anchor,
 * the floor block filter, the exit point, the room bounds, the gate, funnel points,
 * patrol waypoints, the custom name, plus bind/unbind of the spawner wand, together with
 * status/spawn queue/drop/mob-behavior sections.
 * <p>
 * The config panel scrolls: only {@link #VISIBLE_ROWS} rows show at a time and the mouse
 * wheel scrolls, with the widgets for off-screen rows hidden and deactivated. The info rows
 * alongside the buttons are skipped too, since their y positions come from the same scrolled
 * row table. The row indices below are content-row indices, not on-screen row indices.
 */
public class SpawnerScreen extends AbstractContainerScreen<SpawnerMenu> {
	private static final int ROW_HEIGHT = 20;

	private static final int POLL_INTERVAL_TICKS = 20;
	private static final int HEADER_HEIGHT = 34;
	/** How many config rows show before the panel scrolls internally. */
	private static final int VISIBLE_ROWS = 10;
	private static final int VIEWPORT_HEIGHT = VISIBLE_ROWS * ROW_HEIGHT;
	private static final int BOTTOM_PADDING = 10;
	/**
	 * Must stay one more than the highest content row passed to addRow, addSoloButton,
	 * addPairButtons or drawRow (currently 25). It sets maxScroll: 26 × 20 = 520 px of content
	 * minus a 200 px viewport gives 320 px of scroll.
	 */
	private static final int ROW_COUNT = 26;
	private static final int PANEL_WIDTH = 240;
	private static final int RIGHT_MARGIN = 8;
	private static final int TEXT_X = 8;
	/** Width of each button in a pair row. */
	private static final int NARROW_BUTTON_WIDTH = 38;
	private static final int WIDE_BUTTON_WIDTH = 44;
	private static final int BUTTON_GAP = 4;
	/** Solo buttons and the "+" half of the dec/inc rows. */
	private static final int SOLO_BUTTON_X = PANEL_WIDTH - RIGHT_MARGIN - WIDE_BUTTON_WIDTH;
	/** Right half of the pair buttons. */
	private static final int PAIR_RIGHT_X = PANEL_WIDTH - RIGHT_MARGIN - NARROW_BUTTON_WIDTH;
	/**
	 * 194 - 4 - 38 = 152, so the pair spans 152..232 with a 4 px gap in the middle.
	 */
	private static final int PAIR_LEFT_X = PAIR_RIGHT_X - BUTTON_GAP - NARROW_BUTTON_WIDTH;
	/** Label truncation widths per column, kept clear of the columns to their right. */
	private static final int LABEL_MAX_WIDTH_PAIR = PAIR_LEFT_X - TEXT_X - BUTTON_GAP;
	private static final int LABEL_MAX_WIDTH_SOLO = SOLO_BUTTON_X - TEXT_X - BUTTON_GAP;
	private static final int LABEL_MAX_WIDTH_FULL = PANEL_WIDTH - RIGHT_MARGIN - TEXT_X;
	private static final int LABEL_MAX_WIDTH_MOB = SOLO_BUTTON_X - TEXT_X;
	private static final String[] TIME_MODE_NAMES = {"Any", "Day Only", "Night Only"};

	private int ticksUntilPoll = 0;
	/** How many pixels the config rows are scrolled up by, 0 = top. */
	private int scrollOffset = 0;
	/** Largest scroll offset, in pixels. */
	private final int maxScroll = Math.max(0, ROW_COUNT * ROW_HEIGHT - VIEWPORT_HEIGHT);
	private final List<ScrollEntry> scrollWidgets = new ArrayList<>();
	/** The custom-name field, seeded once from the synced value after a short delay. */
	@Nullable private EditBox nameBox;
	private int ticksUntilNameSeed = 3;

	/**
	 * Widgets registered here move with {@link #scrollOffset}: they are positioned by their
	 * content {@link #row}, and hidden and deactivated (via visible+active) whenever their row
	 * is outside the viewport.
	 */
	private record ScrollEntry(AbstractWidget widget, int row) {}

	public SpawnerScreen(SpawnerMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.f_97726_ = PANEL_WIDTH;
		// 34 + 200 + 10 = 244 px tall, with the header above the scrolled viewport and padding
		// below it.
		this.f_97727_ = HEADER_HEIGHT + VIEWPORT_HEIGHT + BOTTOM_PADDING;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// m_7856_ runs again whenever the screen is re-laid out, so the list is rebuilt rather
		// than appended to. scrollOffset is kept, so the rebuilt widgets come back at the same
		// scroll position.
		scrollWidgets.clear();
		int x = guiLeft();
		int y = guiTop();

		// Clear sits in the header bar on the right at y+3.
		m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Clear"),
			btn -> click(SpawnerMenu.buttonIdForClearMob()))
			.style(ThemedButton.ButtonStyle.DANGER)
			.bounds(x + PANEL_WIDTH - RIGHT_MARGIN - 40, y + 3, 40, 14).build());

		// Each row index is a content row that must match the drawRow index used for its label in
		// m_88315_. Rows 17 and 18 have labels only and no widgets.
		addRow(x, 0, SpawnerMenu.buttonIdForIntervalDec(), SpawnerMenu.buttonIdForIntervalInc());
		addRow(x, 1, SpawnerMenu.buttonIdForCountDec(), SpawnerMenu.buttonIdForCountInc());
		addRow(x, 2, SpawnerMenu.buttonIdForMaxDec(), SpawnerMenu.buttonIdForMaxInc());
		addRow(x, 3, SpawnerMenu.buttonIdForRadiusDec(), SpawnerMenu.buttonIdForRadiusInc());
		addRow(x, 4, SpawnerMenu.buttonIdForPulseDec(), SpawnerMenu.buttonIdForPulseInc());
		addRow(x, 5, SpawnerMenu.buttonIdForActivationDec(), SpawnerMenu.buttonIdForActivationInc());
		addRow(x, 6, SpawnerMenu.buttonIdForTetherDec(), SpawnerMenu.buttonIdForTetherInc());
		addRow(x, 7, SpawnerMenu.buttonIdForReturnDec(), SpawnerMenu.buttonIdForReturnInc());
		addRow(x, 8, SpawnerMenu.buttonIdForLightDec(), SpawnerMenu.buttonIdForLightInc());

		addSoloButton(x, 9, Component.m_237113_("Cycle"), btn -> click(SpawnerMenu.buttonIdForTimeModeCycle()));

		addSoloButton(x, 10, Component.m_237113_("Reset"), btn -> click(SpawnerMenu.buttonIdForResetAnchor()));

		addPairButtons(x, 11, Component.m_237113_("Set"), btn -> click(SpawnerMenu.buttonIdForSetRequiredBlock()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearRequiredBlock()));

		addPairButtons(x, 12, Component.m_237113_("Here"), btn -> click(SpawnerMenu.buttonIdForSetExitPointHere()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearExitPoint()));

		addSoloButton(x, 13, Component.m_237113_("Set A"), btn -> click(SpawnerMenu.buttonIdForSetRoomCornerA()));
		addPairButtons(x, 14, Component.m_237113_("Set B"), btn -> click(SpawnerMenu.buttonIdForSetRoomCornerB()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearRoom()));

		addPairButtons(x, 15, Component.m_237113_("Look"), btn -> click(SpawnerMenu.buttonIdForSetGateHere()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearGate()));

		addPairButtons(x, 16, Component.m_237113_("Here"), btn -> click(SpawnerMenu.buttonIdForAddFunnelPointHere()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearFunnelPoints()));

		addPairButtons(x, 19, Component.m_237113_("Undo"), btn -> click(SpawnerMenu.buttonIdForUndoLastWaypoint()), Component.m_237113_("Clear"), btn -> click(SpawnerMenu.buttonIdForClearWaypoints()));

		addSoloButton(x, 20, Component.m_237113_("Loot Table"), btn -> click(SpawnerMenu.buttonIdForOpenLootTable()));

		// Name section, the EditBox spans the left columns and Set takes the solo column.
		String previousName = nameBox != null ? nameBox.m_94155_() : "";
		nameBox = new EditBox(this.f_96547_, x + TEXT_X, 0, LABEL_MAX_WIDTH_SOLO, 14, Component.m_237113_("Name"));
		// Caps the name at 32 characters on the client side.
		nameBox.m_94199_(32);
		nameBox.m_94144_(previousName);
		nameBox.m_257771_(Component.m_237113_("Spawner name"));
		this.m_142416_(nameBox);
		// The box is created at y=0 like every scroll widget. repositionScrollWidgets sets its
		// real y.
		scrollWidgets.add(new ScrollEntry(nameBox, 21));
		addSoloButton(x, 21, Component.m_237113_("Set"), btn -> onSetNamePressed());

		addPairButtons(x, 22, Component.m_237113_("Bind"), btn -> click(SpawnerMenu.buttonIdForBindWand()), Component.m_237113_("Unbind"), btn -> click(SpawnerMenu.buttonIdForUnbindWand()));

		// Mob egg list.
		addSoloButton(x, 23, Component.m_237113_("Mob Eggs"), btn -> click(SpawnerMenu.buttonIdForOpenMobEggs()));

		// Ranged hotbar for spawned mobs.
		addSoloButton(x, 24, Component.m_237113_("Ranged Hotbar"), btn -> click(SpawnerMenu.buttonIdForOpenRangedHotbar()));

		// Attributes editor.
		addSoloButton(x, 25, Component.m_237113_("Edit Attributes"), btn -> click(SpawnerMenu.buttonIdForOpenAttributes()));

		// This must run after every scroll widget is registered. Until it runs, they all sit at
		// y=0 and are visible.
		repositionScrollWidgets();

		// The first poll in m_181908_ fires on the very next tick as well, because ticksUntilPoll
		// starts at 0.
		requestConfig();
	}

	private void onSetNamePressed() {
		BlockPos pos = this.f_97732_.getPos();
		// With no position known, or before m_7856_ has built the box, the press does nothing.
		if (pos == null || this.nameBox == null) {
			return;
		}
		// Leading and trailing spaces are trimmed before sending, so a name of only spaces goes
		// out as an empty string.
		ModNetworking.CHANNEL.sendToServer(new C2SSetSpawnerNamePacket(pos, this.nameBox.m_94155_().trim()));
	}

	@Override
	protected void m_181908_() {
		super.m_181908_();
		ticksUntilPoll--;
		// After the first request, the screen polls every 20 ticks for as long as it is open.
		if (ticksUntilPoll <= 0) {
			requestConfig();
			ticksUntilPoll = POLL_INTERVAL_TICKS;
		}
		// First-open name seeding: the synced value may not have arrived on the very first
		// frame, wait a few ticks and only fill the box if it isn't focused.
		if (ticksUntilNameSeed > 0) {
			ticksUntilNameSeed--;
			// This runs only once, on the third tick. If the box is focused at that moment, it is
			// never seeded from the synced name afterwards.
			if (ticksUntilNameSeed == 0 && this.nameBox != null && !this.nameBox.m_93696_()) {
				String name = ClientSpawnerConfigState.getCustomName();
				// A null synced name leaves the box empty.
				this.nameBox.m_94144_(name != null ? name : "");
			}
		}
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		if (maxScroll <= 0) {
			return super.m_6050_(mouseX, mouseY, delta);
		}
		// One wheel notch (delta 1.0) moves 20 px, which is exactly one row. Fractional deltas can
		// leave the offset between rows. The result is clamped to 0..maxScroll.
		scrollOffset = Mth.m_14045_(scrollOffset - (int) Math.round(delta * 20), 0, maxScroll);
		repositionScrollWidgets();
		// Returning true consumes the wheel event, so it does not reach super.
		return true;
	}

	private void requestConfig() {
		BlockPos pos = this.f_97732_.getPos();
		if (pos != null) {
			ModNetworking.CHANNEL.sendToServer(new C2SRequestSpawnerConfigPacket(pos));
		}
	}

	private void addRow(int x, int row, int decId, int incId) {
		// The "-" button sits at a fixed x of 108. The "+" button sits at SOLO_BUTTON_X, and the
		// value is drawn centered at x + 148 between them. Both buttons are 18 px wide.
		addScrollButton(x + 108, row, 18, Component.m_237113_("-"), btn -> click(decId));
		addScrollButton(x + SOLO_BUTTON_X, row, 18, Component.m_237113_("+"), btn -> click(incId));
	}

	/** A single button in the shared right column. */
	private void addSoloButton(int x, int row, Component label, Button.OnPress onPress) {
		addScrollButton(x + SOLO_BUTTON_X, row, WIDE_BUTTON_WIDTH, label, onPress);
	}

	/** Left+right button pair sharing a row, used by Set/Clear-style row pairs. */
	private void addPairButtons(int x, int row, Component leftLabel, Button.OnPress leftPress, Component rightLabel, Button.OnPress rightPress) {
		addScrollButton(x + PAIR_LEFT_X, row, NARROW_BUTTON_WIDTH, leftLabel, leftPress);
		addScrollButton(x + PAIR_RIGHT_X, row, NARROW_BUTTON_WIDTH, rightLabel, rightPress);
	}

	/** Creates a themed button and registers it for scrolling; "Clear" buttons get the danger style. */
	private void addScrollButton(int screenX, int row, int width, Component label, Button.OnPress onPress) {
		// The style is chosen from the label text, so any button labelled exactly "Clear" is red,
		// and renaming the label changes its style.
		ThemedButton.ButtonStyle style = "Clear".equals(label.getString()) ? ThemedButton.ButtonStyle.DANGER : ThemedButton.ButtonStyle.DEFAULT;
		ThemedButton button = ThemedButton.themedBuilder(label, onPress)
			.bounds(screenX, 0, width, ROW_HEIGHT - 4)
			.style(style)
			.build();
		this.m_142416_(button);
		scrollWidgets.add(new ScrollEntry(button, row));
	}

	/**
	 * Moves every registered row widget to its scrolled y, and flags those outside the
	 * viewport (including ones only partially inside) as invisible/inactive so they are not
	 * rendered, focused, or clickable until scrolled back into view.
	 */
	private void repositionScrollWidgets() {
		int viewportTop = guiTop() + HEADER_HEIGHT;
		int viewportBottom = viewportTop + VIEWPORT_HEIGHT;
		for (ScrollEntry entry : scrollWidgets) {
			// For example, row 12 at scrollOffset 100 sits at viewportTop + 240 - 100 =
			// viewportTop + 140.
			int screenY = viewportTop + entry.row() * ROW_HEIGHT - scrollOffset;
			entry.widget().m_253211_(screenY);
			// The widget's own height is used here (16 for buttons, 14 for the name box). drawRow
			// instead tests the full 20 px row height.
			boolean visible = screenY >= viewportTop && screenY + entry.widget().m_93694_() <= viewportBottom;
			// Clearing both flags keeps a hidden widget from being drawn and from taking clicks or
			// focus.
			entry.widget().f_93624_ = visible;
			entry.widget().f_93623_ = visible;
		}
	}

	private void click(int buttonId) {
		// Clicks are dropped while there is no client instance. Otherwise the button id is sent
		// together with this menu's container id.
		if (this.f_96541_ != null) {
			this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
		}
	}

	private int guiLeft() {
		// Centers the 240 px panel horizontally. guiTop does the same vertically with the 244 px
		// height.
		return (this.f_96543_ - this.f_97726_) / 2;
	}

	private int guiTop() {
		return (this.f_96544_ - this.f_97727_) / 2;
	}

	/**
	 * Truncates a string with an ellipsis so it stays within {@code maxWidthPx} pixels.
	 */
	private String fitText(String text, int maxWidthPx) {
		// Text that already fits, including an empty string, is returned unchanged.
		if (this.f_96547_.m_92895_(text) <= maxWidthPx) {
			return text;
		}
		String ellipsis = "...";
		int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// Characters are added while the prefix plus "..." still fits. If even "..." alone is
			// wider than maxWidthPx, the result is just "...".
			if (this.f_96547_.m_92895_(sb.toString() + text.charAt(i)) + ellipsisWidth > maxWidthPx) {
				break;
			}
			sb.append(text.charAt(i));
		}
		return sb + ellipsis;
	}

	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		int x = guiLeft();
		int y = guiTop();
		guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
	}

	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Intentionally empty: all labels are drawn in m_88315_.
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		int x = guiLeft();
		int y = guiTop();
		int viewportTop = y + HEADER_HEIGHT;
		int viewportBottom = viewportTop + VIEWPORT_HEIGHT;

		// Header title, centered over the panel, reading the synced custom name and falling
		// back to the static default when no name has been set.
		String customName = ClientSpawnerConfigState.getCustomName();
		// Drawn 12 px above the panel's top edge, outside the filled background.
		GuiText.drawCenteredString(guiGraphics, this.f_96547_, customName != null ? customName : "Spawner Config", x + this.f_97726_ / 2, y - 12, 0xFFFFFF);

		String typeId = ClientSpawnerConfigState.getEntityTypeId();
		// Truncate the mob row with an ellipsis instead of letting it run into the header
		// Clear button.
		GuiText.drawString(guiGraphics, this.f_96547_, fitText("Mob: " + (typeId != null ? typeId : "(none - use a spawn egg, or see Mob Eggs tab)"), LABEL_MAX_WIDTH_MOB), x + TEXT_X, y + 8, 0xE0E0E0, false);
		boolean powered = ClientSpawnerConfigState.isPowered();
		GuiText.drawString(guiGraphics, this.f_96547_, "Status: " + (powered ? "ON (powered)" : "OFF (no redstone)"), x + TEXT_X, y + 20, powered ? 0x55FF55 : 0xFF5555, false);

		String[] labels = {"Spawn Interval", "Spawn Count", "Max Nearby", "Spawn Radius", "Pulse Delay", "Activation Range", "Tether Radius", "Despawn Timer", "Max Light Level"};
		String[] values = {
			(this.f_97732_.getIntervalTicks() / 20) + "s",
			Integer.toString(this.f_97732_.getSpawnCount()),
			Integer.toString(this.f_97732_.getMaxNearby()),
			Integer.toString(this.f_97732_.getSpawnRadius()),
			String.format("%.1fs", this.f_97732_.getPulseTicks() / 20.0),
			this.f_97732_.getActivationRange() + "b",
			this.f_97732_.getTetherRadius() + "b",
			String.format("%.1fs", this.f_97732_.getMaxReturnTicks() / 20.0),
			this.f_97732_.getMaxLightLevel() < 0 ? "off" : Integer.toString(this.f_97732_.getMaxLightLevel())
		};
		for (int i = 0; i < labels.length; i++) {
			drawRow(guiGraphics, i, viewportTop, viewportBottom, x, labels[i], values[i], x + 148, 0xE0E0E0, 0xFFFFFF);
		}

		int timeModeIndex = this.f_97732_.getTimeOfDayMode();
		// Out-of-range modes fall back to the "Any" label.
		String timeModeName = timeModeIndex >= 0 && timeModeIndex < TIME_MODE_NAMES.length ? TIME_MODE_NAMES[timeModeIndex] : "Any";
		drawRow(guiGraphics, 9, viewportTop, viewportBottom, x, fitText("Spawn Time: " + timeModeName, LABEL_MAX_WIDTH_SOLO), null, 0, 0xE0E0E0, 0xFFFFFF);

		boolean anchorOverridden = ClientSpawnerConfigState.isAnchorOverridden();
		BlockPos anchor = ClientSpawnerConfigState.getAnchor();
		String anchorText = anchorOverridden ? "Anchor: " + anchor.m_123341_() + "," + anchor.m_123342_() + "," + anchor.m_123343_() : "Anchor: (default)";
		drawRow(guiGraphics, 10, viewportTop, viewportBottom, x, fitText(anchorText, LABEL_MAX_WIDTH_SOLO), null, 0, 0xE0E0E0, 0xFFFFFF);

		String requiredBlockId = ClientSpawnerConfigState.getRequiredBlockId();
		drawRow(guiGraphics, 11, viewportTop, viewportBottom, x, fitText("Floor Block: " + (requiredBlockId != null ? requiredBlockId : "(any)"), LABEL_MAX_WIDTH_PAIR), null, 0, 0xE0E0E0, 0xFFFFFF);

		boolean hasExitPoint = ClientSpawnerConfigState.hasExitPoint();
		BlockPos exitPoint = ClientSpawnerConfigState.getExitPoint();
		String exitPointText = hasExitPoint ? "Exit Point: " + exitPoint.m_123341_() + "," + exitPoint.m_123342_() + "," + exitPoint.m_123343_() : "Exit Point: (none)";
		drawRow(guiGraphics, 12, viewportTop, viewportBottom, x, fitText(exitPointText, LABEL_MAX_WIDTH_PAIR), null, 0, 0xE0E0E0, 0xFFFFFF);

		drawRow(guiGraphics, 13, viewportTop, viewportBottom, x, "Room Corner A", null, 0, 0xE0E0E0, 0xFFFFFF);
		boolean hasRoom = ClientSpawnerConfigState.hasRoom();
		String roomText;
		if (hasRoom) {
			BlockPos min = ClientSpawnerConfigState.getRoomMin();
			BlockPos max = ClientSpawnerConfigState.getRoomMax();
			roomText = "Room: " + min.m_123341_() + "," + min.m_123342_() + "," + min.m_123343_() + " ~ " + max.m_123341_() + "," + max.m_123342_() + "," + max.m_123343_();
		} else {
			roomText = "Room: (not set)";
		}
		drawRow(guiGraphics, 14, viewportTop, viewportBottom, x, fitText(roomText, LABEL_MAX_WIDTH_PAIR), null, 0, 0xE0E0E0, 0xFFFFFF);

		boolean hasGate = ClientSpawnerConfigState.hasGate();
		BlockPos gatePos = ClientSpawnerConfigState.getGatePos();
		String gateText = hasGate ? "Gate: " + gatePos.m_123341_() + "," + gatePos.m_123342_() + "," + gatePos.m_123343_() : "Gate: (none)";
		drawRow(guiGraphics, 15, viewportTop, viewportBottom, x, fitText(gateText, LABEL_MAX_WIDTH_PAIR), null, 0, 0xE0E0E0, 0xFFFFFF);

		drawRow(guiGraphics, 16, viewportTop, viewportBottom, x, "Funnel Points: " + this.f_97732_.getFunnelPointCount(), null, 0, 0xE0E0E0, 0xFFFFFF);

		int mobsThisWave = this.f_97732_.getMobsSpawnedThisWave();
		// A negative count from the menu is treated as no wave in progress.
		String queueText = mobsThisWave < 0
			? "Queue: idle, next wave in " + this.f_97732_.getTicksUntilNextWave() / 20 + "s"
			: "Queue: " + mobsThisWave + "/" + this.f_97732_.getSpawnCount() + " released, next in " + String.format("%.1fs", this.f_97732_.getTicksUntilNextPulse() / 20.0);
		drawRow(guiGraphics, 17, viewportTop, viewportBottom, x, fitText(queueText, LABEL_MAX_WIDTH_FULL), null, 0, 0xA0A0A0, 0xFFFFFF);
		drawRow(guiGraphics, 18, viewportTop, viewportBottom, x, "Tracked mobs: " + this.f_97732_.getTrackedMobCount() + "/" + this.f_97732_.getMaxNearby(), null, 0, 0xA0A0A0, 0xFFFFFF);

		int pathLength = this.f_97732_.getPathLength();
		drawRow(guiGraphics, 19, viewportTop, viewportBottom, x, "Patrol waypoints: " + pathLength, null, 0, 0xA0A0A0, 0xFFFFFF);

		boolean hasLootTable = this.f_97732_.hasLootTableOverride();
		drawRow(guiGraphics, 20, viewportTop, viewportBottom, x, fitText("Drops: " + (hasLootTable ? "custom loot table" : "default (vanilla)"), LABEL_MAX_WIDTH_SOLO), null, 0, hasLootTable ? 0x55FF55 : 0xA0A0A0, 0xFFFFFF);

		boolean boundToViewer = ClientSpawnerConfigState.isBoundToViewer();
		drawRow(guiGraphics, 22, viewportTop, viewportBottom, x, "Wand: " + (boundToViewer ? "bound to this spawner" : "not bound"), null, 0, boundToViewer ? 0x55FF55 : 0xA0A0A0, 0xFFFFFF);
		drawRow(guiGraphics, 23, viewportTop, viewportBottom, x, fitText("Multi-mob list, order, weights, timers", LABEL_MAX_WIDTH_SOLO), null, 0, 0xA0A0A0, 0xFFFFFF);

		boolean hasRangedHotbar = this.f_97732_.hasRangedHotbar();
		drawRow(guiGraphics, 24, viewportTop, viewportBottom, x, fitText(hasRangedHotbar ? "Configured - spawned mobs auto-aggro + attack" : "Empty - spawned mobs unaffected", LABEL_MAX_WIDTH_SOLO), null, 0, hasRangedHotbar ? 0x55FF55 : 0xA0A0A0, 0xFFFFFF);

		renderScrollbar(guiGraphics, viewportTop, viewportBottom);
	}

	/**
	 * Draws one row's label (and optional centered value) at its scrolled y. Rows not fully
	 * inside the viewport are skipped; label and value coordinates use the same row table as
	 * {@link #m_7856_} so info rows and buttons stay aligned.
	 */
	private void drawRow(GuiGraphics guiGraphics, int row, int viewportTop, int viewportBottom, int x, String left, @Nullable String value, int valueCenterX, int leftColor, int valueColor) {
		int screenY = viewportTop + row * ROW_HEIGHT - scrollOffset;
		// A row that is even partly outside the viewport is skipped whole rather than clipped.
		if (screenY < viewportTop || screenY + ROW_HEIGHT > viewportBottom) {
			return;
		}
		GuiText.drawString(guiGraphics, this.f_96547_, left, x + TEXT_X, screenY + 4, leftColor, false);
		if (value != null) {
			GuiText.drawCenteredString(guiGraphics, this.f_96547_, value, valueCenterX, screenY + 4, valueColor);
		}
	}

	private void renderScrollbar(GuiGraphics guiGraphics, int viewportTop, int viewportBottom) {
		if (maxScroll <= 0) {
			return;
		}
		// The 3 px track sits inside the 8 px right margin, just right of the buttons, which end
		// at 232.
		int trackX = guiLeft() + this.f_97726_ - 6;
		guiGraphics.m_280509_(trackX, viewportTop, trackX + 3, viewportBottom, 0xFF15171A);

		int contentHeight = ROW_COUNT * ROW_HEIGHT;
		// Thumb height is proportional to viewport/content: 200 × 200 / 520 = 76 px, but never
		// below 10. That leaves 124 px of travel over the 320 px scroll range.
		int thumbHeight = Math.max(10, VIEWPORT_HEIGHT * VIEWPORT_HEIGHT / contentHeight);
		int thumbTravel = VIEWPORT_HEIGHT - thumbHeight;
		int thumbY = viewportTop + (maxScroll == 0 ? 0 : thumbTravel * scrollOffset / maxScroll);
		guiGraphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFDCAA1E);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode != GLFW.GLFW_KEY_ESCAPE && this.nameBox != null
			&& (this.nameBox.m_7933_(keyCode, scanCode, modifiers) || this.nameBox.m_94204_())) {
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
