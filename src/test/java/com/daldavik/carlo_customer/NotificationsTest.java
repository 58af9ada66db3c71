/*
 * Checks push handling under Robolectric. push builds a data-only RemoteMessage, hands it to
 * MyFirebaseMessagingService and returns the newest notification posted to the shadow
 * NotificationManager; tap fires that notification's content intent and returns the activity
 * intent it started. Tests then check the notification's fields, the screen it opens, and state
 * changed elsewhere: the stored balance, or the server's notification counter read through
 * profile. The list tests launch NotificationsListActivity and inspect its RecyclerView rows.
 * Accounts are either seeded ones signed in through TestApp or fresh sign-ups.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.ui.common.AppPreferences;
import app.wallet.Gender;
import app.wallet.Order;
import app.wallet.Transaction;

import com.daldavik.carlo_customer.masters.MyFirebaseMessagingService;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.NotificationsListActivity;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;
import com.daldavik.carlo_customer.views.Other.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** J32-J34, N5, N6: push messages, the notification screen and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The shadow records every notification posted during the test, which push and the assertions
     * read back.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands a data message to the service as its host would, and returns what it posted. */
    private static Notification push(String... keyValues) {
        // Only the data entries built below matter to these tests.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        // Keys and values alternate, so an odd number of arguments throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // setupService creates the service and runs onCreate, then the message is delivered to it
        // directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        List<Notification> posted = notifications().getAllNotifications();
        // The last notification posted is taken as this message's; if nothing was posted, get(-1)
        // throws.
        return posted.get(posted.size() - 1);
    }

    /** Taps the notification, and returns the screen it opens. */
    private static Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent makes Robolectric record the activity start that nextStarted
        // then returns.
        notification.contentIntent.send();
        return nextStarted();
    }

    private static Order profile() {
        AtomicReference<Order> profile = new AtomicReference<>();
        // Errors are ignored, so a failed request leaves the reference null and the wait below is
        // never satisfied.
        CustomerApi.create(new BaseApi(context(), (kind, message) -> { }))
                .getProfile("test", (user, message) -> profile.set(user));
        waitUntil(() -> profile.get() != null);
        return profile.get();
    }

    @Test
    public void aBalanceMessageUpdatesTheBalanceHomeShows() throws Exception {
        TestApp.signIn("mc", "bo@example.org", "Secret123");
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        TextView balance = home.findViewById(R.id.user_balance);

        // A type 2 message whose body carries a cashback amount; both the open Home's balance text
        // and the stored user must take the new value.
        Notification notification = push("ntf_type", "2", "ntf_title", "Cashback",
                "ntf_text", "You have new cashback", "ntf_body", "{\"cashback\":\"41.75\"}");
        waitUntil(() -> balance.getText().toString().equals("41.75"));
        assertEquals(new BigDecimal("41.75"), AppPreferences.from(context()).getUser().getCashback());
        assertEquals("You have new cashback", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping this kind opens the generic notification screen.
        assertEquals(NotificationActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void aTransactionMessageOpensThatTransaction() throws Exception {
        TestApp.signUp("nina.push@example.org", Gender.Female);
        Notification notification = push("ntf_type", "3", "ntf_title", "Payment", "ntf_text", "You paid",
                "ntf_body", "{\"id\":77,\"shop_id\":1,\"shop_name\":\"Corner Bakery\",\"amount\":\"12.50\","
                        + "\"cash_paid\":\"10.00\",\"cashback_used\":\"2.50\",\"cashback_earned\":\"1.00\","
                        + "\"cashback_earned_referral\":\"0.00\",\"canceled\":0,\"scanned\":1,"
                        + "\"created_at\":\"2024-05-03 09:15:00\"}");
        // The notification is posted under the transaction's id from the body, so looking up 77
        // finds this same object.
        assertSame(notification, notifications().getNotification(77));
        assertEquals("Payment", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("carlo_customer", notification.getChannelId());

        Intent opened = tap(notification);
        assertEquals(TransactionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The tap hands the parsed transaction to the details screen as a serializable extra.
        assertEquals(77, ((Transaction) opened.getSerializableExtra("transaction")).getId());
        TransactionDetailsActivity details = launch(opened);
        assertEquals("Corner Bakery", ((TextView) details.findViewById(R.id.textView_name)).getText().toString());
        assertTrue("the screen takes the notification away", notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageThatDoesNotParseOpensTheSplashScreen() throws Exception {
        // With no title and a body that is not JSON, the title falls back to the app's name and
        // the tap leads to the splash screen.
        Notification notification = push("ntf_type", "3", "ntf_body", "not json");
        assertEquals(context().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashScreenActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsStored() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        // The token handed to onNewToken is kept in preferences.
        assertEquals("token-42", AppPreferences.from(context()).getFcmToken());
    }

    @Test
    public void theListShowsTheServersNotificationsAndATapOpensTheTransaction() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        // The notification item in Home's menu starts the list screen.
        shadowOf(home).clickMenuItem(R.id.action_notification);
        NotificationsListActivity list = launch(nextStarted());
        RecyclerView rows = list.findViewById(R.id.notification_list);
        // The adapter appears once the list has been loaded.
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals(View.GONE, list.findViewById(R.id.no_notifications).getVisibility());

        // Newest first: the last row is Ann's first payment of the seed.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        View oldest = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertEquals("12-04-2024 12:30:00",
                ((TextView) oldest.findViewById(R.id.textView_notificationDate)).getText().toString());
        assertTrue(((TextView) oldest.findViewById(R.id.textView_notificationTitle)).getText().toString()
                .startsWith("Payment at"));
        // Clicking the row starts the details of that transaction, whose amount comes with it.
        oldest.performClick();
        Intent opened = nextStarted();
        assertEquals(TransactionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new BigDecimal("40.00"), ((Transaction) opened.getSerializableExtra("transaction")).getAmount());
    }

    @Test
    public void aCustomerWithoutNotificationsIsToldSo() {
        TestApp.signUp("nina.quiet@example.org", Gender.Female);
        NotificationsListActivity list = launch(new Intent(context(), NotificationsListActivity.class));
        // The empty-state view turning visible is the sign that an empty list came back.
        waitUntil(() -> list.findViewById(R.id.no_notifications).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.notification_list)).getAdapter().getItemCount());
    }

    @Test
    public void openingANotificationResetsTheCounter() throws Exception {
        TestApp.signIn("mc", "bo@example.org", "Secret123");
        // The seeded account must start with unread notifications, or a reset to zero would prove
        // nothing.
        assertNotEquals(0, profile().getNotificationCounter());
        // No title: the app's name stands in. An image makes a big-picture notification.
        Notification notification = push("ntf_type", "1", "ntf_text", "News for you",
                "image", System.getProperty("api.base.url") + "images/news.png");
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        TestApp.startProviders();
        NotificationActivity screen = launch(tap(notification));
        assertEquals(context().getString(R.string.app_name),
                ((TextView) screen.findViewById(R.id.textView_notificationTitle)).getText().toString());
        assertEquals("News for you", ((TextView) screen.findViewById(R.id.notificationTextView)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_image).getVisibility());
        // Polls the server until opening the screen has brought the counter to zero.
        waitUntil(() -> profile().getNotificationCounter() == 0);

        screen.findViewById(R.id.button_submit).performClick();
        // The screen's button closes it.
        assertTrue(screen.isFinishing());
    }
}
