/*
 * Three Robolectric tests, none depending on another. The first writes the device id and the
 * active code through PSApplication and reads them back. The second encrypts one text twice with
 * AesCrypto, then decrypts it and tampers with it. The third gives server names to UiUtils and
 * CountryFlagProvider.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stark.vpn.service.CountryFlagProvider;
import stark.vpn.utilities.AesCrypto;
import stark.vpn.utilities.UiUtils;

/** Device id and code on storage through AesCrypto, and the server-name rules of the main screen and the VPN. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void theDeviceIdAndTheActiveCodeReadBackFromStorageEncrypted() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The id read here, taken from the ANDROID_ID set above, is written to the id file, whose
        // raw bytes must then differ from the plain id.
        PSApplication.writeDeviceId(PSApplication.readDeviceId());
        String stored = new String(Files.readAllBytes(new File(PSApplication.getIdFilePath()).toPath()));
        assertNotEquals("0123456789abcdef", stored);
        // Changing ANDROID_ID after the write shows that readDeviceId now answers from the stored
        // file, not from the setting.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals("0123456789abcdef", PSApplication.readDeviceId());

        PSApplication.writeActiveCode("ABCDEFGHIJKLMNOPQRST");
        assertEquals("ABCDEFGHIJKLMNOPQRST", PSApplication.getActiveCode());
    }

    @Test
    public void aesCryptoUsesAFreshIvAndRefusesAlteredText() throws Exception {
        String first = AesCrypto.encrypt("device");
        // Two encryptions of the same text must differ; the test's name ties this to a fresh IV on
        // each call.
        assertNotEquals(first, AesCrypto.encrypt("device"));
        assertEquals("device", AesCrypto.decrypt(first));
        char[] altered = first.toCharArray();
        // The third character from the end becomes 'B' if it was 'A', else 'A', so the text always
        // changes.
        altered[altered.length - 3] = altered[altered.length - 3] == 'A' ? 'B' : 'A';
        // Either a decryption that throws or one that gives other text passes; only getting
        // "device" back fails.
        try {
            assertNotEquals("device", AesCrypto.decrypt(new String(altered)));
        } catch (Exception expected) {
            // a broken padding
        }
    }

    @Test
    public void serverNamesGiveTheirCountryFlagAndRegion() {
        assertEquals("United Arab Emirates", UiUtils.normalizeCountry("UAE - Dubai"));
        assertEquals("ae", ((CountryFlagProvider) CountryFlagProvider.getInstance()).getCountryCode("UAE - Dubai"));
        // A name with no known country gives an empty code, not null.
        assertEquals("", ((CountryFlagProvider) CountryFlagProvider.getInstance()).getCountryCode("None"));
        assertEquals(ServerRegion.MIDDLE_EAST, UiUtils.getRegion("UAE - Dubai"));
        assertEquals(ServerRegion.SOUTH_AMERICA, UiUtils.getRegion("Brazil - Sao Paulo"));
        // A name that matches no region, such as "Atlantis", falls back to EUROPE.
        assertEquals(ServerRegion.EUROPE, UiUtils.getRegion("Atlantis"));
    }
}
