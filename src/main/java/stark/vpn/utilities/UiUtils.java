/*
 * Static helpers shared across the app: a background executor, posting to the main thread, text
 * and unit conversions, keyboard and network checks, and mapping a server name to a country and
 * then to a ServerRegion. normalizeCountry feeds getRegion, and both lookup tables are filled once
 * in the static block.
 */
package stark.vpn.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stark.vpn.PSApplication;
import stark.vpn.ServerRegion;

public class UiUtils {

    /**
     * Runs work off the main thread.
     */
    public static class BackgroundExecutor {
        /**
         * Two threads shared by every caller, so two tasks can run at the same time and a third
         * waits.
         */
        private final ScheduledExecutorService service = Executors.newScheduledThreadPool(2);

        public void execute(Runnable task) {
            service.execute(task);
        }

        public void executeDelayed(Runnable task, long millis) {
            service.schedule(task, millis, TimeUnit.MILLISECONDS);
        }
    }

    public static final BackgroundExecutor executor = new BackgroundExecutor();

    /**
     * Short server names that are not the English country name.
     */
    private static final Map<String, String> COUNTRY_ALIASES = new HashMap<>();
    private static final Map<String, ServerRegion> REGIONS = new HashMap<>();

    static {
        // Aliases are resolved before the region lookup, so an alias target missing from the
        // region lists falls back to Europe.
        COUNTRY_ALIASES.put("USA", "United States");
        COUNTRY_ALIASES.put("US", "United States");
        COUNTRY_ALIASES.put("UK", "United Kingdom");
        COUNTRY_ALIASES.put("UAE", "United Arab Emirates");

        region(ServerRegion.NORTH_AMERICA, "United States", "Canada", "Mexico");
        region(ServerRegion.SOUTH_AMERICA, "Brazil", "Argentina", "Chile", "Colombia", "Peru");
        region(ServerRegion.EUROPE, "United Kingdom", "Germany", "France", "Netherlands", "Spain", "Italy",
                "Sweden", "Switzerland", "Poland", "Ireland", "Norway", "Denmark", "Finland", "Austria",
                "Belgium", "Czechia", "Romania", "Ukraine", "Russia", "Portugal");
        region(ServerRegion.MIDDLE_EAST, "United Arab Emirates", "Israel", "Turkey", "Saudi Arabia", "Qatar");
        region(ServerRegion.AFRICA, "South Africa", "Egypt", "Nigeria", "Kenya", "Morocco");
        region(ServerRegion.SOUTH_ASIA, "India", "Pakistan", "Bangladesh", "Sri Lanka", "Singapore",
                "Malaysia", "Indonesia", "Thailand", "Vietnam", "Philippines");
        region(ServerRegion.EAST_ASIA, "Japan", "South Korea", "China", "Hong Kong", "Taiwan");
        region(ServerRegion.AUSTRALIA, "Australia", "New Zealand");
    }

    /**
     * A country listed under two regions keeps the one registered last.
     */
    private static void region(ServerRegion region, String... countries) {
        for (String country : countries) {
            REGIONS.put(country, region);
        }
    }

    public static void runOnUiThread(Runnable task) {
        // Posts even when already on the main thread, so the task always runs later, never inline.
        PSApplication.getMainHandler().post(task);
    }

    /**
     * Null stays null.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Locale.US keeps the upper-casing the same on devices with, for example, a Turkish
        // locale.
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }

    public static float dpToPx(float dp) {
        // System resources give the display density without needing a Context.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than shows, so an open keyboard is hidden; the view only supplies the
        // context.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean hasDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network means no connection.
        return network != null && network.isConnected();
    }

    /**
     * "Germany - Frankfurt" gives "Germany" and "UAE - Dubai" gives "United Arab Emirates".
     */
    public static String normalizeCountry(String serverName) {
        if (serverName == null) {
            return "";
        }
        // Takes the text before the first " - "; a name without the separator is used whole,
        // trimmed. "US" alone also gives "United States".
        String country = serverName.split(" - ")[0].trim();
        String alias = COUNTRY_ALIASES.get(country);
        return alias != null ? alias : country;
    }

    /**
     * A country missing from the table counts as Europe.
     */
    public static ServerRegion getRegion(String serverName) {
        // For example, "Japan - Tokyo" gives EAST_ASIA, while null reaches the fallback and gives
        // EUROPE.
        ServerRegion region = REGIONS.get(normalizeCountry(serverName));
        return region != null ? region : ServerRegion.EUROPE;
    }
}
