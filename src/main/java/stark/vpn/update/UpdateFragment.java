package stark.vpn.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.content.ContextCompat;

import stark.vpn.BaseFragment;
import stark.vpn.MainActivity;
import stark.vpn.R;
import stark.vpn.service.PlayStoreProvider;

/**
 * This fragment holds the update screen. The update screen includes the following options:
 * <p>
 *     - A button in order to update the mobile app if a newer version exists.
 * </p>
 * <p>
 *     - A textview that will show the current Shield app version of the app.
 * </p>
 */
public class UpdateFragment extends BaseFragment implements UpdateView {
    @BindView(R.id.text_first_line_2) TextView currentAppVersion;
    @BindView(R.id.text_second_line_2) TextView appUpdateStatus;
    @BindView(R.id.button_update_app) TextView appUpdateButton;
    @BindView(R.id.progress_bar_2) ProgressBar progress2;
    private UpdatePresenter presenter;
    private String currentVersion;
    private String latestVersion;

    /**
     * This function is used to inflate the appropriate view from the XML file.
     * In here we also bind butter knife to the view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment.
     * @param container The parent view that the fragment's UI is attached to.
     * @param savedInstanceState Bundle - If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Returns the inflated view of this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        ButterKnife.bind(this, view);

        presenter = new UpdatePresenter(PlayStoreProvider.getInstance(), this);

        return view;
    }

    /**
     * Marks this screen in the main activity and loads the versions that are still missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setSelectedMenuItem(2);

        // Each version is fetched only while it is still null, so returning to this screen keeps
        // values already received. Both loads share progress2, and each one hides it from its own
        // callback.
        if (currentVersion == null) {
            presenter.loadCurrentVersion();
        }
        if (latestVersion == null) {
            presenter.loadLatestVersion();
        }

        // resets the button color
        appUpdateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBlueButton));

        // Runs even before either version arrives. The label then shows only the prefix text.
        updateVersionViews();

    }

    /**
     * Either version may be null. The label uses an empty version string, and the status line is
     * left unchanged until both versions are known.
     */
    private void updateVersionViews() {
        // Any exception here is printed and swallowed, which can leave the views partly updated.
        try {
            String initialText = getString(R.string.shield_version_text);
            String currentVersionTmp = (currentVersion == null ? "" : currentVersion);
            String currentVersionLabel = initialText + currentVersionTmp;
            Spannable wordToSpan = new SpannableString(currentVersionLabel);
            // The colour span runs from the first occurrence of the version to the end. For
            // "Version 1.2" that is 8 to 11. With an empty version, indexOf returns 0 and the
            // whole label is coloured.
            wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAppSecondText)), currentVersionLabel.indexOf(currentVersionTmp),
                    currentVersionLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentAppVersion.setText(wordToSpan);

            if (latestVersion != null && currentVersion != null) {
                // This is an exact string comparison, so any difference in format counts as not
                // installed.
                if (latestVersion.equals(currentVersion)) {
                    appUpdateStatus.setText(R.string.update_status_installed);
                } else {
                    appUpdateStatus.setText(R.string.update_status_not_installed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays the progress bar while a version is being loaded.
     */
    @Override
    public void showProgress(int i) {
        // The int argument is ignored; one progress bar serves every load.
        progress2.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar once a version has been loaded.
     */
    @Override
    public void hideProgress(int i) {
        // INVISIBLE keeps the bar's layout space, so the text does not shift.
        progress2.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the installed app version and refreshes the version views.
     *
     * @param version the String corresponding to the installed app version.
     */
    @Override
    public void setCurrentVersion(String version) {
        this.currentVersion = version;
        updateVersionViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @OnClick(R.id.button_update_app)
    public void updateApp(final View v) {
        // The button fades from blue to the animation colour over 300 ms. The update decision is
        // made only when the fade ends.
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorBlueButton), ContextCompat.getColor(getActivity(), R.color.colorBlueButtonAnimation));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // This can still tick after the binding has set the field to null.
                if (appUpdateButton != null)
                    appUpdateButton.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Nothing happens until both versions are loaded. Equal versions only show a
                // toast.
                if (currentVersion != null && latestVersion != null) {
                    if (currentVersion.equals(latestVersion)) {
                        Toast.makeText(getActivity(), R.string.latest_version_already_installed, Toast.LENGTH_SHORT).show();
                    } else {
                        presenter.startUpdate();
                    }
                }
            }
        });
        colorAnimation.setDuration(300);
        colorAnimation.start();
    }

    /**
     * Stores the latest available app version and refreshes the version views.
     */
    @Override
    public void setLatestVersion(String version) {
        latestVersion = version;
        updateVersionViews();
    }
}
