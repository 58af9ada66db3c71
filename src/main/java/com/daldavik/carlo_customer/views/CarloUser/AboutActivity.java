/*
 * Drives the about and contact screen: it fills the report-issue and email texts, toggles a
 * contact panel, and turns taps into view intents for policy pages, social pages, chat, the store
 * listing and email. The Facebook and Instagram targets depend on the saved city, with "es"
 * getting one set of pages and every other value the other. The Facebook, Instagram and store
 * launches each try a native app first and fall back to a web address.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

public class AboutActivity extends BaseActivity {

    private Intent buildFacebookIntent(Context context, String httpUrl, String pageId) {
        try {
            // Check if the Facebook app is installed.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            // Use the Facebook app.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
        } catch (Exception e) {
            // Use the Web browser.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
        }
    }

    private void rateApp(){
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void btnFacebook(View v) {
        try {
            // Any exception here, including a missing handler for the chosen intent, is swallowed,
            // so the tap simply does nothing.
            if (AppPreferences.from(getActivityContext()).getCity().equals("es"))
                startActivity(buildFacebookIntent(getActivityContext(), "https://www.facebook.com/sample.page.es","100000000000001"));
            else
                startActivity(buildFacebookIntent(getActivityContext(), "https://www.facebook.com/sample.page.mc","100000000000002"));
        } catch (Exception ignored) {
        }
    }


    public void btnInstagram(View v) {
        Uri uri;
        if (AppPreferences.from(getActivityContext()).getCity().equals("es"))
            uri = Uri.parse("https://instagram.com/sample.page.es");
        else
            uri = Uri.parse("https://instagram.com/sample.page");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the Instagram package makes startActivity throw when that app
        // is missing; the catch then reissues the same URI with no package so any handler can open
        // it.
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    uri));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.info_contact));
        // Reports the screen under the title just set, so changing that string resource changes
        // the tracked name.
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
    }

    @Override
    protected void setupListeners() {
        findViewById(R.id.text_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View container = findViewById(R.id.container);
                // Each tap flips the container between GONE and VISIBLE; a container left
                // INVISIBLE is treated like VISIBLE and goes to GONE.
                if (container.getVisibility() == View.GONE)
                    container.setVisibility(View.VISIBLE);
                else
                    container.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setupViews() {
        TextView contentView = findViewById(R.id.reportIssue_textView);
        String html = getString(R.string.app_report_issue);
        // The string resource holds HTML markup, which fromHtml turns into styled text.
        contentView.setText(Html.fromHtml(html));

        String email = getString(R.string.info_email);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(email);
        // Colours the whole address, from index 0 to its length, before it is appended after the
        // message and a single space, giving message + " " + coloured email.
        str1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, email.length(), 0);
        builder.append(getString(R.string.contact_us_message)).append(" ").append(str1);

        ((TextView) findViewById(R.id.about_email)).setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy))));
                break;
            case R.id.text_terms:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_terms))));
                break;
            case R.id.text_guid:
                final Intent intent = new Intent(getActivityContext(), GuidActivity.class);
                intent.putExtra("from_menu", true);
                startActivity(intent);
                break;
            case R.id.text_faq:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_faq))));
                break;
            case R.id.button:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_website))));
                break;
                case R.id.text_whatsApp:
                final Intent viewIntent =
                        new Intent("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse("https://wa.me/message/EXAMPLE0000000"));
                    startActivity(viewIntent);
                break;
            // The last case needs no break as it ends the switch; ids not listed fall through to
            // nothing.
            case R.id.tv_rate:
                rateApp();
        }
    }

    public void onEmailClicked(View view) {
        try {
            Intent Email = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while the
            // address travels in EXTRA_EMAIL as a one-element array.
            Email.setData(Uri.parse("mailto:"));
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.info_email)});
            Email.putExtra(Intent.EXTRA_SUBJECT, "Sample app feedback");
            startActivity(Intent.createChooser(Email, getString(R.string.choose_app)));
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    public void reportIssue(View view) {
        showTransactionDialog(0);
    }

}
