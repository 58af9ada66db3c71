/*
 * Holds the request setup shared by the API subclasses: headers taken from preferences, plus the
 * signed-in user's auth token, both applied to a request before it is sent.
 */
package app.api;

import android.content.Context;

import app.network.request.ErrorContext;
import app.network.request.ErrorListener;
import app.network.request.JsonApiRequest;
import app.ui.common.AppPreferences;

import com.android.volley.AuthFailureError;

public class BaseApi extends ErrorContext {

    public BaseApi(Context context, ErrorListener errorListener) {
        super(context, errorListener);
    }

    /**
     * Callers may invoke this on any request; the token is set only while preferences report a
     * signed-in user.
     */
    protected void addToken(JsonApiRequest request) {
        if(AppPreferences.from(getContext()).isLoggedIn())
            request.setAuthToken(AppPreferences.from(getContext()).getUser().getToken());
    }

    protected void addCommonParams(JsonApiRequest request) {
        // If getHeaders throws Volley's AuthFailureError, the stack trace is printed, the headers
        // after that point are skipped, and the caller carries on.
        try {
            request.getHeaders().put("lang", AppPreferences.from(getContext()).getLanguage());
            request.getHeaders().put("city", AppPreferences.from(getContext()).getCity());
            request.getHeaders().put("version", "3.1.2");
            request.getHeaders().put("os","android");
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
    }

}
