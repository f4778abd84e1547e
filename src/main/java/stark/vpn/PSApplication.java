/*
 * Application entry point that stores the application context and a main-thread handler in static
 * fields, then sets up ads, fonts and the SDK at startup. Static helpers keep activation state in
 * the state_shared_preferences file, and keep an encrypted device id and activation code as files
 * in a hidden folder on external storage. All helpers rely on state set in onCreate, so none of
 * them is usable before it runs. saveActivationInfo and getActivationInfo share the same four
 * preference keys, hasActiveLicense reads one of them, and a stored flag guards a weekly alarm
 * aimed at TrialExpiredAlarmReceiver.
 */
package stark.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.privatewifi.pwfvpnsdk.app.Init;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import stark.vpn.alarm.TrialExpiredAlarmReceiver;
import stark.vpn.model.ActivationState;
import stark.vpn.utilities.AesCrypto;

public class PSApplication extends MultiDexApplication {


    private static final String TAG = PSApplication.class.getSimpleName();
    private static Context appContext;
    private static Handler mainHandler;

    /**
     * Rebuilds the state from the keys saveActivationInfo writes; with nothing stored, the option
     * is STATE_NONE, the counts are 0 and the code is empty. The keys are used as named: the
     * months-left key fills durationDays and the activation-date key fills activationCode.
     */
    public static ActivationState getActivationInfo() {
        ActivationState info = new ActivationState();
        SharedPreferences sharedPreferences = PSApplication.getAppContext().
                getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        info.setOption(sharedPreferences.getInt("current_active_option", ActivationState.STATE_NONE));
        info.setDurationDays(sharedPreferences.getInt("current_active_months_left", 0));
        info.setActivationCode(sharedPreferences.getString("current_active_activation_date", ""));
        info.setLicenseCount(sharedPreferences.getInt("current_active_max_devices", 0));
        return info;
    }


    /**
     * On API 26 and up with an id file present, returns the decrypted file contents, or null if
     * decryption throws. In every other case, including API 26 and up without the file, returns
     * the system ANDROID_ID.
     */
    public static String readDeviceId() {
        File file = new File(getIdFilePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && file.exists()) {
            String encoded = "";
            try {
                InputStream inputStream = new FileInputStream(PSApplication.getIdFilePath());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line breaks, so text split over several lines is joined into one
                // string before decryption.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                encoded  = stringBuilder.toString();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                return AesCrypto.decrypt(encoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return Settings.Secure.getString(PSApplication.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    public static String getIdFilePath() {
        return PSApplication.getStorageDirectory() +  "/id.txt";
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }



    public static Context getAppContext() {
        return PSApplication.appContext;
    }

    /**
     * The leading dot makes a hidden folder named after the package at the external storage root,
     * and id.txt and key.txt both live inside it. This reads appContext directly, so it throws
     * before onCreate.
     */
    public static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() +  "/."  + appContext.getPackageName();
    }

    /**
     * A non-empty preference value wins. Otherwise the code is read from key.txt and decrypted,
     * and null is returned if decryption throws; writeActiveCode stores only to that file, so this
     * fallback is how its value is read back.
     */
    public static String getActiveCode() {
        SharedPreferences prefs = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        String activeCode = prefs.getString("active_code", "");
        if (!activeCode.isEmpty()){
            return activeCode;
        }
        String decoded = "";
        try {
            InputStream inputStream = new FileInputStream(getKeyFilePath());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inputStream.close();
            decoded = stringBuilder.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            return AesCrypto.decrypt( decoded);
        } catch (Exception e)  {
            e.printStackTrace();
        }
        return null;
    }
    public static String getKeyFilePath() {
        return PSApplication.getStorageDirectory() + "/key.txt";
    }

    /**
     * Only a stored option other than STATE_NONE and STATE_TRIAL counts; a missing key defaults to
     * STATE_NONE and yields false.
     */
    public static boolean hasActiveLicense() {
        final SharedPreferences sharedPreferences = PSApplication.getAppContext().
                getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int option = sharedPreferences.getInt("current_active_option",
                ActivationState.STATE_NONE);
        if (option != ActivationState.STATE_NONE && option != ActivationState.STATE_TRIAL){
            return true;
        }
        return false;
    }
    /**
     * Once the stored option is STATE_SUBSCRIBED, later calls change nothing, whatever the new
     * state. Otherwise all four keys are overwritten together and committed synchronously.
     */
    public static void saveActivationInfo(ActivationState activationInfo){
        final SharedPreferences sharedPreferences = PSApplication.getAppContext().
                getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int option = sharedPreferences.getInt("current_active_option",
                ActivationState.STATE_NONE);
        if (option != ActivationState.STATE_SUBSCRIBED) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("current_active_option", activationInfo.getOption());
            editor.putInt("current_active_months_left", activationInfo.getDurationDays());
            editor.putString("current_active_activation_date", activationInfo.getActivationCode());
            editor.putInt("current_active_max_devices", activationInfo.getLicenseCount());
            editor.commit();
        }
    }
    /**
     * Creates the storage folder if needed, then overwrites id.txt with the encrypted id; failures
     * are printed and swallowed, so the caller gets no error.
     */
    public static void writeDeviceId(String deviceID) {
        File file = new File(PSApplication.getStorageDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        OutputStreamWriter outputStreamWriter;
        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(PSApplication.getIdFilePath())));
            try {
                outputStreamWriter.write(AesCrypto.encrypt(deviceID));
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same steps as writeDeviceId, but the code goes into key.txt.
     */
    public static void writeActiveCode(String code) {
        File file = new File(PSApplication.getStorageDirectory());
        if (!file.exists()) {
            file.mkdirs();
        }
        OutputStreamWriter outputStreamWriter;
        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(PSApplication.getKeyFilePath())));
            try {
                outputStreamWriter.write(AesCrypto.encrypt(code));
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The stored flag keeps repeated set calls from rescheduling. true with the flag clear
     * schedules a repeating alarm that fires first now and then every 7 days (INTERVAL_DAY * 7 =
     * 604,800,000 ms); true with the flag already set does nothing.
     */
    public static void setTrialExpiredAlarm(boolean set) {
        SharedPreferences pref = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean isExpiryAlarmSet = pref.getBoolean("trial_expired_alarm_set", false);
        AlarmManager alarmMgr = (AlarmManager) PSApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(PSApplication.getAppContext(), TrialExpiredAlarmReceiver.class);
        // Request code 0 and the same intent give the same PendingIntent on every call, which lets
        // the cancel below match the alarm that was scheduled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(PSApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (set && !isExpiryAlarmSet) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7, alarmIntent);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("trial_expired_alarm_set", true);
            editor.commit();
        } else if (!set) {
            // Asked to cancel: cancel the alarm. A set that is already set stays set.
            alarmMgr.cancel(alarmIntent);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("trial_expired_alarm_set", false);
            editor.commit();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because every static helper reads this context, and so do static initializers
        // such as AppLinks.playStoreUrl and InterstitialConfig.
        PSApplication.appContext = this.getApplicationContext();
        // A handler bound to the main looper, exposed through getMainHandler for posting work to
        // the UI thread.
        PSApplication.mainHandler = new Handler(PSApplication.appContext.getMainLooper());

        MobileAds.initialize(PSApplication.appContext, this.getString(R.string.admob_id));
        // A ViewPump interceptor gives inflated text views the default font from assets unless
        // their fontPath attribute names another.
        ViewPump.Builder calligraphyBuilder = ViewPump.builder();

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Swis.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        calligraphyBuilder.addInterceptor(new CalligraphyInterceptor(config));
        ViewPump.init(calligraphyBuilder.build());

        // A VM policy built with no detect calls enables no checks and replaces any earlier
        // policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Init.initSDK(this,"YOUR_SDK_APP_ID");
    }
}
