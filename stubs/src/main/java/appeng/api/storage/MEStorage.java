// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

/** Storage of keyed amounts. */
public interface MEStorage {
    /** Stores up to amount of what; returns how much was stored. */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Takes up to amount of what out; returns how much was taken. */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    /** What is stored, with its amounts. */
    KeyCounter getAvailableStacks();
}
