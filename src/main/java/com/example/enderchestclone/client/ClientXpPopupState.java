/*
 * Queues short-lived popup messages. push adds an XP line, plus a level-up line when a level was
 * gained, and trims the queue to the newest four. getActive drops expired entries and returns a
 * copy for the overlay to draw.
 */
package com.example.enderchestclone.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Floating +XP / Level Up text shown briefly on screen.
 */
public final class ClientXpPopupState {
    private ClientXpPopupState() {
    }

    public static final class Entry {
        public final String text;
        public final int color;
        public final long expiresAtMillis;

        /**
         * Expiry is fixed at construction from the wall clock. For example, an entry made at time
         * T with 2000 ms expires at T+2000.
         */
        Entry(String text, int color, long durationMillis) {
            this.text = text;
            this.color = color;
            this.expiresAtMillis = System.currentTimeMillis() + durationMillis;
        }
    }

    private static final Deque<Entry> ENTRIES = new ArrayDeque<>();
    private static final int MAX_VISIBLE = 4;

    public static void push(int xpGained, boolean headshot, boolean leveledUp, int newLevel) {
        String xpText = "+" + xpGained + " XP" + (headshot ? " (Headshot!)" : "");
        ENTRIES.addLast(new Entry(xpText, headshot ? 0xFFAA00 : 0xFFFF55, 2000L));
        if (leveledUp) {
            ENTRIES.addLast(new Entry("Level Up! Lv. " + newLevel, 0x55FFFF, 3000L));
        }
        // Removes the oldest entries first. With three queued, a level-up push adds two, giving
        // five, so one is dropped to get back to four.
        while (ENTRIES.size() > MAX_VISIBLE) {
            ENTRIES.removeFirst();
        }
    }

    public static List<Entry> getActive() {
        long now = System.currentTimeMillis();
        // Expired entries are pruned only here, when read. An entry whose expiry equals now counts
        // as expired.
        ENTRIES.removeIf(e -> e.expiresAtMillis <= now);
        // Returns a copy, so a caller can iterate it while later pushes change the deque.
        return new ArrayList<>(ENTRIES);
    }
}
