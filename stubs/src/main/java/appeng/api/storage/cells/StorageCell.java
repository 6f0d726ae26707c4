// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

/** The inventory of a storage cell item. */
public interface StorageCell extends MEStorage {
}
