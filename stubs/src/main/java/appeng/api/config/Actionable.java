// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.config;

/** Whether a storage action is carried out; the mod only carries them out. */
public enum Actionable {
    MODULATE
}
