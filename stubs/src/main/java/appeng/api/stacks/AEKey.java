// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.stacks;

/** Something a storage holds an amount of: an item with its tag in the stand-in. */
public abstract class AEKey {
}
