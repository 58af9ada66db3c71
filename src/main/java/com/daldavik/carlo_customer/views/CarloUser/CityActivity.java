/*
 * Lets the user pick one of two cities, stored as "mc" or "es", then applies the choice in one of
 * three ways chosen by intent extras. Taps on the two images set selectedCity, enable the continue
 * button and restyle the pair. Continue either saves the city and moves on, or, when opened from
 * the menu with a different city, asks for confirmation. Confirming logs out and logs in again,
 * restoring the old city on error; cancelling logs out, signs out of Google when signed in, clears
 * the user and restarts at StartActivity.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.wallet.Order;
import app.api.BaseApi;
import app.api.CustomerApi;
import app.ui.common.AppPreferences;
import app.ui.common.SocialLoginHelper;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

public class CityActivity extends BaseActivity {

    /**
     * Stays empty until a city is read from preferences or tapped; the continue handler ignores
     * taps while it is empty.
     */
    private String selectedCity = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city);
        super.onCreate(savedInstanceState);
        // Either extra means the screen was opened to change an existing choice, so the close
        // button is shown; otherwise it is hidden.
        if (getIntent().getBooleanExtra("from_signing", false) || getIntent().getBooleanExtra("from_menu", false)) // intent to change city
        {
            findViewById(R.id.imageBtnClose).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.imageBtnClose).setVisibility(View.GONE);

    }
    @Override
    protected void setupListeners() {

        final ImageView barcelona = findViewById(R.id.iv_barcelona),
                monaco = findViewById(R.id.iv_monaco);

        final TextView barcelonaText = findViewById(R.id.text3),
                monacoText = findViewById(R.id.textView);

        final Button continueBtn = findViewById(R.id.button);

        // Seeds the choice from the stored city so an unchanged selection can later be detected in
        // onClick.
        selectedCity = AppPreferences.from(getActivityContext()).getCity();

        // A stored "mc" dims the barcelona pair and "es" dims the monaco pair; any other value
        // dims both and disables continue until one is tapped.
        if (selectedCity.equals("mc"))
            dimCity(barcelona, barcelonaText);
        else if (selectedCity.equals("es"))
            dimCity(monaco, monacoText);
        else {
            continueBtn.setEnabled(false);
            dimCity(monaco, monacoText);
            dimCity(barcelona, barcelonaText);
        }

        monaco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tap handlers follow the same order: enable continue, record the code, dim
                // the other pair, then highlight and bounce the tapped one.
                continueBtn.setEnabled(true);
                selectedCity = "mc";

                dimCity(barcelona, barcelonaText);
                highlightCity(monaco, monacoText);
                animateBounce(monaco);
            }
        });

        barcelona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueBtn.setEnabled(true);
                selectedCity = "es";

                dimCity(monaco, monacoText);
                highlightCity(barcelona, barcelonaText);
                animateBounce(barcelona);
            }
        });
    }

    @Override
    public void setupViews() {
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // from_menu is checked before from_signing, so an intent carrying both takes the
                // confirmation path.
                if (!TextUtils.isEmpty(selectedCity)) {
                    if (getIntent().getBooleanExtra("from_menu", false)) {
                        // check if city was changed
                        String savedCity = AppPreferences.from(getActivityContext()).getCity();
                        // An unchanged city needs no logout, so the screen just closes.
                        if (selectedCity.equals(savedCity))
                            finish();
                        else {
                            final Dialog dialog = new Dialog(getActivityContext());
                            // getWindow can return null, hence the guard before styling the
                            // transparent background and slide animation.
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupSlide;
                            }
                            dialog.setContentView(R.layout.dialog_city_question);
                            dialog.show();
                            dialog.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    onConfirm();
                                }
                            });
                            dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    onCancel();
                                }
                            });
                        }
                    } else if (getIntent().getBooleanExtra("from_signing", false)) {
                        // During sign-up the city is saved and RESULT_OK hands control back to the
                        // caller instead of starting a new screen.
                        AppPreferences.from(getActivityContext()).setCity(selectedCity);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppPreferences.from(getActivityContext()).setCity(selectedCity);
                        startActivity(new Intent(getActivityContext(), StartActivity.class));
                        finish();
                    }
                }
                break;
            case R.id.imageBtnClose:
                finish();
                break;
        }
    }

    /**
     * Runs after the user accepts the city change: logs out, then writes selectedCity before the
     * login request is built, keeping the previous value in oldCity for rollback. The login call
     * sends the stored user's email with oldCity; on success the returned Order is saved as the
     * user after clearUser, and HomeActivity is started in a new, cleared task.
     */
    @Override
    protected void onConfirm() {
        final AppPreferences preferences = AppPreferences.from(getActivityContext());

        showProgress(true);
        CustomerApi.create(getRequestHandler()).logout("CityActivity",new ResultListener<String, String>() {
            @Override
            public void onResult(String logoutResult, String logoutResultMsg) {
                final String oldCity = preferences.getCity();

                preferences.setCity(selectedCity);

                // A separate BaseApi with its own ErrorListener is built here instead of reusing
                // getRequestHandler, so a failed login hides progress and puts oldCity back.
                CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {

                    @Override
                    public void onError(ErrorKind errorKind, String message) {
                        showProgress(false);
                        // reset the city
                        preferences.setCity(oldCity);
                        // An authentication failure also clears the stored user and restarts from
                        // the splash screen in a new, cleared task; every error shows its message,
                        // parsed as HTML, in a long toast.
                        if (errorKind == ErrorKind.AuthenticationError) {
                            AppPreferences.from(getActivityContext()).clearUser();
                            Intent mIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                        }
                        Toast.makeText(getApplicationContext(), Html.fromHtml(message), Toast.LENGTH_LONG).show();
                    }
                }))
                .loginWithCity(preferences.getUser().getEmail(), oldCity, new ResultListener<Order, String>() {
                    @Override
                    public void onResult(Order result, String message) {
                        preferences.clearUser();
                        preferences.saveUser(result);
                        Intent intent = new Intent(CityActivity.this.getActivityContext(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });

            }
        });

    }

    /**
     * Runs when the user declines the change dialog. After logout, a Google account is signed out
     * first and the city is applied in the completion callback; a Facebook session is handed to
     * SocialLoginHelper with the selected city, and saveCityAndStart is not called on that branch;
     * anyone else goes straight to saveCityAndStart.
     */
    @Override
    protected void onCancel() {
        // logout the user and save the city then start StartActivity
        showProgress(true);
        CustomerApi.create(getRequestHandler()).logout("CityActivity",new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String msg) {

                if (GoogleSignIn.getLastSignedInAccount(getActivityContext()) != null){
                    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestProfile()
                            .build();

                    GoogleSignInClient client = GoogleSignIn.getClient(getActivityContext(), options);
                    // Passing the activity scopes the listener to its lifecycle, and the city is
                    // saved only once sign-out completes, whatever the task result.
                    client.signOut().addOnCompleteListener(CityActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            saveCityAndStart();
                        }
                    });

                } else if (com.facebook.Profile.getCurrentProfile() != null && com.facebook.AccessToken.getCurrentAccessToken() != null) {

                    SocialLoginHelper.logoutFacebook(getActivityContext(), selectedCity);

                } else
                    saveCityAndStart();
            }
        });

    }

    /**
     * The user is cleared and the new city saved before StartActivity is launched with flags that
     * clear the existing task.
     */
    private void saveCityAndStart(){
        AppPreferences preferences = AppPreferences.from(getActivityContext());

        preferences.clearUser();
        preferences.setCity(selectedCity);

        // start StartActivity
        Intent mIntent = new Intent(getActivityContext(), StartActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    /**
     * Dimming tints the image with a translucent white filter and fades the label; highlightCity
     * removes the filter and sets the dark primary colour.
     */
    private void dimCity(ImageView img, TextView txt) {
        img.setColorFilter(getResources().getColor(R.color.white_transparent));
        txt.setTextColor(getResources().getColor(R.color.primary_dark_transparent));
    }

    private void highlightCity(ImageView img, TextView txt) {
        img.clearColorFilter();
        txt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Loads the bounce animation afresh on each tap and replaces its interpolator with the damped
     * cosine one.
     */
    private void animateBounce(ImageView img) {
        final Animation myAnim = AnimationUtils.loadAnimation(getActivityContext(), R.anim.bounce_button);

        // Damped bounce with time constant 0.2 and frequency 20
        DampedCosineInterpolator interpolator = new DampedCosineInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);

        // Start animating the image
        img.startAnimation(myAnim);
    }

    /**
     * Maps progress t to 1 - e^(-t/damping)·cos(frequency·t). With damping 0.2 and frequency 20,
     * t=0 gives 0, t=0.1 gives about 1 - 0.607·(-0.416) ≈ 1.25, overshooting, and t=1 gives about
     * 0.997, settling near 1.
     */
    class DampedCosineInterpolator implements Interpolator {
        private double frequency;
        private double damping;

        /**
         * The first argument, named amplitude, is stored as damping and acts as the decay time
         * constant.
         */
        DampedCosineInterpolator(double amplitude, double frequency) {
            this.damping = amplitude;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            return (float) (Math.pow(Math.E, -time / damping) * -1
                    * Math.cos(frequency * time) + 1);
        }
    }
}
