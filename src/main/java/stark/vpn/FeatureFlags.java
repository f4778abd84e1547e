package stark.vpn;

/**
 * False while the About, buy or activation-code dialog is open; MainActivity reopens an open one
 * when it is created again.
 */
public class FeatureFlags {
    public static boolean aboutDialogClosed = true;
    public static boolean buyDialogClosed = true;
    public static boolean activationDialogClosed = true;
}
