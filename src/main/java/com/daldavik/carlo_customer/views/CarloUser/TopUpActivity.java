/*
 * Collects an email address and sends it to CustomerApi.redeemTopUp. On a reply it shows the
 * returned details text, reports RESULT_OK to the caller and closes the screen.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatEditText;

import app.api.CustomerApi;
import app.ui.common.ScreenTracker;
import app.network.request.ResultListener;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;

public class TopUpActivity extends BaseFormActivity {

    /**
     * The field to enter the email
     */
    private AppCompatEditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_top_up);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.top_up));
        ScreenTracker.forActivity(this, getString(R.string.top_up));
    }


    @Override
    public void setupViews() {
        emailEditText = findViewById(R.id.email_editText);
        // progressIndicator and contentView are fields inherited from BaseFormActivity and are
        // bound here to this layout's views.
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);
    }

    @Override
    public void onSubmit() {
        // Trimming makes whitespace-only input count as empty in the check below.
        String email = emailEditText.getText()
                .toString()
                .trim();

        // Empty input marks the field with an error and focuses it, and no request is sent.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.error_field_required));
            emailEditText.requestFocus();
            return;
        }

        showProgress(true);
        CustomerApi api = CustomerApi.create(getRequestHandler());
        // Only the result callback is handled here. Progress is not turned off because finish()
        // closes the screen right after the toast.
        api.redeemTopUp(email, new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String details) {
                showToast(details);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
