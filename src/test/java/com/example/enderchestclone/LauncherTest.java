/*
 * Drives the launcher through two runs on the same temporary world. The first run checks that a
 * core command is answered and written to the maps data file; the second checks that the map is
 * still known after a restart.
 */
package com.example.enderchestclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {
    @TempDir
    Path world;

    @Test
    void aCoreCommandRunsThroughBrigadierAndItsDataSurvivesARestart() throws Exception {
        String out = Play.play(world, "/core create dust2", "/core addteam dust2 red", "stop");
        assertEquals("Created map \"dust2\".\n", Play.after(out, "/core create dust2"));
        assertTrue(out.contains("World saved."), out);

        CompoundTag saved = NbtIo.readCompressed(Play.file(world, "data/enderchestclone_core_maps.dat"));
        assertTrue(saved.toString().contains("dust2") && saved.toString().contains("red"), saved.toString());

        // A second run on the same directory reloads the saved map, so creating dust2 again is
        // refused.
        String again = Play.play(world, "/core create dust2", "/core addteam dust2 red");
        assertTrue(Play.after(again, "/core create dust2").contains("A map named \"dust2\" already exists."), again);
    }
}
