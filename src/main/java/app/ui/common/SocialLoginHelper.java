/*
 * Brings Google and Facebook sign-in together and reports the resulting profile (email, names,
 * provider id, picture URL and provider name) to a LoginCallback. For Google, the caller starts
 * the intent from getSignInIntent and passes the returned task to handleGoogleSignIn. For
 * Facebook, startFacebookLogin sets up the supplied LoginButton and clickLoginButton presses it.
 * The SDK delivers the result through the CallbackManager, which is why getCallbackManager exposes
 * it. logoutFacebook revokes the app's permissions, then clears the stored user and restarts the
 * app at a screen chosen by city. Failures are shown as toasts, and the callback is not called.
 */
package app.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.StartActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class SocialLoginHelper {

    /**
     * Used for toasts and for building the Google sign-in client.
     */
    private Context context;
    private LoginCallback callback;
    private GoogleSignInClient googleClient;
    private CallbackManager callbackManager;
    private LoginButton loginButton;


    public SocialLoginHelper(Context context, LoginCallback callback, LoginButton loginButton) {

        this.context = context;
        this.callback = callback;

        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Email and basic profile are requested because handleGoogleSignIn reads the email, the
        // given and family names, and the photo.
        gso.requestEmail();
        gso.requestProfile();

        googleClient = GoogleSignIn.getClient(context, gso.build());

        // Created once per helper; startFacebookLogin registers its callback with this manager.
        callbackManager = CallbackManager.Factory.create();

        this.loginButton = loginButton;
    }

    public Intent getSignInIntent() {
        return googleClient.getSignInIntent();
    }

    public void clickLoginButton() {
        // startFacebookLogin must run first so the permissions and the result callback are set on
        // the button before the press.
        loginButton.performClick();
    }
    public static void logoutFacebook(Context context, String city) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current Facebook token, the method returns without logging out, clearing the
        // user or restarting.
        if (accessToken == null) {
            return;
        }
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/permissions", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Runs whether the DELETE succeeded or failed: the app restarts first, then the
                // local Facebook session is logged out.
                SocialLoginHelper.restartApp(context,city);
                LoginManager.getInstance().logOut();
            }
        });
        request.setHttpMethod(HttpMethod.DELETE);
        request.executeAsync();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }


    /**
     * Clears the stored profile but writes the city back, so the restarted app still knows it.
     */
    private static void restartApp(Context context, String city) {
        AppPreferences.from(context).clearUser();
        AppPreferences.from(context).setCity(city);
        Intent intent;
        // "mc" and "es" open StartActivity, and any other city opens the splash screen.
        if (city.equals("mc") || city.equals("es")) intent = new Intent(context, StartActivity.class);
        else intent = new Intent(context, SplashScreenActivity.class);
        // These flags clear the existing back stack, so the user cannot navigate back into screens
        // from before the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void startFacebookLogin() {

        // The email permission is needed because the profile below is rejected when it has no
        // email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Any current session is logged out first, so pressing the button runs a new login.
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
        }
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Bundle facebookData = parseFacebookProfile(object);
                                // Null means reading the JSON threw, which includes a null object
                                // from a failed request.
                                if (facebookData == null) {
                                    Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                                }
                                else if (facebookData.containsKey("email")) {
                                    callback.onLoginSuccess(
                                            facebookData.getString("email"),
                                            facebookData.getString("first_name"),
                                            facebookData.getString("last_name"),
                                            facebookData.getString("id"),
                                            "http://graph.facebook.com/" + facebookData.getString("id") + "/picture?type=large",
                                            "facebook");
                                }
                                else {
                                    Toast.makeText(context, context.getString(R.string.error_facebook_email), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only these four fields are asked for; they are the only keys
                // parseFacebookProfile copies.
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; the catch below then shows a
            // generic error toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // A missing photo is passed on as an empty string rather than null.
            String photoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            callback.onLoginSuccess(account.getEmail(),
                    account.getGivenName(),
                    account.getFamilyName(),
                    account.getId(),
                    photoUrl,
                    "google");

        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately

            Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    private Bundle parseFacebookProfile(JSONObject object) {
        // Only the keys present in the JSON are copied, so a missing name reaches the callback as
        // null through Bundle.getString.
        Bundle bundle = new Bundle();
        try {
            if (object.has("id"))
                bundle.putString("id", object.getString("id"));
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            return bundle;
        }
        catch (Exception e) {
            return null;
        }

    }

    /**
     * provider is "facebook" or "google", as passed by the two login paths.
     */
    public interface LoginCallback {
        void onLoginSuccess(String email, String firstName,
                            String lastName, String userId,
                            String profileImage, String provider);
    }
}
