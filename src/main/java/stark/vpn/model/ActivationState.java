/*
 * Holds the app's activation status: shared integer codes for each state, plus a mutable record of
 * the code, duration in days, license count and current option.
 */
package stark.vpn.model;

public class ActivationState {

    /**
     * The menu actions compare the value stored under current_active_option against these codes,
     * and STATE_NONE (-1) is the default they use when nothing is stored.
     */
    public static int STATE_TRIAL           = 1;
    public static int STATE_CODE_ACTIVATED  = 2;
    public static int STATE_SUBSCRIBED      = 3;
    public static int STATE_NONE            = -1;
    public static int STATE_LOCKED          = 0;

    private String activationCode = "";
    private int durationDays      = 0;
    /**
     * Without an initializer a new instance reports option 0, which equals STATE_LOCKED.
     */
    private int option;

    private int licenseCount = 0;

    public String getActivationCode() {
        return activationCode;
    }

    public int getDurationDays() {
        return durationDays;
    }

    public int getLicenseCount() {
        return licenseCount;
    }

    public int getOption() {
        return option;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setDurationDays(int durationDays) {
        this.durationDays = durationDays;
    }

    public void setLicenseCount(int licenseCount) {
        this.licenseCount = licenseCount;
    }

    public void setOption(int option) {
        this.option = option;
    }
}
