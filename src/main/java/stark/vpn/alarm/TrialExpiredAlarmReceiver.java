/*
 * On each broadcast it checks the licence, makes sure the notification channel exists, and posts a
 * notification whose tap opens MainActivity.
 */
package stark.vpn.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import stark.vpn.MainActivity;
import stark.vpn.PSApplication;
import stark.vpn.R;

/**
 * The weekly alarm that PSApplication.setTrialExpiredAlarm sets: while the app still has no active
 * licence, it reminds the user that the free trial has expired.
 */
public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "trial_expired";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked when the alarm fires, so an alarm set before a purchase stays silent afterwards.
        if (PSApplication.hasActiveLicense()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on; creating one that already exists keeps it, so doing
        // this on every alarm does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is required for pending intents on newer Android versions;
        // FLAG_UPDATE_CURRENT refreshes an existing one with the same request code 0.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each reminder replace the previous one instead of stacking, and
        // auto-cancel removes it once tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.your_free_trial_has_expired))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
