/*
 * Store provider that runs its lookups on UiUtils.executor and reports each result on the UI
 * thread. The latest version is scraped with Jsoup from the app's store page, and the installed
 * version comes from PackageManager. Failures never reach the caller as exceptions: the latest
 * version becomes an empty string and the installed version null. The single instance holds the
 * application context, which is why openStorePage adds FLAG_ACTIVITY_NEW_TASK.
 */
package stark.vpn.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import stark.vpn.AppLinks;
import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.utilities.UiUtils;

/**
 * <code>PlayStoreProvider</code> is a {@link StoreInfoProvider} backed by the Google Play Store:
 *  - reads the latest version from the application's store page.
 *  - reads the installed version name.
 *  - opens the store page.
 */
public class PlayStoreProvider implements StoreInfoProvider {
    private final Context context;
    private static PlayStoreProvider instance;

    private PlayStoreProvider(Context context) {
        this.context = context;
    }

    /**
     * Created on first call with the application context.
     */
    public static PlayStoreProvider getInstance() {
        if (instance == null) {
            instance = new PlayStoreProvider(PSApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void fetchLatestVersion(final StoreResultCallback callback) {
        UiUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                String value = "";

                try {
                    // The base address can be overridden through the stark.vpn.store system
                    // property; the package name comes from a string resource, and hl=en asks for
                    // the English page that the selector expects.
                    String path = System.getProperty("stark.vpn.store", "https://play.google.com/store/apps/details") + "?id=" + context.getString(R.string.package_name) + "&hl=en";

                    // A blocking request with a 30-second timeout, run on the executor thread.
                    Document doc = Jsoup.connect(path)
                            .timeout(30 * 1000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();

                    // Tied to the page's current markup. When it stops matching, the exception is
                    // caught and the version stays "".
                    Elements elements = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                    // When nothing matches, first() returns null and the resulting exception is
                    // caught like any network error.
                    value = elements.first().text();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The final copy lets the UI-thread runnable read the result.
                final String result = value;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void fetchInstalledVersion(final StoreResultCallback callback) {

        UiUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when the package lookup fails, unlike the empty string from
                // fetchLatestVersion, so callers must handle both.
                String value = null;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    value = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final String result = value;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.playStoreUrl));
        // Needed because the context is the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
