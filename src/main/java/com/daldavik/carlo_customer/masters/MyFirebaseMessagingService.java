/*
 * Receives push messages and turns their data into system notifications, and registers new push
 * tokens. Each message's data map supplies the title, the text, a numeric type, an optional body
 * and an optional image URL. The type chooses the screen the notification opens: transaction
 * details for type 3, otherwise a notification screen. Type 2 also broadcasts a new cashback
 * balance. If the body cannot be parsed, the notification opens the splash screen.
 */
package com.daldavik.carlo_customer.masters;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.Transaction;
import app.json.parsers.TransactionParser;
import app.ui.common.AppPreferences;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;
import com.daldavik.carlo_customer.views.Other.NotificationActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getData().size();
        remoteMessage.getNotification();

        // The notification is built only from the data map, not from the message's notification
        // part.
        showNotification(remoteMessage.getData());
    }

    /**
     * Stores the token in preferences, sends it to the server, then subscribes to the customer
     * topic. Failures from the server call and the topic call are ignored.
     */
    @Override
    public void onNewToken(final String token) {


        AppPreferences.from(getApplicationContext()).setFcmToken(token);
        CustomerApi.create(new BaseApi(getApplicationContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {

            }
        })).saveToken(token, new ResultListener<String, String>() {
            @Override
            public void onResult(String t, String msg) {
            }
        });

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/carlo_customer_android");
        } catch (Exception exc) {
        }

    }

    /**
     * Returns null when the URL is null or malformed, the connection fails, or the data cannot be
     * decoded. A null result leaves the notification without a picture.
     */
    public Bitmap downloadBitmap(String urlInput) {
        try {
            URL url = new URL(urlInput);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showNotification(Map<String, String> values) {
        String text = values.get("ntf_text");
        String title = values.get("ntf_title");
        // Stays 0 when ntf_type is missing or not a number, because Integer.parseInt throws
        // NumberFormatException in both cases; type 0 takes the generic branch.
        int type = 0;

        try {
            type = Integer.parseInt(values.get("ntf_type"));
        } catch (NumberFormatException ex) {

        }

        Intent intent = null;
        Bitmap bitmap = null;
        // A random notification id is the default, so unrelated notifications do not replace each
        // other.
        int id = new Random().nextInt() * -1;
        try {
            // For type 3 the notification id becomes the transaction id, so a newer notification
            // for the same transaction replaces the older one. The details screen also gets a flag
            // asking it to reset the counter.
            if (type == 3) {
                Transaction tran = new TransactionParser().parse(values.get("ntf_body"));
                id = tran.getId();
                intent = new Intent(this, TransactionDetailsActivity.class);
                intent.putExtra("transaction", tran);
                intent.putExtra("reset_notification_counter", true);
            } else {
                // Type 2 sends the body's cashback value as a notify_balance broadcast and then
                // still builds the generic notification below.
                if (type == 2) {
                    JSONObject obj = new JSONObject(values.get("ntf_body"));
                    Intent balanceIntent = new Intent("notify_balance");
                    balanceIntent.putExtra("balance", obj.getString("cashback"));
                    sendBroadcast(balanceIntent);
                }

                intent = new Intent(this, NotificationActivity.class);
                bitmap = downloadBitmap(values.get("image"));
                intent.putExtra("notification_title", title);
                intent.putExtra("notification_text", text);
                intent.putExtra("image_path", values.get("image"));


            }
        } catch (Exception exc) {
            // Used when the body parse or the JSON read throws; tapping the notification then
            // restarts the app at the splash screen in a fresh task.
            intent = new Intent(this, SplashScreenActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);



        }


        // A random request code keeps each PendingIntent distinct, so extras from an earlier
        // notification are not reused. FLAG_ONE_SHOT lets it fire once; from Android 12 a
        // PendingIntent must also say whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title falls back to the app name when it is null, empty or the literal string
        // "null".
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "carlo_customer")
                .setSmallIcon(R.drawable.ic_notification_bar)
                .setColor(getResources().getColor(R.color.colorPrimary))

                .setContentTitle(title == null || title.equals("null") || title.equals("") ? getString(R.string.app_name) : title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(pendingIntent);

        // When an image was downloaded, the picture style replaces the big text style set above.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            notificationBuilder.setStyle(style);
        }

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from Android O onward; creating a channel that already
        // exists leaves it unchanged, so doing this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("carlo_customer", "carlo_customer", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }


}
