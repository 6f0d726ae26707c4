/*
 * Presents CoreGuideData.CATEGORIES as a three-level browser: a list of categories, the commands
 * of the chosen category, and a detail page with one command's usage and description word-wrapped.
 * The view field with selectedCategory and selectedCommand is the navigation state; goTo changes
 * view, resets both scroll offsets and calls rebuild, which recreates the buttons for the current
 * view. Lists scroll by listScroll one row at a time, the detail page by detailScroll over the
 * lines buildDetail stores in detailLines. Buttons come from rebuild, while the title and detail
 * text are drawn on each m_88315_ call from that stored state.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.CoreGuideData;
import com.example.enderchestclone.menu.CoreGuideMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/** In-game guide terminal: browse categories -> commands -> full detail. */
public class CoreGuideScreen extends AbstractContainerScreen<CoreGuideMenu> {
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 220;

    /**
     * Lists show 8 rows 18 px apart, so a list spans 144 px below LIST_TOP_OFFSET.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int VISIBLE_ROWS = 8;
    private static final int LIST_TOP_OFFSET = 20;

    private static final int DETAIL_LINE_HEIGHT = 11;
    private static final int DETAIL_TOP_OFFSET = 20;
    /**
     * detailVisibleLines gives (220 - 20 - 26) / 11 = 15 lines; integer division drops the
     * leftover 9 px.
     */
    private static final int DETAIL_BOTTOM_PADDING = 26;

    private enum View {CATEGORIES, COMMANDS, DETAIL}

    /**
     * One wrapped line of detail text paired with the colour it is drawn in.
     */
    private record DetailLine(FormattedCharSequence text, int color) {}

    private View view = View.CATEGORIES;
    /**
     * Index into CATEGORIES, -1 when none; buildCommands and computeDetailLines check its range
     * before use.
     */
    private int selectedCategory = -1;
    /**
     * Index into the selected category's commands; it has meaning only while selectedCategory is
     * in range.
     */
    private int selectedCommand = -1;
    private int listScroll = 0;
    private int detailScroll = 0;
    /**
     * Filled only by buildDetail and read by renderDetail and the wheel handler, so it reflects
     * the last detail build.
     */
    private List<DetailLine> detailLines = List.of();
    private final List<Button> viewButtons = new ArrayList<>();

    public CoreGuideScreen(CoreGuideMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        rebuild();
    }

    private void rebuild() {
        this.m_169413_();
        viewButtons.clear();
        int x = guiLeft();
        int y = guiTop();
        switch (view) {
            case CATEGORIES -> buildCategories(x, y);
            case COMMANDS -> buildCommands(x, y);
            case DETAIL -> buildDetail(x, y);
        }
    }

    /**
     * Each view's buttons go through here so they are recorded in viewButtons as well as added to
     * the screen.
     */
    private Button addButton(Button button) {
        viewButtons.add(button);
        this.m_142416_(button);
        return button;
    }

    private void goTo(View newView) {
        this.view = newView;
        // Offsets are reset on every view change, so each list or page opens at its top.
        this.listScroll = 0;
        this.detailScroll = 0;
        rebuild();
    }

    private void buildCategories(int x, int y) {
        List<CoreGuideData.Category> categories = CoreGuideData.CATEGORIES;
        int maxScroll = Math.max(0, categories.size() - VISIBLE_ROWS);
        // Clamping keeps a stale offset valid if the list is shorter than when the offset was set.
        this.listScroll = Math.min(this.listScroll, maxScroll);

        int listTop = y + LIST_TOP_OFFSET;
        int rowsShown = Math.min(VISIBLE_ROWS, categories.size() - this.listScroll);
        for (int i = 0; i < rowsShown; i++) {
            // index is the absolute position in the list, so a click after scrolling selects the
            // right category.
            final int index = this.listScroll + i;
            CoreGuideData.Category category = categories.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            addButton(ThemedButton.themedBuilder(Component.m_237113_(category.name()), b -> {
                this.selectedCategory = index;
                this.goTo(View.COMMANDS);
            }).bounds(x + 4, rowY, PANEL_WIDTH - 24, 16).build());
        }

        addScrollButtons(x, listTop, maxScroll);

        // Centred: x + (280 - 60) / 2 = x + 110.
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Close"), b -> this.m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x + (PANEL_WIDTH - 60) / 2, y + PANEL_HEIGHT - 22, 60, 16)
                .build());
    }

    private void buildCommands(int x, int y) {
        addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> {
            // Clearing the category on the way back means the commands view can be reached again
            // only through a fresh pick.
            this.selectedCategory = -1;
            this.goTo(View.CATEGORIES);
        }).bounds(x, y - 2, 50, 14).build());

        // An out-of-range category sends the user back to the category list; goTo rebuilds that
        // view before this method returns.
        if (this.selectedCategory < 0 || this.selectedCategory >= CoreGuideData.CATEGORIES.size()) {
            this.goTo(View.CATEGORIES);
            return;
        }

        List<CoreGuideData.CommandEntry> commands = CoreGuideData.CATEGORIES.get(this.selectedCategory).commands();
        int maxScroll = Math.max(0, commands.size() - VISIBLE_ROWS);
        this.listScroll = Math.min(this.listScroll, maxScroll);

        int listTop = y + LIST_TOP_OFFSET;
        int rowsShown = Math.min(VISIBLE_ROWS, commands.size() - this.listScroll);
        for (int i = 0; i < rowsShown; i++) {
            final int index = this.listScroll + i;
            CoreGuideData.CommandEntry command = commands.get(index);
            int rowY = listTop + i * ROW_HEIGHT;
            // Usage text is cut to 248 px by fitText, 8 px narrower than the 256 px row.
            addButton(ThemedButton.themedBuilder(Component.m_237113_(fitText(command.usage(), PANEL_WIDTH - 32)), b -> {
                this.selectedCommand = index;
                this.goTo(View.DETAIL);
            }).bounds(x + 4, rowY, PANEL_WIDTH - 24, 16).build());
        }

        addScrollButtons(x, listTop, maxScroll);
    }

    private void buildDetail(int x, int y) {
        // Back keeps selectedCategory, so the same command list reappears, scrolled to its top.
        addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> this.goTo(View.COMMANDS))
                .bounds(x, y - 2, 50, 14).build());

        // Lines are computed here rather than per frame, so wrapping runs only when the view is
        // rebuilt.
        this.detailLines = computeDetailLines();
        int visibleLines = detailVisibleLines();
        int maxScroll = Math.max(0, this.detailLines.size() - visibleLines);
        this.detailScroll = Math.min(this.detailScroll, maxScroll);
        // The down arrow's top sits 20 + 15 * 11 - 12 = 173 px below the panel top, so its bottom
        // meets the last visible line.
        if (maxScroll > 0) {
            int top = y + DETAIL_TOP_OFFSET;
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> {
                this.detailScroll = Math.max(0, this.detailScroll - 1);
                this.rebuild();
            }).bounds(x + PANEL_WIDTH - 16, top, 12, 12).build();
            up.f_93623_ = this.detailScroll > 0;
            addButton(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> {
                // Each press rebuilds the whole view, recomputing detailLines and clamping the
                // offset again.
                this.detailScroll = Math.min(maxScroll, this.detailScroll + 1);
                this.rebuild();
            }).bounds(x + PANEL_WIDTH - 16, top + visibleLines * DETAIL_LINE_HEIGHT - 12, 12, 12).build();
            down.f_93623_ = this.detailScroll < maxScroll;
            addButton(down);
        }
    }

    private int detailVisibleLines() {
        return (PANEL_HEIGHT - DETAIL_TOP_OFFSET - DETAIL_BOTTOM_PADDING) / DETAIL_LINE_HEIGHT;
    }

    private List<DetailLine> computeDetailLines() {
        // An invalid category or command yields an empty list, which renderDetail treats as
        // nothing to draw.
        if (this.selectedCategory < 0 || this.selectedCategory >= CoreGuideData.CATEGORIES.size()) return List.of();
        List<CoreGuideData.CommandEntry> commands = CoreGuideData.CATEGORIES.get(this.selectedCategory).commands();
        if (this.selectedCommand < 0 || this.selectedCommand >= commands.size()) return List.of();
        CoreGuideData.CommandEntry command = commands.get(this.selectedCommand);

        // Wraps at f_97726_ - 24 = 256 px, leaving room for the 8 px indent used when drawing.
        int maxWidth = this.f_97726_ - 24;
        List<DetailLine> lines = new ArrayList<>();
        lines.add(new DetailLine(FormattedCharSequence.m_13714_("Usage:", Style.f_131099_), 0xA0A0A0));
        for (FormattedCharSequence wrapped : this.f_96547_.m_92923_(FormattedText.m_130775_(command.usage()), maxWidth)) {
            lines.add(new DetailLine(wrapped, 0xFFDCAA1E));
        }
        // An empty line with colour 0 spaces the usage and description sections apart.
        lines.add(new DetailLine(FormattedCharSequence.m_13714_("", Style.f_131099_), 0));
        lines.add(new DetailLine(FormattedCharSequence.m_13714_("Description:", Style.f_131099_), 0xA0A0A0));
        for (FormattedCharSequence wrapped : this.f_96547_.m_92923_(FormattedText.m_130775_(command.description()), maxWidth)) {
            lines.add(new DetailLine(wrapped, 0xE0E0E0));
        }
        return lines;
    }

    private void addScrollButtons(int x, int listTop, int maxScroll) {
        // Nothing is added when every row fits.
        if (maxScroll <= 0) return;
        Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b -> {
            this.listScroll = Math.max(0, this.listScroll - 1);
            this.rebuild();
        }).bounds(x + PANEL_WIDTH - 16, listTop, 12, 12).build();
        up.f_93623_ = this.listScroll > 0;
        addButton(up);
        Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b -> {
            this.listScroll = Math.min(maxScroll, this.listScroll + 1);
            this.rebuild();
        }).bounds(x + PANEL_WIDTH - 16, listTop + VISIBLE_ROWS * ROW_HEIGHT - 12, 12, 12).build();
        down.f_93623_ = this.listScroll < maxScroll;
        addButton(down);
    }

    private String fitText(String text, int maxWidthPx) {
        // Text that fits is returned unchanged, with no ellipsis.
        if (this.f_96547_.m_92895_(text) <= maxWidthPx) return text;
        String ellipsis = "...";
        int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Characters are kept while the prefix plus the ellipsis still fits; if even the first
            // character does not fit, the result is just the ellipsis.
            if (this.f_96547_.m_92895_(sb.toString() + text.charAt(i)) + ellipsisWidth > maxWidthPx) break;
            sb.append(text.charAt(i));
        }
        return sb + ellipsis;
    }

    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();

        String title = switch (this.view) {
            case CATEGORIES -> "Core Guide";
            // The category name is used only when the index is in range; otherwise the general
            // title is shown.
            case COMMANDS -> this.selectedCategory >= 0 && this.selectedCategory < CoreGuideData.CATEGORIES.size()
                    ? CoreGuideData.CATEGORIES.get(this.selectedCategory).name() : "Core Guide";
            case DETAIL -> "Command Detail";
        };
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, title, x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        if (this.view == View.DETAIL) {
            // Detail text is drawn after the superclass call, so it lands on top of whatever that
            // call drew.
            renderDetail(guiGraphics, x, y);
        }
    }

    private void renderDetail(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y) {
        if (this.detailLines.isEmpty()) return;
        int top = y + DETAIL_TOP_OFFSET;
        int bottom = y + PANEL_HEIGHT - DETAIL_BOTTOM_PADDING;
        int visibleLines = detailVisibleLines();

        // The drawing is bracketed by m_280588_ with the text area's corners and m_280618_
        // afterwards, the same area detailVisibleLines sizes.
        guiGraphics.m_280588_(x, top, x + PANEL_WIDTH, bottom);
        int lineY = top;
        int end = Math.min(this.detailLines.size(), this.detailScroll + visibleLines);
        for (int i = this.detailScroll; i < end; i++) {
            DetailLine line = this.detailLines.get(i);
            guiGraphics.m_280649_(this.f_96547_, line.text(), x + 8, lineY, line.color(), false);
            lineY += DETAIL_LINE_HEIGHT;
        }
        guiGraphics.m_280618_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.view == View.DETAIL) {
            // Derived from detailLines the same way as in buildDetail, so both agree on the limit.
            int maxScroll = Math.max(0, this.detailLines.size() - detailVisibleLines());
            int newScroll = Math.max(0, Math.min(maxScroll, this.detailScroll - (int) Math.signum(delta)));
            // rebuild runs only when the offset changes, so wheel turns past either end do no
            // work.
            if (newScroll != this.detailScroll) {
                this.detailScroll = newScroll;
                this.rebuild();
            }
            // Returns true even when the offset did not move, so the event counts as handled.
            return true;
        }
        if (this.view == View.CATEGORIES || this.view == View.COMMANDS) {
            // In COMMANDS view selectedCategory is in range, because buildCommands switches back
            // to CATEGORIES when it is not.
            int size = this.view == View.CATEGORIES ? CoreGuideData.CATEGORIES.size()
                    : CoreGuideData.CATEGORIES.get(this.selectedCategory).commands().size();
            int maxScroll = Math.max(0, size - VISIBLE_ROWS);
            int newScroll = Math.max(0, Math.min(maxScroll, this.listScroll - (int) Math.signum(delta)));
            if (newScroll != this.listScroll) {
                this.listScroll = newScroll;
                this.rebuild();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
