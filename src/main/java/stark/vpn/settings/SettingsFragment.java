package stark.vpn.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import stark.vpn.BaseFragment;
import stark.vpn.MainActivity;
import stark.vpn.R;

/**
 * This fragment holds the settings screen. The settings screen includes the following options:
 * <p>
 *     - A checkbox to turn on/off ad blocking.
 * </p>
 * <p>
 *     - A checkbox to turn on/off data compression.
 * </p>
 * <p>
 *     - A checkbox to turn on/off automatic reconnection.
 * </p>
 * <p>
 *     - A dropdown to choose the app language.
 * </p>
 */
public class SettingsFragment extends BaseFragment implements SettingsView {
    @BindView(R.id.checkbox_ad_blocking) CheckBox checkBoxAdBlocking;
    @BindView(R.id.checkbox_data_compression) CheckBox checkBoxDataCompression;
    @BindView(R.id.checkbox_auto_reconnect) CheckBox checkBoxAutoReconnect;
    @BindView(R.id.languages_dropdown) Spinner languagesSpinner;
    @BindView(R.id.progress) ProgressBar progress;
    private boolean ignoreCheckChanges; // Used to disable listeners for checkboxes.
    private SharedPreferences sharedPreferences;
    private static final String logTag = SettingsFragment.class.getSimpleName();
    private SettingsPresenter presenter;
    private Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the fragment's content from the XML file and binds
     * the butterknife library to the view.
     *
     * @param inflater           the LayoutInflater object used to parse the XML resource file.
     * @param container          the ViewGroup that will contain our view.
     * @param savedInstanceState the bundle containing all the values from the previous state.
     * @return the inflated view of this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new SettingsPresenter(this);

        // When getContext() gives null, sharedPreferences stays unset. selectSavedLanguage below and the
        // language listener both read it without a check.
        if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        }

        // Checked-change events also fire for setChecked calls made in code. The
        // ignoreCheckChanges flag filters those out, so only user taps reach the presenter.
        checkBoxAdBlocking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChanges) return;
                presenter.setAdBlocking(isChecked);
            }
        });

        checkBoxDataCompression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChanges) return;
                presenter.setDataCompression(isChecked);
            }
        });

        checkBoxAutoReconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreCheckChanges) return;
                presenter.setAutoReconnect(isChecked);
            }
        });

        // Restores the saved position before any language listener exists. See showSettings for
        // when the listener is attached.
        selectSavedLanguage();

        return view;
    }

    /**
     * Marks this screen in the main activity and reloads the settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setSelectedMenuItem(1);
        presenter.loadSettings();
    }

    /**
     * This function is used to hide the progress bar when all the settings have been loaded.
     */
    @Override
    public void hideProgress() {
        // The bound views are set to null when the bindings are released. The null checks let the
        // presenter call these methods after the view is gone.
        if (progress != null) progress.setVisibility(View.GONE);
    }

    /**
     * This method displays the progress circle while the settings are being read or changed.
     */
    @Override
    public void showProgress() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    /**
     * Simple method that is used to load/reload the settings. This method is used
     * to set each checkbox according to its saved status.
     * @param adBlockerEnabled - true if ad blocking is enabled, false otherwise
     * @param dataCompressionEnabled - true if data compression is enabled, false otherwise
     * @param autoReconnectEnabled - true if auto reconnect is enabled, false otherwise
     */
    @Override
    public void showSettings(boolean adBlockerEnabled,
                             boolean dataCompressionEnabled,
                             boolean autoReconnectEnabled) {
        // Raised around the programmatic updates so the listeners do not send the loaded values
        // straight back to the presenter. It is lowered right after, so later taps go through.
        ignoreCheckChanges = true;
        if (checkBoxAdBlocking != null) checkBoxAdBlocking.setChecked(adBlockerEnabled);
        if (checkBoxDataCompression != null) checkBoxDataCompression.setChecked(dataCompressionEnabled);
        if (checkBoxAutoReconnect != null) checkBoxAutoReconnect.setChecked(autoReconnectEnabled);
        ignoreCheckChanges = false;

        // The listener is attached on a later pass of this thread's message queue, not here. A
        // selection event calls recreate(), so reacting to the position restored by
        // selectSavedLanguage would restart the activity. Each showSettings call replaces the
        // previous listener.
        new Handler().post(new Runnable() { // setup language
            @Override
            public void run() {
                setupLanguageListener();
            }
        });
    }

    /**
     * Releases the butterknife view bindings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called once per binding made in onCreateView; the binding throws if it is released twice.
        unbinder.unbind();
    }

    /**
     * Maps the stored locale code to a spinner index. This must stay in step with the reverse
     * switch in setupLanguageListener and with the order of the dropdown entries. A missing key
     * reads as "en", and any unknown code falls back to position 0.
     */
    private void selectSavedLanguage() {
        int position = 0;

        String localeCode = sharedPreferences.getString("saved_locale", "en");
        switch(localeCode) {
            case "es":
                position = 1;
                break;
            case "fr":
                position = 2;
                break;
            case "de":
                position = 3;
                break;
            case "ja":
                position = 4;
                break;
        }

        if (languagesSpinner != null) {
            languagesSpinner.setSelection(position);
        }
    }

    /**
     * Position 0, and any index outside 1 to 4, is saved as "en". Every selection that reaches
     * this listener persists the code and restarts the activity.
     */
    private void setupLanguageListener() {
        if (languagesSpinner != null)
            languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String locale;
                    switch(position) {
                        case 1:
                            locale = "es";
                            break;
                        case 2:
                            locale = "fr";
                            break;
                        case 3:
                            locale = "de";
                            break;
                        case 4:
                            locale = "ja";
                            break;
                        default:
                            locale = "en";
                            break;
                    }

                    // apply() updates the in-memory preferences at once and writes to disk later.
                    // The recreated activity therefore already reads the new locale.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("saved_locale", locale);
                    editor.apply();

                    getActivity().recreate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
    }
}
