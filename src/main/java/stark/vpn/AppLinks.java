/*
 * Builds the app's store listing link from the running package name when the interface is first
 * used.
 */
package stark.vpn;

public interface AppLinks {
  String playStoreUrl = "https://play.google.com/store/apps/details?id=" +
          PSApplication.getAppContext().getPackageName() + "&hl=en";
}
