// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A screen over a menu: draws its slots' items and sends slot clicks through the game mode. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176, f_97727_ = 166; // imageWidth, imageHeight
    protected final T f_97732_; // menu
    protected final Component f_169604_; // playerInventoryTitle
    protected int f_97728_ = 8, f_97729_ = 6, f_97730_ = 8, f_97731_; // titleLabelX/Y, inventoryLabelX/Y
    protected int f_97735_, f_97736_; // leftPos, topPos
    @Nullable protected Slot f_97734_; // hoveredSlot

    public T standinMenu() { return f_97732_; }
    public int standinLeft() { return f_97735_; }
    public int standinTop() { return f_97736_; }

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY); // renderBg

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            g.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            if (over(slot, mouseX, mouseY)) f_97734_ = slot;
        }
        m_280003_(g, mouseX, mouseY);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) g.m_280480_(carried, mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
        g.m_280168_().m_85849_();
    }

    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) { // renderLabels
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) { // renderTooltip: the hovered slot's item
        // Only the item's hover name is recorded here, where the real screen draws the item's full
        // tooltip lines.
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && !f_97734_.m_7993_().m_41619_())
            g.standinRecord(f_97734_.m_7993_().m_41786_().getString(), mouseX, mouseY);
    }

    private boolean over(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_ - slot.f_40220_, y = mouseY - f_97736_ - slot.f_40221_;
        return x >= -1 && x < 17 && y >= -1 && y < 17;
    }

    /**
     * containerTick runs on every tick here, without the real screen's check that the local player
     * is still alive, which closes the container when it is not.
     */
    @Override
    public final void m_86600_() { m_181908_(); } // tick

    protected void m_181908_() {} // containerTick

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Each slot click is a single pickup or, with shift held, a quick move; the real screen
        // also handles drag-spreading across slots, double-click collecting and number-key hotbar
        // swaps, none of which this stub models.
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_() && over(slot, mouseX, mouseY)) {
                m_6597_(slot, slot.f_40219_, button, m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                return true;
            }
        }
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_ || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        if (!outside || f_97732_.m_142621_().m_41619_()) return false;
        m_6597_(null, -999, button, ClickType.PICKUP); // drops the carried stack
        return true;
    }

    protected void m_6597_(@Nullable Slot slot, int slotId, int button, ClickType type) { // slotClicked
        if (slot != null) slotId = slot.f_40219_;
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { // onClose
        f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
