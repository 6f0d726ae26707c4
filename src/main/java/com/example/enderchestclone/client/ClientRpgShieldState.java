/*
 * Holds the latest ward, energy shield, shield and evasion values for the local player in static
 * fields. update replaces all of them at once, and the rpg_shield_bars layer in ModHudOverlay
 * reads them each frame.
 */
package com.example.enderchestclone.client;

/** Shield state for the local client. */
public final class ClientRpgShieldState {
    private ClientRpgShieldState() {}

    /**
     * Current values are floats and maxima are ints. The overlay rounds each current value for
     * display and skips a line whenever its maximum is zero or below.
     */
    private static float wardCurrent = 0f;
    private static int wardMax = 0;
    private static float energyShieldCurrent = 0f;
    private static int energyShieldMax = 0;
    private static float shieldCurrent = 0f;
    private static int shieldMax = 0;
    private static int evasionPercent = 0;

    public static void update(float wardCur, int wMax, float esCur, int esMax, float shieldCur, int sMax, int evasion) {
        wardCurrent = wardCur;
        wardMax = wMax;
        energyShieldCurrent = esCur;
        energyShieldMax = esMax;
        shieldCurrent = shieldCur;
        shieldMax = sMax;
        evasionPercent = evasion;
    }

    public static float getWardCurrent() { return wardCurrent; }
    public static int getWardMax() { return wardMax; }
    public static float getEnergyShieldCurrent() { return energyShieldCurrent; }
    public static int getEnergyShieldMax() { return energyShieldMax; }
    public static float getShieldCurrent() { return shieldCurrent; }
    public static int getShieldMax() { return shieldMax; }
    public static int getEvasionPercent() { return evasionPercent; }
}
