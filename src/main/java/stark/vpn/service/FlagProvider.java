package stark.vpn.service;

import android.graphics.drawable.Drawable;

/**
 * <code>FlagProvider</code> is an interface to obtain a flag {@link Drawable}
 * when given a country name or code.
 */

public interface FlagProvider {

    /**
     * CountryFlagProvider resolves a name to a code, then loads the flag for that code.
     */
    Drawable getFlagByCountryName(String countryName);
    Drawable getFlagByCode(String countryCode);
}
