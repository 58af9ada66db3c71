/*
 * Drives the customer app's wallet and scan-to-pay screens under Robolectric against the local
 * backend that TestApp starts. Each test signs a customer in, either through TestApp.signIn or by
 * registering a fresh one over HTTP with call. It then walks ScanActivity's navigation graph by
 * feeding a scanner answer through scanned, typing into fields and pressing buttons. The type and
 * click helpers idle the main looper after each input, so the app's posted work runs before the
 * next check, and waitUntil also waits for answers that Volley delivers from its own threads.
 * Tests that watch requests add a listener to the app's shared RequestQueue and remove it
 * afterwards.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import app.network.request.RequestQueueManager;
import app.ui.common.AppPreferences;

import com.daldavik.carlo_customer.views.CarloUser.CreditCardActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.ScanActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16 and J17: the wallet tab, and paying a merchant by scanning its QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** The system starts the manifest's library providers before the app; Robolectric does not. */
    @Before
    public void startProviders() {
        TestApp.startProviders();
    }

    /**
     * Pays 10 using 1 of the 1.25 cashback. The summary shows 10.00 paid, 1.00 used, 0.45 earned
     * and 9.00 debited (10 less 1), and the wallet then reads 0.70, that is 1.25 - 1.00 + 0.45.
     */
    @Test
    public void payFromTheWalletWithPartOfTheBalance() throws IOException {
        // A fresh customer with a card, PIN 1234 and 1.25 of cashback (10% of a 12.50 payment).
        String token = freshCustomer(true);
        // Seeds the cashback through the API before HomeActivity opens, so the balance it loads is
        // already 1.25; call fails the test if the server's status is false.
        call(token, "generate_transaction", "code=QR-MC-1001&amount=12.50&cashback_amount=0");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView balance = home.get().findViewById(R.id.user_balance);
        waitUntil(() -> balance.getText().toString().equals("1.25"));
        // Hidden for this freshly registered customer, while the unverified-email test below finds
        // it visible.
        assertEquals(View.GONE, home.get().findViewById(R.id.container).getVisibility());

        home.get().findViewById(R.id.button_submit).performClick();
        // nextStarted consumes the intent HomeActivity started, so that intent is launched here as
        // a separate ScanActivity.
        Intent scan = nextStarted();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // Paused as the system would while ScanActivity covers it; it is resumed once the payment
        // is done, and only then is the new balance awaited.
        home.pause();
        ScanActivity activity = launch(scan);
        // Answered only after launch has set ScanActivity up and it has started the scanner for a
        // result.
        scanned(activity, "QR-MC-1002");
        waitUntil(() -> at(activity, R.id.scanPriceFragment));
        type(activity, R.id.et_price, "10");
        click(activity, R.id.button_submit);
        // With the price accepted, the flow is at the cashback step, where 1 of the 1.25 balance
        // is spent.
        type(activity, R.id.cashback_editText, "1");
        click(activity, R.id.button_submit);
        // Submitting the cashback opens a confirmation dialog rather than moving on, and its text
        // carries both typed amounts.
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertEquals("Pay 10 €, with 1 € of your cashback?", confirm.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        waitUntil(() -> at(activity, R.id.scanPinFragment));
        // Typing the PIN is enough: no button is pressed before the summary is awaited.
        type(activity, R.id.pin, "1234");

        waitUntil(() -> at(activity, R.id.scanSummaryFragment));
        assertEquals("Payment successful", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("10.00 €", text(activity, R.id.tv_amount));
        assertEquals("-1.00 €", text(activity, R.id.tv_used));
        assertEquals("+0.45 €", text(activity, R.id.tv_earned));
        assertEquals("9.00 €", text(activity, R.id.tv_debited));
        click(activity, R.id.button_submit);
        // The summary's button closes ScanActivity instead of navigating further.
        assertTrue(activity.isFinishing());

        home.resume();
        waitUntil(() -> balance.getText().toString().equals("0.70"));
    }

    /**
     * A payment in flight must survive recreating ScanActivity, and the server must end up with
     * exactly one transaction for this customer this month.
     */
    @Test
    public void turningTheScreenWhileThePaymentIsSentPaysOnce() throws IOException {
        String token = freshCustomer(true);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        scanned(activity, "QR-MC-1002");
        waitUntil(() -> at(activity, R.id.scanPriceFragment));
        type(activity, R.id.et_price, "10");
        click(activity, R.id.button_submit);
        // No cashback is typed, so the confirmation is accepted with the field as the cashback
        // step leaves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        waitUntil(() -> at(activity, R.id.scanPinFragment));
        // The payment request waits on its network thread until the screen has turned.
        CountDownLatch turning = new CountDownLatch(1);
        // The app sends through this same queue from RequestQueueManager's instance, so the
        // listener sees the app's payment request.
        RequestQueue queue = RequestQueueManager.getInstance(TestApp.context()).getQueue();
        RequestQueue.RequestEventListener hold = (request, event) -> {
            // Only the payment call is held; every other request goes on as usual.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("generate_transaction")) {
                // Volley asks the request's retry policy for its timeout on the network thread as
                // it sends. This override therefore blocks that thread until the latch opens, for
                // at most 10 seconds, and then allows 40000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        try {
                            turning.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        return 40000;
                    }
                });
            }
        };
        queue.addRequestEventListener(hold);
        type(activity, R.id.pin, "1234");
        // While the payment is held, the app is back at the scan step, and that is where the
        // screen is turned.
        waitUntil(() -> at(activity, R.id.scanFragment));
        // recreate destroys and rebuilds the activity as a rotation does; the summary is then
        // awaited on the new instance, not the old one.
        ScanActivity turned = controller.recreate().get();
        // Released only after the recreate, so the answer reaches the app after the turn.
        turning.countDown();
        waitUntil(() -> at(turned, R.id.scanSummaryFragment));
        java.time.LocalDate today = java.time.LocalDate.now();
        // A count of 1 shows the payment was sent once and not repeated by the recreate. Month and
        // year are today's, so the new customer's only payment falls in the page asked for.
        assertEquals(1, call(token, "customer_transactions", "page=1&month=" + today.getMonthValue() + "&year=" + today.getYear())
                .getAsJsonObject("data").getAsJsonArray("data").size());
        // Takes the hold off the shared queue so it cannot affect later requests.
        queue.removeRequestEventListener(hold);
    }

    /**
     * For dan, whose email is unverified, the container is shown. Pressing submit opens a dialog
     * with a form instead of starting the scanner, and submitting that form shows the sent-email
     * toast and dismisses the dialog.
     */
    @Test
    public void anUnverifiedEmailIsAskedForInsteadOfTheScanner() {
        TestApp.signIn("mc", "dan@example.org", "Secret123");
        HomeActivity home = launch(new Intent(TestApp.context(), HomeActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.container).getVisibility());
        home.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.form_container) != null);
        // Nothing was started, so the scanner is not reached while the email is unverified.
        assertNull(shadowOf(home).getNextStartedActivity());

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> "A verification e-mail has been sent to dan@example.org.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    /**
     * Walks the pay flow's refusals: a zero price, cashback above the balance, a lone dot, a wrong
     * PIN, and finally leaving the PIN step before its check answers.
     */
    @Test
    public void mistakesAreRefused() {
        TestApp.signIn("mc", "bo@example.org", "Secret123");
        ScanActivity activity = launch(new Intent(TestApp.context(), ScanActivity.class));
        scanned(activity, "QR-MC-1002");
        waitUntil(() -> at(activity, R.id.scanPriceFragment));
        type(activity, R.id.et_price, "0");
        click(activity, R.id.button_submit);
        assertEquals(activity.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(at(activity, R.id.scanPriceFragment));

        type(activity, R.id.et_price, "5");
        click(activity, R.id.button_submit);
        // One more than the stored user's cashback, so it exceeds the balance whatever bo's
        // account holds.
        String more = AppPreferences.from(TestApp.context()).getUser().getCashback().add(java.math.BigDecimal.ONE).toString();
        type(activity, R.id.cashback_editText, more);
        click(activity, R.id.button_submit);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.balance_validation_1)));
        assertTrue(at(activity, R.id.scanCashbackFragment));
        // A lone dot is refused with the numbers-only message rather than read as a number.
        type(activity, R.id.cashback_editText, ".");
        click(activity, R.id.button_submit);
        assertEquals(activity.getString(R.string.error_numbers_only), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.cashback_editText, "0");
        click(activity, R.id.button_submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        waitUntil(() -> at(activity, R.id.scanPinFragment));
        type(activity, R.id.pin, "9999");
        waitUntil(() -> "Wrong PIN code.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong PIN clears the field, so the next try starts empty, and the flow stays on the
        // PIN step.
        assertEquals("", text(activity, R.id.pin));
        assertTrue(at(activity, R.id.scanPinFragment));

        // Leaving the PIN screen while the right PIN is checked sets no payment step.
        AtomicBoolean answered = new AtomicBoolean();
        // Any finished request counts; the only one expected here is the PIN check started by the
        // text below.
        RequestQueue.RequestEventListener done = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.set(true);
            }
        };
        RequestQueueManager.getInstance(TestApp.context()).getQueue().addRequestEventListener(done);
        ((EditText) activity.findViewById(R.id.pin)).setText("1234");
        // The PIN is set without the type helper, so the main looper is not idled between entering
        // it and pressing back. Back therefore leaves for the cashback step before the check
        // answers.
        activity.onBackPressed();
        waitUntil(answered::get);
        RequestQueueManager.getInstance(TestApp.context()).getQueue().removeRequestEventListener(done);
        // The late answer does not move the flow on: it stays where back took it.
        assertTrue(at(activity, R.id.scanCashbackFragment));
    }

    /**
     * A customer with no card is sent to CreditCardActivity for a result with request code 1001 as
     * soon as a code is scanned.
     */
    @Test
    public void aCustomerWithoutACardIsSentToRegisterOne() throws IOException {
        freshCustomer(false);
        ScanActivity activity = launch(new Intent(TestApp.context(), ScanActivity.class));
        scanned(activity, "QR-MC-1001");
        ShadowActivity.IntentForResult card = waitForResult(activity);
        assertEquals(CreditCardActivity.class.getName(), card.intent.getComponent().getClassName());
        assertEquals(1001, card.requestCode);
    }

    @Test
    public void aCancelledScanClosesTheScreen() {
        TestApp.signIn("mc", "bo@example.org", "Secret123");
        ScanActivity activity = launch(new Intent(TestApp.context(), ScanActivity.class));
        // A null text answers with RESULT_CANCELED and no data intent, as the scanner does when
        // backed out of.
        scanned(activity, null);
        assertEquals("Scan canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Hands the scanner's answer back the way zxing's CaptureActivity returns it (null: cancelled). */
    private static void scanned(Activity activity, String text) {
        // Consumes the request ScanActivity started; the assert makes sure the answer goes back to
        // zxing's scanner request and not some other.
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // The scanned text goes under the SCAN_RESULT extra, which is where zxing's
        // IntentIntegrator reads it from.
        Intent result = text == null ? null : new Intent().putExtra("SCAN_RESULT", text);
        shadowOf(activity).receiveResult(scanner.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    private static ShadowActivity.IntentForResult waitForResult(Activity activity) {
        // A one-element array holds the result because the lambda can only assign through an
        // effectively final reference.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    private static boolean at(Activity activity, int destination) {
        // R.id.fragment is ScanActivity's navigation host; the sign-up screens use
        // nav_host_fragment instead.
        return Navigation.findNavController(activity, R.id.fragment).getCurrentDestination().getId() == destination;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling lets posted work and navigation run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Registers a new mc customer through the server's API, with a card and PIN 1234 or none, and signs in. */
    private static String freshCustomer(boolean cardAndPin) throws IOException {
        TestApp.startBackend();
        // nanoTime makes each email new, because the backend is started once and keeps earlier
        // registrations across tests.
        String email = "scan" + System.nanoTime() + "@example.org";
        // Registers over HTTP rather than through the app; the bearer token in the reply
        // authorises the later calls.
        String token = call(null, "register", "first_name=Sam&last_name=Scan&city_id=1&password=Secret123&email=" + email)
                .getAsJsonObject("data").get("token").getAsString();
        if (cardAndPin) {
            // The card id that register_card returns is what confirm_card takes, and the PIN is
            // set only after the card is confirmed.
            String card = call(token, "register_card", "").getAsJsonObject("data").get("lw_card_id").getAsString();
            call(token, "confirm_card", "lw_card_id=" + card);
            call(token, "change_pin_code", "new_pin_code=1234&new_pin_code_confirmation=1234");
        }
        // Signing in through the app's API stores the user, so the screens see the new customer.
        TestApp.signIn("mc", email, "Secret123");
        return token;
    }

    private static JsonObject call(String token, String resource, String form) throws IOException {
        // The base URL comes from the property TestApp.startBackend sets, so the backend must
        // already be started; the mc city header matches the city the customers sign in to.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.base.url") + "api/customer/" + resource).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("city", "mc");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setDoOutput(true);
        // Closing the stream sends the form. getInputStream then throws IOException for an HTTP
        // error status, which fails the test.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // The whole reply is the assertion message, so a refused call shows the server's answer.
        assertTrue(reply.toString(), reply.get("status").getAsBoolean());
        return reply;
    }
}
