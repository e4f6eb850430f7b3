// Stand-in for the lollipin library (not served): the lock settings object LockManager hands out,
// with the lock type constants and the two flags the app sets.
package com.github.omadahealth.lollipin.lib.managers;

public class AppLock {

    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int CHANGE_PIN = 2;
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;

    private boolean fingerprintAuthEnabled;
    private boolean pinChallengeCancelled;

    public void setFingerprintAuthEnabled(boolean enabled) {
        fingerprintAuthEnabled = enabled;
    }

    public void setPinChallengeCancelled(boolean cancelled) {
        pinChallengeCancelled = cancelled;
    }
}
