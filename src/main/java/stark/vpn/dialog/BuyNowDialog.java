/*
 * Presents monthly and yearly subscription choices and reports the one the user picks to a
 * SubscriptionListener. Its content depends on static state in MainActivity: activeSku decides
 * which option is hidden, and hasActiveSubscription with isAutoRenewing picks one of three title
 * prompts. The window wraps its content on a transparent background. FeatureFlags.buyDialogClosed
 * is false from construction until dismissal.
 */
package stark.vpn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import stark.vpn.FeatureFlags;
import stark.vpn.MainActivity;
import stark.vpn.R;

/**
 * Offers monthly or yearly subscription. The listener is called and then the dialog closes.
 */
public class BuyNowDialog extends Dialog {

    private FrameLayout clickableFrame;

    private TextView titleView;

    private TextView monthPriceView;
    private TextView yearPriceView;

    private ImageView closeButton;

    private TextView monthButton;
    private TextView yearButton;
    private final SubscriptionListener listener;

    public interface SubscriptionListener {
        void onMonthlySelected();

        void onYearlySelected();
    }

    public BuyNowDialog(Context context, SubscriptionListener listener) {
        super(context);

        this.listener = listener;

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_buy_now);

        configureWindow();

        setupViews();

        FeatureFlags.buyDialogClosed = false;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FeatureFlags.buyDialogClosed = true;
            }
        });
    }

    private void setupViews() {
        clickableFrame = findViewById(R.id.clickable_frame);
        titleView = findViewById(R.id.title);
        yearPriceView = findViewById(R.id.year_price);
        monthPriceView = findViewById(R.id.month_price);
        closeButton = findViewById(R.id.close_button);
        yearButton = findViewById(R.id.year);
        monthButton = findViewById(R.id.month);

        // A tap on the outer frame closes the dialog without notifying the listener.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so buyDialogClosed is still false during it.
                listener.onYearlySelected();
                dismiss();
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the yearly button, the listener runs before dismiss.
                listener.onMonthlySelected();
                dismiss();
            }
        });

        // activeSku must be non-null because equals is called on it.
        applySwitches(MainActivity.activeSku);

        // Checked in order: no active subscription gives the period prompt, an active one that
        // does not auto-renew gives the re-signup prompt, and an auto-renewing one gives the
        // update prompt.
        if (!MainActivity.hasActiveSubscription) {
            titleView.setText(R.string.subscription_period_prompt);
        } else if (!MainActivity.isAutoRenewing) {
            titleView.setText(R.string.subscription_resignup_prompt);
        } else {
            titleView.setText(R.string.subscription_update_prompt);
        }
    }

    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window dialogWindow = this.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        layoutParams.copyFrom(dialogWindow.getAttributes());

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogWindow.setAttributes(layoutParams);
    }

    // Hides the option matching the subscription the user already has
    private void applySwitches(String productId) {
        // At most one option is hidden, and when one is hidden the other's visibility is left as
        // the layout set it. Any other product id, including an empty string, makes both options
        // visible.
        if (productId.equals("monthly_subscription_new")) {
            monthButton.setVisibility(View.GONE);
            monthPriceView.setVisibility(View.GONE);
        } else if (productId.equals("yearly_subscription_new")) {
            yearButton.setVisibility(View.GONE);
            yearPriceView.setVisibility(View.GONE);
        } else {
            monthButton.setVisibility(View.VISIBLE);
            yearButton.setVisibility(View.VISIBLE);
            monthPriceView.setVisibility(View.VISIBLE);
            yearPriceView.setVisibility(View.VISIBLE);
        }
    }
}
