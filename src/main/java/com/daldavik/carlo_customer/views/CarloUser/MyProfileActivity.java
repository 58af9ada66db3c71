/*
 * Fills a read-only profile entirely from AppPreferences; nothing is fetched from the server here.
 * The name, email, phone, birthday and city label are set as text, and the avatar comes from the
 * picture URL, with the initials used in its place. Tapping tv_details opens EditProfileActivity,
 * whose save updates the same preferences.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.url.ApiUrl;
import app.wallet.Order;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;
import com.daldavik.carlo_customer.masters.CarloApplication;

/**
 * Shows the stored customer and leads to EditProfileActivity. The fields are filled in onResume,
 * so the stored customer is shown again when the edit screen returns.
 */
public class MyProfileActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before super.onCreate, because setupViews looks up imageView in
        // it.
        setContentView(R.layout.activity_my_profile);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profile_title));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateProfile();
    }

    @Override
    public void setupViews() {
        imageView = findViewById(R.id.customer_imageView);
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.tv_details).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_details)
            startActivity(new Intent(getActivityContext(), EditProfileActivity.class));
    }

    private void populateProfile() {
        AppPreferences preferences = AppPreferences.from(getActivityContext());
        Order customer = preferences.getUser();

        // Both stored names must be non-null. concat throws on a null, and a null first name fails
        // on the call itself.
        String fullName = customer.getFirstName().concat(" ".concat(customer.getLastName()));
        ((TextView) findViewById(R.id.customerName_textView)).setText(fullName);
        ((TextView) findViewById(R.id.customerEmail_textView)).setText(customer.getEmail());
        ((TextView) findViewById(R.id.tv_phone)).setText(customer.getPhone());
        ((TextView) findViewById(R.id.tv_birthday)).setText(customer.getBirthday());
        // The same city label as the More tab.
        if (preferences.getCity().equals("es"))
            ((TextView) findViewById(R.id.tv_city)).setText(getString(R.string.city_barcelona));
        else
            ((TextView) findViewById(R.id.tv_city)).setText(getString(R.string.city_monaco));

        // A new initials drawable is built on each resume, sized to the view's layout width and
        // height.
        TextDrawable.IConfigBuilder builder = CarloApplication.getAppHelper().beginConfig();
        builder.width(imageView.getLayoutParams().width);
        builder.height(imageView.getLayoutParams().height);
        TextDrawable drawable = builder.endConfig().buildRound(AppPreferences.getInitials(fullName),
                ColorGenerator.MATERIAL.getColor(fullName));

        // The picture, or the initials while it loads and when it cannot be had.
        Picasso.get().load(new ApiUrl(getActivityContext()).getStoreImageUrl().concat(customer.getProfilePicture()))
                .placeholder(drawable)
                .error(drawable)
                .into(imageView);
    }
}
