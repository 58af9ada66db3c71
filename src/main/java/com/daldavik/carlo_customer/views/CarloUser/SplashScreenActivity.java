/*
 * Waits half a second, then asks Firebase Dynamic Links for a link in the launch intent, stores
 * its text (or an empty string) in AppPreferences, and moves on. navigateToNextScreen picks home
 * for a logged-in user, the city picker when no city is stored, and the start screen otherwise.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.common.AppPreferences;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Timer timer = new Timer();
        // The Timer fires once on a background thread after 500 ms; the Task listeners below run
        // on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Its single task has started, so the Timer thread may end.
                timer.cancel();
                handleDeepLink();
            }
        }, 500);

    }

    private void handleDeepLink() {
        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        // These listeners are tied to this activity, so they are removed if it stops before the
        // lookup finishes.
        task.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData linkData) {
                // No link, an empty link and a failed lookup all clear the stored link and
                // continue without the new-task flags.
                if (linkData == null)
                {
                    AppPreferences.from(context).setDynamicLink("");
                    navigateToNextScreen(false);
                    return;
                }
                Uri deepLink = linkData.getLink();
                if (TextUtils.isEmpty(deepLink.toString()))
                {
                    AppPreferences.from(context).setDynamicLink("");
                    navigateToNextScreen(false);
                    return;
                }
                // Only a non-empty link is stored and turns on the new-task flags.
                AppPreferences.from(context).setDynamicLink(deepLink.toString());
                navigateToNextScreen(true);
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppPreferences.from(context).setDynamicLink("");
                navigateToNextScreen(false);
            }
        });
    }

    private void navigateToNextScreen(boolean hasLink) {
        AppPreferences appPreferences = AppPreferences.from(context);
        Intent intent = null;
        if (appPreferences.isLoggedIn()) {
            intent = new Intent(context, HomeActivity.class);
            // A logged-in user with no city gets "mc" as the default, which SignInActivity's city
            // label shows as Monaco.
            if (TextUtils.isEmpty(appPreferences.getCity()))
                appPreferences.setCity("mc");
        }
        else {
            intent = TextUtils.isEmpty(appPreferences.getCity()) ?
            new Intent(context, CityActivity.class) : new Intent(context, StartActivity.class);
        }
        if(hasLink)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        // Finishing the splash screen means back never returns to it.
        finish();
    }
}
