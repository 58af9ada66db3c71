/*
 * Displays a notification's title, text and optional image, all read from intent extras. onCreate
 * inflates the layout, and readIntentData then fills the views, which relies on setupViews having
 * already assigned the view fields. The image is loaded with Picasso using the logo as placeholder
 * and error image, and submitting the form just closes the screen.
 */
package com.daldavik.carlo_customer.views.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.common.ScreenTracker;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;

public class NotificationActivity extends BaseFormActivity {
    TextView notificationTextView;
    TextView titleTextView;
    String notificationTitle;
    String notificationText;
    ImageView notificationImageView;
    /**
     * Replaced by the intent extra, which can be null when the extra is absent.
     */
    String imagePath = "";

    public void readIntentData() {
        loadSettings();
        notificationText = getIntent().getStringExtra("notification_text");
        notificationTitle = getIntent().getStringExtra("notification_title");
        // A missing title extra or the literal text "null" counts as no title and leaves the
        // layout's default, as the service does for the notification's title.
        if( !String.valueOf(notificationTitle).equals("null"))
            titleTextView.setText(notificationTitle);
        imagePath = getIntent().getStringExtra("image_path");
        notificationTitle = getIntent().getStringExtra("notification_title");
        showNotificationContent();

    }

    public void showNotificationContent() {


        notificationTextView.setText(notificationText);

        // A missing extra or the literal text "null" skips the image, leaving the view's
        // visibility as the layout sets it.
        if(imagePath != null && !imagePath.equals("null")) {
            notificationImageView.setVisibility(View.VISIBLE);
            try {
                // Picasso shows the logo while loading and if loading fails; the catch hides the
                // image when building the request throws, such as for an empty path.
                RequestCreator request= Picasso.get().load(imagePath);
                request.error(R.drawable.ic_original_logo);
                request.placeholder(R.drawable.ic_original_logo);
                request.into(notificationImageView);

            } catch (Exception | OutOfMemoryError ex) {
                notificationImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate so the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_notification);
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from finishing the activity when it is shown as a
        // dialog.
        setFinishOnTouchOutside(false);
        ScreenTracker.forActivity(this,"Notification");

        readIntentData();
    }

    @Override
    public void setupViews() {
        this.titleTextView= (TextView) findViewById(R.id.textView_notificationTitle);
        this.notificationTextView= (TextView) findViewById(R.id.notificationTextView);
        this.notificationImageView = (ImageView) findViewById(R.id.notification_image);
    }

    @Override
    public void onSubmit() {
        finish();
    }
}
