/*
 * Drives the main VPN screen as the view side of a presenter, with most display methods checking
 * their bound widgets for null because those fields are cleared once the view is destroyed. The
 * connected flag, written only by setConnectedState, decides what hideProgress, connect and
 * showVirtualLocationFlag do. Connecting fades the activity's app frame toward the activation
 * color and then restarts the location GIF. hideProgress fades the frame back after 150 ms and
 * restores its background drawable. onCreate builds the presenter, onCreateView binds views and
 * may check account state, and onResume starts the presenter and loads connection info while the
 * IP text is still empty.
 */
package stark.vpn.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import stark.vpn.BaseFragment;
import stark.vpn.InterstitialConfig;
import stark.vpn.MainActivity;
import stark.vpn.PSApplication;
import stark.vpn.R;
import stark.vpn.ServerRegion;
import stark.vpn.dialog.LocationPickerDialog;
import stark.vpn.model.ActivationState;
import stark.vpn.service.CountryFlagProvider;
import stark.vpn.utilities.UiUtils;
import stark.vpn.views.AnimatedImageView;

public class MainFragment extends BaseFragment implements MainView {


    /**
     * Last value given to setConnectedState. hideProgress, connect and showVirtualLocationFlag
     * read it to choose between the connected and disconnected layouts.
     */
    private boolean connected;
    /**
     * Its text toggles between activate and deactivate in setConnectedState; taps go to connect(),
     * and it is hidden while connecting or disconnecting until hideProgress shows it again.
     */
    @BindView(R.id.button_connect_vpn)
    TextView buttonConnectVPN;
    @BindView(R.id.location)
    TextView location;

    /**
     * Its window position and width decide where the location picker dialog opens and how wide it
     * is; it is hidden once connected and enabled or disabled together with the connect button.
     */
    @BindView(R.id.select_vpn_location)
    FrameLayout selectVpnLocation;
    /**
     * Shown only after the connecting color fade finishes, rewound to its first frame at that
     * point, and hidden again by hideProgress.
     */
    @BindView(R.id.location_gif)
    GifImageView locationGif;
    @BindView(R.id.selected_location_name)
    TextView selectedLocationName;

    @BindView(R.id.selected_location_flag)
    ImageView selectedLocationFlag;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.ip)
    TextView ipTextView;
    @BindView(R.id.real_location)
    TextView realLocationTextView;
    @BindView(R.id.virtual_ip)
    TextView virtualIPTextView;
    @BindView(R.id.virtual_location)
    TextView virtualLocationTextView;
    @BindView(R.id.real_location_flag)
    ImageView realLocationFlag;
    @BindView(R.id.virtual_location_flag)
    ImageView virtualLocationFlag;
    @BindView(R.id.connection_time)
    TextView connectionTime;

    /**
     * The eight region markers are always hidden together, and showCurrentCluster shows at most
     * one of them again, for the region of the current cluster.
     */
    @BindView(R.id.location_europe)
    AnimatedImageView locationEurope;
    @BindView(R.id.location_middle_east)
    AnimatedImageView locationMiddleEast;
    @BindView(R.id.location_africa)
    AnimatedImageView locationAfrica;
    @BindView(R.id.location_north_america)
    AnimatedImageView locationNorthAmerica;
    @BindView(R.id.location_south_america)
    AnimatedImageView locationSouthAmerica;
    @BindView(R.id.location_asia_south)
    AnimatedImageView locationAsiaSouth;
    @BindView(R.id.location_asia_east)
    AnimatedImageView locationAsiaEast;
    @BindView(R.id.location_australia)
    AnimatedImageView locationAustralia;
    /**
     * Created in onCreate, before any view exists, so onResume and both click handlers can rely on
     * it.
     */
    private MainPresenter presenter;

    /**
     * Set by showClusters; openSelectLocationDialog replaces null with an empty list before
     * handing it to the dialog.
     */
    List<InitResponse.Cluster> clusters;
    private Unbinder unbinder;

    /**
     * Fades a view's background from one color resource to another over 250 ms, then calls the
     * listener. It returns early without calling the listener when the target color is already
     * showing, or when the background is a bitmap and the target is the app background color. In
     * those cases, follow-up work such as resetting the drawable or revealing the GIF does not
     * happen.
     */
    private void animateBackgroundColor(final View view,
                                        int startColor, int endColor,
                                        final OnAnimationDoneListener listener) {

        int fromColor = getResources().getColor(startColor);
        int toColor = getResources().getColor(endColor);
        if (view.getBackground() instanceof ColorDrawable) {
            if (((ColorDrawable) view.getBackground()).getColor() == toColor)
                return;
        } else if (view.getBackground() instanceof BitmapDrawable) {
            if (endColor == R.color.colorAppBackground)
                return;
        }

        // ArgbEvaluator blends the alpha, red, green and blue channels separately, so every
        // intermediate frame is a real mix of the two colors.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                fromColor, toColor);
        colorAnimator.setDuration(250);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
        colorAnimator.start();
    }

    /**
     * Defaults to true when the key was never written, so it stays true until the first 7-day
     * trial branch of handleAccountState stores false.
     */
    private boolean isFirstLaunch() {
        return PSApplication.getAppContext()
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getBoolean("first_time_in", true);
    }

    /**
     * Invoked from onAnimationEnd when a background fade completes; never invoked when
     * animateBackgroundColor returns early.
     */
    interface OnAnimationDoneListener {
        void onFinished();
    }

    /**
     * The arguments bundle is empty, so no caller state travels with the fragment.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag lookup receives the same string as the label, including the fallback none text that
     * showClusters may pass.
     */
    private void showSelectedLocation(final String location) {
        if (selectedLocationName != null) {
            selectedLocationName.setText(location);
        }
        if (selectedLocationFlag != null) {
            selectedLocationFlag
                    .setImageDrawable(CountryFlagProvider.getInstance().getFlagByCountryName(location));
        }
    }

    /**
     * Runs once per view creation, chosen by activation option. Later trial launches show the
     * banner with the day count. No activation shows it with -1 and sets the trial-expired alarm;
     * every other listed branch cancels it. Any other option does nothing.
     */
    private void handleAccountState() {
        ActivationState state = PSApplication.getActivationInfo();
        // On the first launch of a 7-day trial, record when the trial started
        if (isFirstLaunch() && state.getOption() == ActivationState.STATE_TRIAL
                && state.getDurationDays() == 7) {
            // commit writes synchronously, so first_time_in is already false for any later
            // isFirstLaunch call in this process. On this branch no trial banner is shown.
            SharedPreferences.Editor editor = PSApplication.getAppContext()
                    .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("first_time_in", false);
            // Stored as epoch milliseconds from System.currentTimeMillis.
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.commit();
            PSApplication.setTrialExpiredAlarm(false);
        } else if (state.getOption() == ActivationState.STATE_TRIAL) {
            PSApplication.setTrialExpiredAlarm(false);
            applyVpnState(state.getDurationDays());
        } else if (state.getOption() == ActivationState.STATE_SUBSCRIBED) {
            PSApplication.setTrialExpiredAlarm(false);
        } else if (state.getOption() == ActivationState.STATE_CODE_ACTIVATED) {
            PSApplication.setTrialExpiredAlarm(false);
        } else if (state.getOption() == ActivationState.STATE_NONE) {
            applyVpnState(-1);
            boolean showInterstitials = InterstitialConfig.showInterstitials;
            PSApplication.setTrialExpiredAlarm(true);
        }
    }

    /**
     * Casts the host to MainActivity to show the trial banner; any exception, including one from a
     * null activity or a different host type, is printed and otherwise ignored.
     */
    private void applyVpnState(int days) {
        try {
            ((MainActivity) getActivity()).showTrialBanner(days);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinding nulls every bound view field, which is why the display methods check for null;
     * unbinder is assigned in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Called right after binding, so neither the connect button nor the location selector responds
     * until enableControls runs.
     */
    public void disableControls() {
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setEnabled(false);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setEnabled(false);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden markers take no layout space.
     */
    public void hideLocationIcons() {
        if (locationAfrica != null) {
            locationAfrica.setVisibility(View.GONE);
        }
        if (locationEurope != null) {
            locationEurope.setVisibility(View.GONE);
        }
        if (locationAustralia != null) {
            locationAustralia.setVisibility(View.GONE);
        }
        if (locationAsiaEast != null) {
            locationAsiaEast.setVisibility(View.GONE);
        }
        if (locationAsiaSouth != null) {
            locationAsiaSouth.setVisibility(View.GONE);
        }
        if (locationMiddleEast != null) {
            locationMiddleEast.setVisibility(View.GONE);
        }
        if (locationNorthAmerica != null) {
            locationNorthAmerica.setVisibility(View.GONE);
        }
        if (locationSouthAmerica != null) {
            locationSouthAmerica.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu selection is skipped when getActivity() is null. Country info loads only while the IP
        // text is still empty.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSelectedMenuItem(0);
        }
        // presenter.start runs on every resume, not only the first one.
        presenter.start();
        // ipTextView is read without a null check because onResume follows onCreateView, which has
        // bound it. Once showIp has set a non-empty value, later resumes skip the reload.
        if (ipTextView.getText().toString().isEmpty()) {
            presenter.loadConnectionInfo();
        }
    }

    /**
     * Ends a connecting or disconnecting phase. The picker and location label follow the connected
     * flag, the connect button is shown again, and the GIF is hidden.
     */
    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (location != null) {
            if (connected) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
            }
        }
        if (selectVpnLocation != null) {
            if (connected) {
                selectVpnLocation.setVisibility(View.GONE);
            } else {
                selectVpnLocation.setVisibility(View.VISIBLE);
            }
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.VISIBLE);
        }
        if (locationGif != null) {
            locationGif.setVisibility(View.GONE);
        }

        // new Handler() uses the calling thread's Looper, and throws on a thread without one. getActivity()
        // is checked again when the delayed task runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fades from the activation color back to the app color, and on completion gives
                // the frame the ic_background drawable. If the frame already holds a bitmap
                // background, animateBackgroundColor skips the fade, so a repeated call leaves
                // that drawable in place.
                if (getActivity() != null) {
                    final FrameLayout appFrame = ((MainActivity) getActivity()).getAppFrame();
                    if (appFrame != null) {
                        animateBackgroundColor(appFrame,
                                R.color.colorVPNActivationBackground,
                                R.color.colorAppBackground,
                                new OnAnimationDoneListener() {
                                    @Override
                                    public void onFinished() {
                                        if (appFrame != null) {
                                            appFrame.setBackgroundResource(R.drawable.ic_background);
                                        }
                                    }
                                });
                    }
                }
            }
        }, 150);

    }

    /**
     * While disconnected, a tap starts the VPN. While connected, it goes to presenter.stopVpn.
     */
    @OnClick(R.id.button_connect_vpn)
    public void connect() {
        if (!connected) {
            presenter.startVpn();
        } else {
            presenter.stopVpn();
        }
    }

    /**
     * Stores the list for the picker and labels the selection with the presenter's current
     * cluster, falling back to the none string when that name is null or empty.
     */
    @Override
    public void showClusters(List<InitResponse.Cluster> clusters) {
        this.clusters = clusters;
        final String currentName = presenter.getCurrentCluster();
        if (currentName != null && !currentName.isEmpty()) {
            showSelectedLocation(currentName);
        } else {
            showSelectedLocation(getString(R.string.none));
        }
    }

    /**
     * The flag is stored even when the views are already gone, so later calls still see the right
     * state. For example, false sets the button to activate and the time label to not connected.
     * It also passes "- - -" to showCurrentCluster and showPublicIp, which writes that placeholder
     * and hides every region marker.
     */
    @Override
    public void setConnectedState(boolean connected) {
        this.connected = connected;
        if (buttonConnectVPN != null && connectionTime != null) {
            if (connected) {
                buttonConnectVPN.setText(R.string.deactivate);
                // Only the prefix is set here; showElapsedTime later rebuilds the same prefix
                // followed by the time.
                String text = getString(R.string.connection_time) + " : ";
                connectionTime.setText(text);
            } else {
                buttonConnectVPN.setText(R.string.activate);
                connectionTime.setText(R.string.not_connected);
                showCurrentCluster("- - -");
                showPublicIp("- - -");
            }
        }
    }

    /**
     * Null or empty input leaves the display untouched. "- - -", compared ignoring case, is
     * written as text but stops before the region lookup, so all markers stay hidden.
     */
    @Override
    public void showCurrentCluster(String currentCluster) {
        if (currentCluster == null || currentCluster.isEmpty()) {
            return;
        }

        if (virtualLocationTextView != null) {
            virtualLocationTextView.setText(currentCluster);
        }
        hideLocationIcons();
        if (currentCluster.equalsIgnoreCase("- - -")) {
            return;
        }
        // A region not listed in the switch leaves every marker hidden.
        ServerRegion region = UiUtils.getRegion(currentCluster);
        switch (region) {
            case AFRICA:
                if (locationAfrica != null) {
                    locationAfrica.setVisibility(View.VISIBLE);
                }
                break;
            case EUROPE:
                if (locationEurope != null) {
                    locationEurope.setVisibility(View.VISIBLE);
                }
                break;
            case AUSTRALIA:
                if (locationAustralia != null) {
                    locationAustralia.setVisibility(View.VISIBLE);
                }
                break;
            case EAST_ASIA:
                if (locationAsiaEast != null) {
                    locationAsiaEast.setVisibility(View.VISIBLE);
                }
                break;
            case SOUTH_ASIA:
                if (locationAsiaSouth != null) {
                    locationAsiaSouth.setVisibility(View.VISIBLE);
                }
                break;
            case MIDDLE_EAST:
                if (locationMiddleEast != null) {
                    locationMiddleEast.setVisibility(View.VISIBLE);
                }
                break;
            case NORTH_AMERICA:
                if (locationNorthAmerica != null) {
                    locationNorthAmerica.setVisibility(View.VISIBLE);
                }
                break;
            case SOUTH_AMERICA:
                if (locationSouthAmerica != null) {
                    locationSouthAmerica.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * When connected, copies the drawable already in the selected-location flag, and looks the
     * flag up by the presenter's current cluster name only when that drawable is null. When
     * disconnected, shows the unknown flag and hides the markers.
     */
    @Override
    public void showVirtualLocationFlag() {
        if (connected) {
            if (virtualLocationFlag != null && selectedLocationFlag != null) {
                Drawable drawable = selectedLocationFlag.getDrawable();
                if (drawable != null) {
                    virtualLocationFlag.setImageDrawable(drawable);
                } else {
                    final String currentName = presenter.getCurrentCluster();
                    if (currentName != null && !currentName.isEmpty()) {
                        virtualLocationFlag
                                .setImageDrawable(CountryFlagProvider.getInstance()
                                        .getFlagByCountryName(currentName));
                    }
                }
            }
        } else {
            if (virtualLocationFlag != null) {
                virtualLocationFlag
                        .setImageResource(R.drawable.ic_flag_unknown);
            }
            hideLocationIcons();
        }
    }

    @Override
    public void showPublicIp(String publicIp) {
        if (virtualIPTextView != null) {
            virtualIPTextView.setText(publicIp);
        }
    }

    /**
     * The picker and the connect button stay hidden until hideProgress runs; the picker returns
     * only if the connected flag is false by then.
     */
    @Override
    public void showDisconnecting() {
        if (connectionTime != null) {
            String text = getString(R.string.disconnecting) + "...";
            connectionTime.setText(text);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setVisibility(View.GONE);
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.GONE);
        }
    }

    /**
     * Only reveals the bar; hideProgress restores the rest of the layout.
     */
    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getContext() is checked first because getString needs the fragment to be attached. The
     * AlignmentSpan centers the message text inside the toast.
     */
    @Override
    public void showSetupFailed() {
        if (getContext() != null) {
            String text = getString(R.string.vpn_setup_failed_check_internet);
            Spannable centeredText = new SpannableString(text);
            centeredText.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0, text.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Toast.makeText(getContext(),
                    centeredText,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the fragment for options-menu callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void enableControls() {
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setEnabled(true);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setEnabled(true);
        }
    }

    /**
     * Places the picker 15 dp below the selector's top edge in window coordinates, at the
     * selector's width. For example, if the selector's top is at 400 px and UiUtils.dpToPx(15)
     * returns 30, top is 430; the cast truncates any fractional part.
     */
    @OnClick(R.id.select_vpn_location)
    public void openSelectLocationDialog() {
        int[] location = new int[2];
        selectVpnLocation.getLocationInWindow(location);
        final int top = (int) (location[1] + UiUtils.dpToPx(15));
        final int width = selectVpnLocation.getWidth();

        if (clusters == null) {
            clusters = new ArrayList<>();
        }

        if (getActivity() != null) {
            LocationPickerDialog dialog = new LocationPickerDialog(getActivity(), top, width, clusters);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // An empty selected name means nothing was picked, so the presenter and labels
                    // keep their values. Otherwise the presenter gets the name and the label shows
                    // it, and the flag changes only when the dialog supplied an icon.
                    String selection = ((LocationPickerDialog) dialog).getSelectedName();
                    Drawable icon = ((LocationPickerDialog) dialog).getSelectedIcon();
                    if (!selection.isEmpty()) {
                        presenter.selectCluster(selection);
                        if (selectedLocationName != null) {
                            selectedLocationName.setText(selection);
                        }
                        if (selectedLocationFlag != null && icon != null) {
                            selectedLocationFlag
                                    .setImageDrawable(icon);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Hides the label, picker and button, and sets the connecting text. If the frame already has
     * the activation color, the fade is skipped and the GIF is not revealed.
     */
    @Override
    public void showConnecting() {
        if (location != null) {
            location.setVisibility(View.GONE);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            FrameLayout appFrame = ((MainActivity) getActivity()).getAppFrame();
            if (appFrame != null) {
                animateBackgroundColor(appFrame,
                        R.color.colorAppBackground,
                        R.color.colorVPNActivationBackground, new OnAnimationDoneListener() {
                            @Override
                            public void onFinished() {
                                if (locationGif != null) {
                                    // Seeking to 0 makes the GIF play from its first frame on each
                                    // connection attempt instead of resuming mid-loop.
                                    GifDrawable drawable = (GifDrawable) locationGif.getDrawable();
                                    drawable.seekTo(0);
                                    locationGif.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.GONE);
        }
        if (connectionTime != null) {
            String text = getString(R.string.connecting) + "...";
            connectionTime.setText(text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * A non-empty value here makes onResume skip loadConnectionInfo on later resumes.
     */
    @Override
    public void showIp(String ip) {
        if (ipTextView != null) {
            ipTextView.setText(ip);
        }
    }

    /**
     * The real-location flag is found by country code, while the selected and virtual flags are
     * found by country name.
     */
    @Override
    public void showCountryCode(String cc) {
        if (realLocationFlag != null && getActivity() != null) {
            realLocationFlag.setImageDrawable(CountryFlagProvider.getInstance().getFlagByCode(cc));
        }
    }


    @Override
    public void showCountryName(String country) {
        if (realLocationTextView != null) {
            realLocationTextView.setText(country);
        }
    }

    /**
     * getActivity() is passed before onCreateView, so the presenter exists for every later
     * lifecycle callback and click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MainPresenter(getActivity(), this);
    }

    @Override
    public void showNotAvailableInTrial() {
        if (getContext() != null) {
            Toast.makeText(getContext(),
                    R.string.not_available_in_trial,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Controls start disabled right after binding. handleAccountState runs only while
     * issued_warning is false, which is also its default; nothing in this fragment writes that
     * key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        disableControls();

        final SharedPreferences settings =
                getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean hasShowedWarning = settings.getBoolean("issued_warning", false);
        if (!hasShowedWarning) {
            handleAccountState();
        }
        return view;
    }

    /**
     * Rewrites the label as the connection_time string, " : ", then the given time. For example, a
     * time of "00:05" is shown after that prefix.
     */
    @Override
    public void showElapsedTime(String time) {
        if (connectionTime != null) {
            String text = getString(R.string.connection_time) + " : " + time;
            connectionTime.setText(text);
        }
    }

}
