/*
 * Keeps a process-wide record of the fragments shown in MainActivity's content frame and performs
 * the matching fragment transactions. pushFragment and popFragments replace the frame's fragment
 * and then update fragmentStack, whose last entry is the one on screen; handleBackPress pops from
 * that list or finishes the activity. Activities are held only through weak references set by
 * setMainActivity and setActivationCodeActivity, and push, pop and back handling do nothing until
 * a live MainActivity is set. After a push of a non-exempt fragment it may load an interstitial,
 * which is shown as soon as it loads.
 */
package stark.vpn;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import stark.vpn.initialize.InitializeFragment;
import stark.vpn.main.MainFragment;
import stark.vpn.utilities.UiUtils;

public class NavigationManager {

    private static NavigationManager instance;
    private WeakReference<MainActivity> mainActivityRef;
    private WeakReference<ActivationCodeActivity> activationActivityRef;
    /**
     * handleBackPress ignores back presses while this count is nonzero.
     */
    private AtomicInteger busyCount = new AtomicInteger();
    private InterstitialAd interstitialAd;
    /**
     * Incremented on each show; pushFragment loads no new interstitial once it reaches 2.
     */
    private int interstitialsShown = 0;

    /**
     * Simple class names of fragments whose push never loads an interstitial.
     */
    public static HashSet<String> adExemptFragments = new HashSet<>(Arrays.asList(
            InitializeFragment.class.getSimpleName(),
            MainFragment.class.getSimpleName()));

    /**
     * Ordered bottom to top: index 0 is the root and the last entry is the fragment in the content
     * frame.
     */
    public ArrayList<BaseFragment> fragmentStack = new ArrayList<>();

    private NavigationManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static NavigationManager getInstance() {
        if (instance == null)
            instance = new NavigationManager();
        return instance;
    }

    /**
     * Called from the load listener; shows the ad only if it reports loaded.
     */
    private void showInterstitialIfReady() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
// Assume the interstitial has been shown.
            interstitialsShown++;
        }
    }

    /**
     * Example with [A, B, C, D, E]: the loop removes index 1 three times, leaving [A, E]; if A and
     * E share a class, A is dropped too, leaving [E]. Lists of size 0 or 1 are untouched, and only
     * the list changes, not the fragment on screen.
     */
    public void trimStack() {
        int i = fragmentStack.size();
        // Keep only the first and the last fragment
        while (--i > 1) {
            fragmentStack.remove(1);
        }
        if (fragmentStack.size() == 2 && fragmentStack.get(0).getClass().equals(fragmentStack.get(1).getClass())) {
            fragmentStack.remove(0);
        }
    }

    public void popFragment() {
        popFragments(1);
    }

    /**
     * Shows the fragment count positions below the top, then drops the top count entries. With
     * size 4 and count 2 it shows index 1 and leaves two entries; count must be less than the size
     * or the lookup throws.
     */
    public void popFragments(int count) {
        if (mainActivityRef == null || mainActivityRef.get() == null)
            return;

        if (mainActivityRef.get().getCurrentFocus() != null)
            UiUtils.hideKeyboard(mainActivityRef.get().getCurrentFocus());

        BaseFragment fragment = fragmentStack.get(fragmentStack.size() - count - 1);
        FragmentTransaction transaction = mainActivityRef.get().getSupportFragmentManager().beginTransaction();
        // Older API levels get the full-translate enter animation instead of the half-translate
        // one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            transaction.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        else
            transaction.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R.anim.fragment_pop_out);
        // The earlier fragment is reused with its own tag, and this replace is not added to the
        // back stack.
        transaction.replace(mainActivityRef.get().getContentFrame().getId(), fragment, fragment.getTag());
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < count; i++) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }
    }

    /**
     * Throws if setActivationCodeActivity was never called, and returns null once that activity
     * has been collected.
     */
    public ActivationCodeActivity getActivationCodeActivity() {
        return activationActivityRef.get();
    }

    public MainActivity getMainActivity() {
        return mainActivityRef.get();
    }

    /**
     * One entry left means the root is showing, so back clears the list and finishes the activity;
     * an empty list does nothing.
     */
    public void handleBackPress() {
        if (mainActivityRef == null || mainActivityRef.get() == null)
            return;

        if (busyCount.intValue() != 0)
            return;

        if (fragmentStack.size() == 1) {
            // exit
            fragmentStack.clear();
            mainActivityRef.get().finish();
        } else if (!fragmentStack.isEmpty()) {
            popFragment();
        }
    }

    public void addFragment(BaseFragment fragment) {
        pushFragment(fragment, null, false, 0, 0);
    }

    /**
     * replaceLast removes the current top from the list only, since the transaction replaces the
     * frame either way. The animation arguments only need to be positive, because the animations
     * applied are fixed and chosen by API level.
     */
    public void pushFragment(BaseFragment fragment, String tag, boolean replaceLast,
                             int enterAnimation, int exitAnimation) {
        if (mainActivityRef == null || mainActivityRef.get() == null)
            return;

        if (mainActivityRef.get().getCurrentFocus() != null)
            UiUtils.hideKeyboard(mainActivityRef.get().getCurrentFocus());

        BaseFragment listenerFragment = null;
        if (!fragmentStack.isEmpty()) {
            listenerFragment = fragmentStack.get(fragmentStack.size() - 1);
        }
        FragmentTransaction transaction = mainActivityRef.get().getSupportFragmentManager().beginTransaction();

        if (replaceLast && listenerFragment != null) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }
        if (enterAnimation > 0 && exitAnimation > 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_half_translate);
            else
                transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
        transaction.replace(mainActivityRef.get().getContentFrame().getId(), fragment, tag);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the push go ahead even after the activity saved its state,
        // at the cost of that transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();

        // The list is updated after the commit, so the exemption check below sees the pushed
        // fragment as the top.
        fragmentStack.add(fragment);

        // If the interstitial show limit hasn't been reached yet, load a new interstitial
        if (InterstitialConfig.showInterstitials && interstitialsShown < 2 &&
                !adExemptFragments.contains(fragmentStack.get(fragmentStack.size() - 1).getClass().getSimpleName())) {
            // A new ad object is created for each qualifying push, and its listener shows it once
            // it has loaded.
            interstitialAd = new InterstitialAd(mainActivityRef.get());
            interstitialAd.setAdUnitId(mainActivityRef.get().getString(R.string.interstitial_full_screen));

// Create ad request
            interstitialAd.loadAd(mainActivityRef.get().buildAdRequest());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitialIfReady();
                }
            });
        }
    }

    /**
     * Passing positive animation ids makes pushFragment apply its enter and exit animations.
     */
    public void pushFragmentWithAnimation(BaseFragment animationFragment) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            pushFragment(animationFragment, null, false, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        else
            pushFragment(animationFragment, null, false, R.anim.fragment_in, R.anim.fragment_out_full_translate);
    }

    public void setActivationCodeActivity(ActivationCodeActivity activity) {
        activationActivityRef = new WeakReference<>(activity);
    }

    public void setMainActivity(MainActivity activity) {
        // A weak reference, so this singleton never keeps a destroyed activity alive.
        mainActivityRef = new WeakReference<>(activity);
    }
}
