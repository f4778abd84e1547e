package stark.vpn;

public class FeatureFlags {
    public static boolean adsEnabled = true;
    public static boolean analyticsEnabled = true;
    public static boolean crashReportingEnabled = true;
}
