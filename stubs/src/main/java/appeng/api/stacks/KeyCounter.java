// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Amounts by key. */
public final class KeyCounter {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) { amounts.merge(key, amount, Long::sum); }

    /** The amount of key; 0 when absent. */
    public long get(AEKey key) { return amounts.getOrDefault(key, 0L); }

    public Set<AEKey> keySet() { return new LinkedHashSet<>(amounts.keySet()); }
}
