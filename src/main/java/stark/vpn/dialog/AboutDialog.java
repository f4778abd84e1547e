/*
 * Builds a title-less info dialog that is as wide as the display less a margin, then fills its
 * text views from several sources: the package version name, an activation option stored in shared
 * preferences, the activation state from PSApplication, the stored device id and the active code.
 * The constructor runs in a fixed order: it requests the window feature, sets the content view,
 * sizes the window, then fills the fields. The static FeatureFlags.aboutDialogClosed is cleared
 * when the dialog is built and set again when it is dismissed.
 */
package stark.vpn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stark.vpn.FeatureFlags;
import stark.vpn.MainActivity;
import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.model.ActivationState;

/**
 * Shows the app version with activation status, license validity, activation date, device id and
 * the active code.
 */
public class AboutDialog extends Dialog {

    private static final String TAG = AboutDialog.class.getSimpleName();

    /**
     * Used for resources, preferences and the package manager. configureWindow also casts it to
     * MainActivity, so it must be one.
     */
    private final Context context;

    public AboutDialog(Context context) {
        super(context);

        this.context = context;

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        configureWindow();

        // Looks views up in the layout set above, so it must run after setContentView.
        populateInfo();

        // This static flag is shared with other code and stays false from construction until
        // dismissal.
        FeatureFlags.aboutDialogClosed = false;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FeatureFlags.aboutDialogClosed = true;
            }
        });
    }

    private void populateInfo() {
        LinearLayout frame = findViewById(R.id.frame);

        ImageView closeButton = findViewById(R.id.close_button);

        TextView textViewVersion = findViewById(R.id.version);
        TextView textViewValidity = findViewById(R.id.license_validity);
        TextView textViewActivationDate = findViewById(R.id.activation_date);
        TextView textViewAndroidId = findViewById(R.id.android_id);
        TextView textViewLicenseKey = findViewById(R.id.license_number);
        TextView textViewRightsReserved = findViewById(R.id.rights_reserved);
        TextView textViewPrivacyPolicy = findViewById(R.id.privacy_policy);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Stays empty if the package lookup fails, so the version line then shows only the label
        // and the status.
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reads the stored option with STATE_NONE as the default, so a missing entry shows the
        // expired-trial status. A value matching none of the four checked states leaves the status
        // text empty.
        int mCurrentActiveOption = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getInt("current_active_option", ActivationState.STATE_NONE);
        String warningText = "";

        if (mCurrentActiveOption == ActivationState.STATE_TRIAL) {
            warningText = context.getString(R.string.trial);
        } else if (mCurrentActiveOption == ActivationState.STATE_SUBSCRIBED) {
            warningText = context.getString(R.string.pro);
        } else if (mCurrentActiveOption == ActivationState.STATE_CODE_ACTIVATED) {
            warningText = context.getString(R.string.pro);
        } else if (mCurrentActiveOption == ActivationState.STATE_NONE) {
            warningText = context.getString(R.string.trial_expired_status);
        }

        textViewVersion.setText(getContext().getResources().getString(R.string.version) + versionName + " " + warningText);

        ActivationState activationInfo = PSApplication.getActivationInfo();
        // Only code activation shows a device count and duration. Every other option shows dashes.
        if (activationInfo.getOption() == ActivationState.STATE_CODE_ACTIVATED) {
            int durationDays = activationInfo.getDurationDays();
            String duration = "";
            // Values below 12 are shown as months and larger ones are divided by 12 with integer
            // division. For example, 1 gives the singular month text, 6 gives 6 with the plural,
            // and 30 gives 2 with the plural year text.
            if (durationDays < 12) {
                if (durationDays == 1) {
                    duration = durationDays + " " + context.getString(R.string.month);
                } else {
                    duration = durationDays + " " + context.getString(R.string.months);
                }
            } else {
                int years = durationDays / 12;
                // years is at least 1 here because durationDays is at least 12, so only 12 to 23
                // take the singular year text.
                if (years <= 1) {
                    duration = years + " " + context.getString(R.string.year);
                } else {
                    duration = years + " " + context.getString(R.string.years);
                }
            }

            // Formats the line as the license count, the devices label, a bar separator and the
            // duration text.
            textViewValidity.setText(activationInfo.getLicenseCount() + " " + context.getString(R.string.devices) + " | " + duration);
        } else {
            textViewValidity.setText("- - -");
        }

        // The first ten characters of the activation code are shown as the activation date, and
        // codes shorter than ten show dashes. isEmpty is called directly, so getActivationCode
        // must not return null here.
        String activationCode = activationInfo.getActivationCode();
        if (activationCode.isEmpty()
                || activationCode.length() < 10) {
            textViewActivationDate.setText("- - -");
        } else {
            textViewActivationDate.setText(activationCode.substring(0, 10));
        }

        String androidId = PSApplication.readDeviceId();
        textViewAndroidId.setText(androidId);

        String activeCode = PSApplication.getActiveCode();

        // Only a 20-character active code is shown. Null, empty or any other length shows dashes.
        if (activeCode == null
                || activeCode.isEmpty()
                || activeCode.length() != 20) {
            textViewLicenseKey.setText("- - -");
        } else {
            // Show the 20-character code as four dash-separated groups of five
            String formattedActiveCode =
                    activeCode.substring(0, 5) + "-" + activeCode.substring(5, 10) + "-" + activeCode.substring(10, 15) + "-" + activeCode.substring(15, 20);
            textViewLicenseKey.setText(formattedActiveCode);
        }

        textViewRightsReserved.setText(R.string.all_rights_reserved);

        textViewPrivacyPolicy.setText(R.string.privacy_policy);
        // Without LinkMovementMethod, links inside the privacy text would render but not respond
        // to taps.
        textViewPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void configureWindow() {
        // The display metrics come through a cast to MainActivity, which throws ClassCastException
        // for any other context.
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Leaves a 20-pixel margin on each side in raw pixels, so a 1080-pixel-wide display gives
        // a 1040-pixel dialog.
        int dialogWidth = metrics.widthPixels - 20 * 2;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));

        // Starts from the window's current attributes so that only width and height are
        // overridden.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
    }
}
