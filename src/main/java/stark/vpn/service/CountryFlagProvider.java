/*
 * Single instance, created on first use, that maps English country names to ISO codes and loads
 * flag images from the assets' flags folder by lower-case code. When an asset can't be opened, a
 * bundled unknown-flag drawable is returned instead. A lookup by name goes through normalisation,
 * then the code map, then the asset.
 */
package stark.vpn.service;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.utilities.UiUtils;

/**
 * <code>CountryFlagProvider</code> is a 'singleton' class that is used to obtain Flags from
 * the application's assets.
 */
public class CountryFlagProvider implements FlagProvider {
    private static FlagProvider instance;
    private Map<String, String> countryCodes;

    private CountryFlagProvider() {
        countryCodes = new HashMap<>();
        // Each ISO code is keyed by its English display name, for example "Germany" maps to "DE";
        // names that repeat keep the last code.
        for (String iso : Locale.getISOCountries()) {
            Locale locale = new Locale("", iso);
            countryCodes.put(locale.getDisplayCountry(new Locale("en")), iso);
        }
    }

    private Drawable loadFlagFromAssets(String path) {
        Drawable drawable = null;
        try {
            AssetManager manager = PSApplication.getAppContext().getAssets();
            InputStream resource = manager.open(path);
            // Any failure, including a missing asset, is caught and leaves drawable null, which
            // triggers the fallback in getFlagByCode.
            drawable = Drawable.createFromStream(resource, null);
            resource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public static FlagProvider getInstance() {
        if (instance == null) {
            instance = new CountryFlagProvider();
        }

        return instance;
    }

    @Override
    public Drawable getFlagByCountryName(String countryName) {
        return getFlagByCode(getCountryCode(countryName));
    }

    @Override
    public Drawable getFlagByCode(String countryCode) {
        // Code "DE" gives the path flags/de.png; the empty code returned for an unknown name gives
        // flags/.png, and when that can't be opened the unknown flag is used.
        Drawable flag = loadFlagFromAssets("flags/" + countryCode.toLowerCase() + ".png");
        if (flag == null) {
            flag = ContextCompat.getDrawable(PSApplication.getAppContext(), R.drawable.ic_flag_unknown);
        }

        return flag;
    }

    public String getCountryCode(String countryName) {
        // The name is normalised before the lookup; empty or unknown names give "", and found
        // codes are returned in lower case.
        countryName = UiUtils.normalizeCountry(countryName);
        String code = countryCodes == null || countryName.isEmpty()
                ? ""
                : countryCodes.get(countryName);
        return code == null ? "" : code.toLowerCase();
    }
}
