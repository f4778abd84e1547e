/*
 * Checks how the licence option stored in shared preferences governs the trial banner, the weekly
 * trial-expired alarm and the notification the alarm's receiver posts. Alarms are read through the
 * shadow AlarmManager and notifications through the shadow NotificationManager. Each test builds
 * its own AppHost and stops its backend afterwards.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stark.vpn.alarm.TrialExpiredAlarmReceiver;
import stark.vpn.dialog.BuyNowDialog;
import stark.vpn.model.ActivationState;

/** The stored licence state, the trial banner and the trial-expired reminder. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    private AlarmManager alarms() {
        return (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void withoutALicenceTheBannerSaysExpiredAndTheWeeklyReminderIsSet() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();

        assertEquals(View.VISIBLE, main.findViewById(R.id.trial_view).getVisibility());
        assertEquals("(" + main.getString(R.string.your_free_trial_has_expired) + ")",
                host.text(R.id.days_remaining_view));
        // With no licence the app schedules a repeating alarm whose interval is seven times
        // AlarmManager.INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, shadowOf(alarms()).peekNextScheduledAlarm().interval);

        // A second start keeps it set.
        host.controller.pause().stop().destroy();
        // The first activity is fully destroyed before relaunching; the alarm is still scheduled
        // and the preference flag records that it was set.
        host.launch();
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertTrue(host.prefs().getBoolean("trial_expired_alarm_set", false));
    }

    @Test
    public void aLicensedUserHasNoReminder() throws Exception {
        host = new AppHost();
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_SUBSCRIBED).commit();
        // The alarm is scheduled before launch, so its removal later is what the final wait
        // observes.
        PSApplication.setTrialExpiredAlarm(true);
        host.launch();
        // The inventory has no subscription, so the app stores none; a subscribed state set now
        // is what a later start of the main screen sees.
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED)
                .putBoolean("issued_warning", false).commit();
        // Going to Settings and back Home shows the main screen again, which reads the
        // code-activated option; the test expects that to cancel the alarm.
        host.chooseDrawerEntry(host.app.getString(R.string.settings));
        host.chooseDrawerEntry(host.app.getString(R.string.home));
        AppHost.idleUntil(() -> shadowOf(alarms()).peekNextScheduledAlarm() == null);
    }

    @Test
    public void theReminderIsPostedOnlyWithoutALicence() throws Exception {
        host = new AppHost();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED).commit();
        // The receiver is called directly with an empty intent; with a code-activated licence it
        // posts nothing.
        new TrialExpiredAlarmReceiver().onReceive(host.app, new Intent());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_NONE).commit();
        new TrialExpiredAlarmReceiver().onReceive(host.app, new Intent());
        // With STATE_NONE it posts the trial-expired text, and the notification's content intent
        // targets MainActivity.
        assertEquals(host.app.getString(R.string.your_free_trial_has_expired),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0)
                .contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theTrialBannerShowsDaysLeftAndItsButtonsAndASwipeUpCloseIt() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        // Five days left renders as "(5", then the days-remaining string, then ")", with no space
        // added between the number and the string.
        main.showTrialBanner(5);
        assertEquals("(5" + main.getString(R.string.days_of_trial_remaining) + ")",
                host.text(R.id.days_remaining_view));

        // Closing the banner hides it and sets issued_warning, so the flag is cleared again before
        // the banner is shown once more.
        AppHost.click(main.findViewById(R.id.close_trial_dialog));
        assertEquals(View.GONE, main.findViewById(R.id.trial_view).getVisibility());
        assertTrue(host.prefs().getBoolean("issued_warning", false));

        host.prefs().edit().putBoolean("issued_warning", false).commit();
        main.showTrialBanner(5);
        View banner = main.findViewById(R.id.trial_view);
        // A swipe at x 100 from y 200 up to y 0 over 20 ms of event time; the up event ends the
        // gesture and the banner closes and sets the flag just as the close button does.
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 0, 0));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(host.prefs().getBoolean("issued_warning", false));

        main.showTrialBanner(5);
        // The upgrade button opens the buy dialog and hides the banner at the same time.
        AppHost.click(main.findViewById(R.id.upgrade_button));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyNowDialog);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
