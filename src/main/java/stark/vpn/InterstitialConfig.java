/*
 * Global interstitial-ad switch read by NavigationManager; its static initializer leaves it false.
 */
package stark.vpn;

public class InterstitialConfig {
    public static boolean showInterstitials;

    static {
        PSApplication.hasActiveLicense();
        showInterstitials = false;
    }
}
