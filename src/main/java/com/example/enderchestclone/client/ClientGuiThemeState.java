package com.example.enderchestclone.client;

/** The GUI theme the loadout screen and themed buttons draw with. */
public final class ClientGuiThemeState {

	public enum Theme { BORDERLANDS, DARK }

	/**
	 * Starts on BORDERLANDS and is held only in memory, so it resets on restart.
	 */
	private static Theme theme = Theme.BORDERLANDS;

	private ClientGuiThemeState() {
	}

	public static Theme get() {
		return theme;
	}

	/** Steps to the next theme, wrapping from the last back to the first. */
	public static void cycle() {
		Theme[] values = Theme.values();
		theme = values[(theme.ordinal() + 1) % values.length];
	}
}
