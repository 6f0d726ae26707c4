// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.storage;

import javax.annotation.Nullable;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import net.minecraft.world.item.ItemStack;

/** The storage cells the stand-in knows: its one cell item. */
public final class StorageCells {
    private StorageCells() {}

    /** The cell's inventory, or null when the stack is no cell. Without a host, changes are written to the stack at once. */
    @Nullable
    public static StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        return !is.m_41619_() && is.m_41720_() instanceof BasicStorageCell cell ? cell.standinInventory(is) : null;
    }
}
