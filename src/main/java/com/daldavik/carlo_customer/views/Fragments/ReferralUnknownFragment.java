/*
 * Referral screen where the user types a referral code. Submitting a non-empty trimmed code asks
 * the server for the referrer's name with getReferrer. A confirmation dialog then shows that name,
 * and on confirm setMyReferrer saves the code and the user leaves for the home or guide activity.
 * Cancelling instead sends "-1" through setMyReferrer and leaves the same way once that succeeds.
 * Each request builds its own CustomerApi whose error listener restores the form and shows the
 * message as a toast.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.api.BaseApi;
import app.api.CustomerApi;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.GuidActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;

/**
 * A {@link Fragment} for the referral process where the user enters the referral code in an
 * {@link androidx.appcompat.widget.AppCompatEditText}.
 */
public class ReferralUnknownFragment extends Fragment implements View.OnClickListener {

    /**
     * The field the user types the referral code into; its text is trimmed before any check or
     * request.
     */
    private AppCompatEditText emailEditText;
    private View formContainer;
    private ProgressBar progressBar;

    /**
     * Cross-fades the form and the progress bar over the system long animation time. Visibility is
     * set at once, alpha animates to 0 or 1, and each end listener sets visibility again to match
     * the final state.
     */
    private void setLoading(boolean loading) {
        int integer = getResources().getInteger(android.R.integer.config_longAnimTime);
        formContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        formContainer.animate().setDuration(integer).alpha(loading ? 0f : 1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(integer).alpha(loading ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shared exit after a saved or skipped referral. The from_menu extra on the hosting activity's
     * intent picks HomeActivity, otherwise GuidActivity. FLAG_ACTIVITY_CLEAR_TOP plus finish
     * removes this screen from the back stack.
     */
    private void navigateAfterSuccess() {
        Intent intent;
        if (getActivity().getIntent().hasExtra("from_menu")) {
            intent = new Intent(getContext(), HomeActivity.class);
        } else {
            intent = new Intent(getContext(), GuidActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Cancels all pending requests.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        RequestQueueManager.getInstance(getContext()).cancelAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_submit) {
            // Trimming makes input of only spaces count as empty, so it shows the required-field
            // error instead of sending a request.
            final String referralCode = emailEditText.getText().toString().trim();
            if (TextUtils.isEmpty(referralCode)) {
                emailEditText.setError(getString(R.string.error_field_required));
                emailEditText.requestFocus();
            } else {
                setLoading(true);
                CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                    @Override
                    public void onError(ErrorKind error, String message) {
                        setLoading(false);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }));
                // Success passes the referrer's name to the dialog together with the code as
                // typed; nothing is saved until the dialog is confirmed.
                customerApi.getReferrer(referralCode, new ResultListener<String, String>() {
                    @Override
                    public void onResult(String referrerName, String message) {
                        setLoading(false);
                        showConfirmDialog(referrerName, referralCode);
                    }
                });
            }
        } else if (id == R.id.cancel_button) {
            // Cancel still makes a request with the fixed code "-1". Navigation happens only when
            // that request succeeds, so an error keeps the user here with a toast.
            setLoading(true);
            CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                @Override
                public void onError(ErrorKind error, String message) {
                    setLoading(false);
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }));
            customerApi.setMyReferrer("-1", new ResultListener<String, String>() {
                @Override
                public void onResult(String errorMessage, String successMessage) {
                    navigateAfterSuccess();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_referral_unknown, container, false);
        emailEditText = root.findViewById(R.id.email_editText);
        formContainer = root.findViewById(R.id.form_container);
        progressBar = root.findViewById(R.id.proccess_indicator);

        TextView textTextView = root.findViewById(R.id.textView);
        // The Html.fromHtml overload with a mode flag exists from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textTextView.setText(Html.fromHtml(getString(R.string.enter_referral_code), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textTextView.setText(Html.fromHtml(getString(R.string.enter_referral_code)));
        }

        root.findViewById(R.id.button_submit).setOnClickListener(this);
        root.findViewById(R.id.cancel_button).setOnClickListener(this);
        return root;
    }

    /**
     * Builds the confirmation dialog with the referrer's name. Confirming saves the code and
     * leaves; cancelling only dismisses the dialog and keeps the entered code in the field.
     */
    private void showConfirmDialog(@NonNull final String name, @NonNull final String code) {
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the dialog_confirm layout's own
            // background visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm);
        Button submitButton = dialog.findViewById(R.id.button_submit);
        // Set localized texts
        submitButton.setText(getString(R.string.confirm));
        ((TextView) dialog.findViewById(R.id.textView)).setText(getString(R.string.confirmation));
        ((TextView) dialog.findViewById(R.id.text)).setText(getString(R.string.confirmation_referrer, name));
        // Center align
        ((TextView) dialog.findViewById(R.id.textView)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ((TextView) dialog.findViewById(R.id.text)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.show();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request so the fragment's progress bar can be
                // seen while it runs.
                dialog.dismiss();
                setLoading(true);
                CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                    @Override
                    public void onError(ErrorKind error, String message) {
                        setLoading(false);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }));
                customerApi.setMyReferrer(code, new ResultListener<String, String>() {
                    @Override
                    public void onResult(String errorMessage, String successMessage) {
                        // Unlike the cancel path, a saved referrer shows the server's success
                        // message before leaving.
                        Toast.makeText(getContext(), successMessage, Toast.LENGTH_LONG).show();
                        navigateAfterSuccess();
                    }
                });
            }
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
