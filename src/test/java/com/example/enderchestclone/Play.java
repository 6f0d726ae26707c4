package com.example.enderchestclone;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the mod the way a player does: starts the launcher on a world folder in its own JVM, feeds it
 * console lines and returns what it printed. Each call is one session, from start to "stop".
 */
public final class Play {
    private Play() {
    }

    public static String play(Path world, String... lines) {
        List<String> command = new ArrayList<>();
        command.add(ProcessHandle.current().info().command().orElse("java"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("standin.Game");
        command.add(world.toString());
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (var in = process.getOutputStream()) {
                in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            }
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) throw new IllegalStateException("The game did not stop:\n" + out);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines printed for one action: from its echo to the next action's echo, drawn text without where it was drawn. */
    public static String after(String out, String action) {
        int start = out.indexOf("> " + action + "\n");
        if (start < 0) throw new AssertionError("No action " + action + " in:\n" + out);
        start += action.length() + 3;
        int end = out.indexOf("\n> ", start - 1);
        return out.substring(start, end < 0 ? out.length() : end + 1).replaceAll("  @-?\\d+,-?\\d+\n", "\n");
    }

    public static File file(Path world, String name) {
        return world.resolve(name).toFile();
    }
}
