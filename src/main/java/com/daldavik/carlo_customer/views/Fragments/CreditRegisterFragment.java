/*
 * Runs card registration inside a WebView. loadPaymentPage asks CustomerApi.registerCard for a
 * JSON reply holding a page url and a card id, then loads that url with the user's language
 * appended. handleUrl then intercepts the page's redirects. On the success path it calls
 * confirmCard with the stored card id, saves the returned card id and date on the stored user, and
 * moves to the success screen. The error and cancel paths go straight to their screens. A failed
 * request shows an indefinite snackbar whose refresh action repeats the failed step.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.Order;
import app.ui.common.AppPreferences;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;

import com.google.android.material.snackbar.Snackbar;
import com.daldavik.carlo_customer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRegisterFragment extends Fragment {

    ProgressBar progressBar;
    WebView webView;
    /**
     * This stays null until registerCard returns. Until then, the success redirect is not
     * intercepted.
     */
    private String cardId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_register, container, false);
        progressBar = view.findViewById(R.id.proccess_indicator);
        webView = view.findViewById(R.id.webView);
        // With no cache, the page is always fetched fresh. JavaScript and automatic windows are
        // enabled for it.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The toast is skipped once the fragment has no context, for example after it is
                // detached.
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            }

            // The string overload serves older platforms and the request overload serves LOLLIPOP
            // and later. Both defer to handleUrl, and returning true stops the WebView from
            // loading the url itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

        });
        loadPaymentPage();
        return view;
    }

    private void loadPaymentPage() {
        progressBar.setVisibility(View.VISIBLE);
        // On failure, the snackbar's refresh action calls this method again, which requests a new
        // page url.
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String response) {
                progressBar.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(webView, response, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.refresh), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPaymentPage();
                    }
                });
                snackbar.show();
            }
        }));
        customerApi.registerCard(new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String details) {
                progressBar.setVisibility(View.GONE);
                // url stays null if the reply is not valid JSON or has no "url" key, and then
                // nothing loads. url is read before the card id, so a missing "lw_card_id" still
                // loads the page but leaves cardId unchanged.
                String url =null;
                try {
                    JSONObject obj = new JSONObject(result);
                    url = obj.getString("url");
                    cardId = obj.getString("lw_card_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (url != null)
                    webView.loadUrl(url.concat("&lang=").concat(AppPreferences.from(getContext()).getLanguage()));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        webView.stopLoading();
        // Any queued requests under the "CreditFragment" tag are dropped so their callbacks do not
        // run on a detached fragment.
        RequestQueueManager.getInstance(getContext()).cancelByTag("CreditFragment");
    }

    // Intercepts the payment result redirects; returns true when the URL was handled here.
    boolean handleUrl(String url) {
        // The success path is checked first and needs a card id. With no card id, a success url
        // falls through to the error and cancel checks and then returns false.
        if (!TextUtils.isEmpty(cardId) && url.contains("walletpay.example/successpayment")) {
            progressBar.setVisibility(View.VISIBLE);
            // The retry listener keeps this url, so a refresh re-runs handleUrl and calls
            // confirmCard again.
            CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new RetrySnackbarListener(this, url)));
            customerApi.confirmCard(cardId, new ResultListener<String, String>() {
                @Override
                public void onResult(String result, String details) {
                    AppPreferences preferences = AppPreferences.from(getContext());
                    Order user = preferences.getUser();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A missing "lw_card_date" still leaves the card id set, because each
                        // field is assigned as soon as it parses.
                        user.setCardId(obj.getInt("lw_card_id"));
                        user.setCardDate(obj.getString("lw_card_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The user is saved and navigation goes to the success screen even if parsing
                    // threw. In that case, only the fields set before the exception have changed.
                    preferences.saveUser(user);
                    NavHostFragment.findNavController(CreditRegisterFragment.this).navigate(R.id.action_creditRegisterFragment_to_creditSuccessFragment);
                }
            });
            return true;
        } else if (url.contains("walletpay.example/errorpayment")) {
            NavHostFragment.findNavController(CreditRegisterFragment.this).navigate(R.id.action_creditRegisterFragment_to_creditErrorFragment);
            return true;
        }
        else if (url.contains("walletpay.example/cancelpayment")) {
            NavHostFragment.findNavController(CreditRegisterFragment.this).navigate(R.id.action_creditRegisterFragment_to_creditSplashFragment);
            return true;
        }
        return false;
    }
}
