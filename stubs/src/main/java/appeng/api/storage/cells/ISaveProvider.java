// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.storage.cells;

/** A host that persists a cell's changes; the mod passes none. */
public interface ISaveProvider {
}
