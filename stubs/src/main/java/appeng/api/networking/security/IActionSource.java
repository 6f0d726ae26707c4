// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.networking.security;

import java.util.Optional;
import net.minecraft.world.entity.player.Player;

/** Who or what performs a storage action. */
public interface IActionSource {
    Optional<Player> player();

    static IActionSource ofPlayer(Player player) { return () -> Optional.of(player); }
}
