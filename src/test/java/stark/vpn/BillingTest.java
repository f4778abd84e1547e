/*
 * Drives MainActivity's billing path through AppHost, whose bound billing service returns whatever
 * purchases a test adds with addOwnedPurchase before launch. Each test builds its own AppHost, and
 * the After method stops that host's backend. Results are read from the static fields MainActivity
 * keeps (billingHelper, hasActiveSubscription, activeSku, isAutoRenewing) and from the licence
 * option kept in shared preferences. The tests rely on AppHost resetting those statics at
 * construction.
 */
package stark.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stark.vpn.dialog.BuyNowDialog;
import stark.vpn.inappbilling.IabHelper;
import stark.vpn.inappbilling.Inventory;
import stark.vpn.model.ActivationState;
import stark.vpn.utilities.UiUtils;

/** Set-up, inventory and purchase flow against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase data in the form the store returns it; the yearly variant used below is made by
     * swapping the word inside the product id, so both keep the same autoRenewing flag.
     */
    private static final String MONTHLY = "{\"productId\":\"monthly_subscription_new\",\"autoRenewing\":true}";
    /**
     * Every test assigns this before anything else, which stop() depends on.
     */
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Produces a SHA1withRSA signature of the exact data bytes, Base64 encoded without line
     * breaks, so the check passes only for that same text and the matching public key.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void withNoSubscriptionTheAppStoresNoLicenceAndOffersActivationAndBuying() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        assertTrue(MainActivity.billingHelper.subscriptionsSupported());
        assertFalse(MainActivity.hasActiveSubscription);
        assertEquals(ActivationState.STATE_NONE, host.prefs().getInt("current_active_option", 0));
        ListView drawer = main.findViewById(R.id.lst_menu_items);
        assertEquals(6, drawer.getAdapter().getCount());
    }

    @Test
    public void theMonthlyPurchaseRunsThroughTheStandInAndGrantsNothing() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        host.chooseDrawerEntry(main.getString(R.string.buy_now));
        AtomicReference<String> outcome = new AtomicReference<>();
        // The wrapper is installed after the dialog opens but before the month button is tapped,
        // and it forwards to the app's own listener so the app still handles the result; outcome
        // holds the success flag and the purchase as text.
        IabHelper.PurchaseFinishedListener appListener = main.purchaseFinishedListener;
        main.purchaseFinishedListener = (result, purchase) -> {
            outcome.set(result.isSuccess() + " " + purchase);
            appListener.onPurchaseFinished(result, purchase);
        };
        BuyNowDialog dialog = (BuyNowDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.subscription_period_prompt),
                ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.month).performClick();
        AppHost.idleUntil(() -> !dialog.isShowing());

        // The flow ends unsuccessful with no Purchase object, so the text is "false null" and no
        // licence is stored.
        assertEquals("false null", outcome.get());
        assertFalse(MainActivity.hasActiveSubscription);
        assertEquals(ActivationState.STATE_NONE, host.prefs().getInt("current_active_option", 0));
    }

    @Test
    public void aPurchaseTheStoreReportsIsRefusedByTheSignatureCheck() throws Exception {
        host = new AppHost();
        // The key pair is made here, so the signature fits the data but not the key the app's own
        // helper checks against; the app drops the purchase and activeSku ends as an empty string.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        host.billing.addOwnedPurchase(MONTHLY, sign(keys, MONTHLY));
        host.launch();
        assertFalse(MainActivity.hasActiveSubscription);
        assertEquals("", MainActivity.activeSku);
        assertEquals(ActivationState.STATE_NONE, host.prefs().getInt("current_active_option", 0));
    }

    @Test
    public void aHelperWithTheSigningKeyCountsOnlyVerifiedPurchases() throws Exception {
        host = new AppHost();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String yearly = MONTHLY.replace("monthly", "yearly");
        host.billing.addOwnedPurchase(MONTHLY, sign(keys, MONTHLY));
        // The yearly entry carries the monthly data's signature, so its check fails and only the
        // monthly purchase may reach the inventory.
        host.billing.addOwnedPurchase(yearly, sign(keys, MONTHLY));
        // A helper given the test key's public half, Base64 encoded like a key string, so it can
        // verify purchases signed by sign().
        IabHelper helper = new IabHelper(host.app,
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        AtomicReference<Inventory> inventory = new AtomicReference<>();
        // Both background threads busy, so the first query is still pending when the second starts.
        CountDownLatch busy = new CountDownLatch(1);
        // Each of the two tasks holds an executor thread until busy.countDown() further down,
        // which only runs after setup has reported subscription support.
        for (int i = 0; i < 2; i++) {
            UiUtils.executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Inside the setup callback the first query is accepted and the second must throw
        // IabAsyncInProgressException; reaching either fail means the one-operation guard let a
        // second operation start.
        helper.startSetup(result -> {
            try {
                helper.queryInventoryAsync((r, inv) -> inventory.set(inv));
                helper.queryInventoryAsync((r, inv) -> fail("second query ran"));
                fail("a second async operation started");
            } catch (IabHelper.IabAsyncInProgressException expected) {
                // one at a time
            }
        });
        // Setup must finish before the blocked threads are released, so the queued first query
        // runs only after the second one was refused.
        AppHost.idleUntil(() -> helper.subscriptionsSupported());
        busy.countDown();
        AppHost.idleUntil(() -> inventory.get() != null);
        assertNotNull(inventory.get().getPurchase("monthly_subscription_new"));
        assertNull(inventory.get().getPurchase("yearly_subscription_new"));
    }

    @Test
    public void theBuyDialogTitleFollowsTheSubscriptionAndHidesTheHeldPlan() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        // The dialog is built directly with no listener and reads the static subscription fields
        // set just before each construction.
        BuyNowDialog.SubscriptionListener none = null;
        // A held yearly plan that is not auto-renewing: the title asks to sign up again and the
        // yearly option is hidden while the monthly one shows.
        MainActivity.hasActiveSubscription = true;
        MainActivity.activeSku = "yearly_subscription_new";
        BuyNowDialog dialog = new BuyNowDialog(main, none);
        assertEquals(main.getString(R.string.subscription_resignup_prompt),
                ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.year).getVisibility());
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.month).getVisibility());

        // An auto-renewing monthly plan: the title offers an update, the monthly price is hidden
        // and the yearly option shows.
        MainActivity.isAutoRenewing = true;
        MainActivity.activeSku = "monthly_subscription_new";
        dialog = new BuyNowDialog(main, none);
        assertEquals(main.getString(R.string.subscription_update_prompt),
                ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.month_price).getVisibility());
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.year).getVisibility());
    }

    @Test
    public void aCodeActivatedUserGetsAToastInsteadOfAPurchaseFlow() throws Exception {
        host = new AppHost();
        MainActivity main = host.launch();
        // The code-activated option is written after launch, so launchSubscription reads it and
        // shows a toast instead of starting a purchase.
        host.prefs().edit().putInt("current_active_option", ActivationState.STATE_CODE_ACTIVATED).commit();
        main.launchSubscription("monthly_subscription_new");
        assertEquals(main.getString(R.string.code_already_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchasesUpdatedBroadcastRequeriesTheInventory() throws Exception {
        host = new AppHost();
        host.launch();
        // A non-empty sku set by hand; the requery the broadcast triggers finds no purchase and
        // resets it to an empty string, which is what the wait detects.
        MainActivity.activeSku = "monthly_subscription_new";
        host.app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        AppHost.idleUntil(() -> "".equals(MainActivity.activeSku));
    }
}
