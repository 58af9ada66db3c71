/*
 * Builds and sends a Volley request whose response is a JSON envelope with a status flag, a data
 * field and a message. Callers construct it, add parameters, an auth token or body parts, then
 * call send(), which hands it to the shared RequestQueueManager queue. While the request runs,
 * Volley reads getUrl, getHeaders and getParams, then parses the result through
 * parseNetworkResponse or parseNetworkError. It finally calls deliverResponse or the error
 * listener given to the superclass. Each path ends in a call to either the ResultListener or the
 * ErrorListener, with every failure reduced to an ErrorKind and a message.
 */
package app.network.request;

import android.content.Context;

import app.common.res.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type the ResponseParser produces; M is the type under which the message string is
 * passed to the ResultListener.
 */
public class JsonApiRequest<T, M> extends Request<JSONObject> {

    /**
     * Starts as the constructor URL and grows a query string through addParam; getUrl returns this
     * field, so Volley sends this value rather than the one given to the superclass.
     */
    private String url = "";
    /**
     * Holds the parameters added through addParam and is returned by getParams.
     */
    private Map<String, String> headers;
    /**
     * Real HTTP headers, such as the Authorization entry from setAuthToken, returned by
     * getHeaders.
     */
    private Map<String, String> customHeaders;
    private ResultListener<T, M> successListener;
    private ErrorListener errorListener;
    private long lastRequestTime;
    private ResponseParser<T> parser;
    private Context context;

    public JsonApiRequest(Context context, String url, HttpMethod method, ResponseParser<T> parser,
                          ResultListener<T, M> successListener, ErrorListener errorListener) {

        // Any HttpMethod other than Get, Put or Delete, Post included, becomes a Volley POST. The
        // error callback checks the error class in order and the first match wins; a plain
        // VolleyError built by parseNetworkError reaches the last branch.
        super(method == HttpMethod.Get ? Method.GET : (method == HttpMethod.Put ? Method.PUT : (method == HttpMethod.Delete ? Method.DELETE : Method.POST)), url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthFailureError) {
                    errorListener.onError(ErrorKind.AuthenticationError, context.getString(R.string.auth_err));
                } else if (error instanceof ServerError) {
                    errorListener.onError(ErrorKind.ServerError, context.getString(R.string.parsing_err));
                } else if (error instanceof NetworkError) {
                    errorListener.onError(ErrorKind.NetworkError, context.getString(R.string.network_err));
                } else if (error instanceof ParseError) {
                    errorListener.onError(ErrorKind.ParsingError, context.getString(R.string.parsing_err));
                } else if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    errorListener.onError(ErrorKind.TimeOutError, context.getString(R.string.timout_err));
                } else {
                    // Reached by the VolleyError that parseNetworkError builds from a status-false
                    // body, so the server's own error text becomes the message.
                    errorListener.onError(ErrorKind.ServerError, error.getMessage());
                }
            }
        });
        this.url = url;
        this.context = context;
        headers = new HashMap<String, String>();
        customHeaders = new HashMap<String, String>();
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.parser = parser;
        // Caching is off, and the timeout is 40 000 ms. TimeoutRetryPolicy refuses every retry, so
        // the retry count of 1 is never used and a request gets a single 40-second attempt.
        setShouldCache(false);
        setRetryPolicy(new TimeoutRetryPolicy(40*1000, 1, 1f));

        // This is a static Volley flag, so it turns off Volley debug logging for the whole process
        // each time a request is built.
        VolleyLog.DEBUG = false;

    }

    /**
     * Add parameters, the token and any body parts before calling this, because the queue may
     * start the request at once. The URL is also passed as the tag, which RequestQueueManager uses
     * only to remove a cache entry.
     */
    public void send() {
        lastRequestTime = System.currentTimeMillis();
        setShouldCache(false);
        setShouldCache(false);
        //Add a new request to the queue
        RequestQueueManager.getInstance(getContext()).addToQueue(this, url);
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Only error responses that carry a body are rewritten; timeouts and connection failures
        // have no networkResponse and pass through unchanged.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

            // A 401 becomes AuthFailureError whatever the body says, and the constructor's
            // callback reports it as AuthenticationError.
            if (volleyError.networkResponse.statusCode == 401) {
                return new AuthFailureError();
            } else {
                String errorString = "";
                try {
                    // Decoded with the platform default charset, while successful bodies use the
                    // charset named in the response.
                    errorString = new String(volleyError.networkResponse.data);
                    JSONObject error = new JSONObject(errorString);
                    // Example: a 500 with body {"status":false,"error":"Invalid id"} becomes
                    // VolleyError("Invalid id") and reaches the callback as ServerError with that
                    // text. A body whose status is true keeps the original error.
                    if (!error.getBoolean("status")) {
                        errorString = error.getString("error");
                        volleyError = new VolleyError(errorString);
                    }
                } catch (JSONException exception) {
                    volleyError = new ParseError();
                }
            }
        }
        return volleyError;
    }

    /**
     * Sets the Authorization header to "Bearer " plus the token, so call it before send; a null
     * token gives "Bearer null".
     */
    public void setAuthToken(String authToken) {

        try {
            String authHeader = "Bearer " + authToken;
            getHeaders().put("Authorization", authHeader);

        } catch (Exception e) {
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // customHeaders is set in the constructor, so this returns that same mutable map, which is
        // what lets setAuthToken put into it.
        return this.customHeaders == null ? super.getHeaders() : this.customHeaders;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley's default body encoding form-encodes this map for methods that send a body.
        return headers;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and ISO-8859-1 is used when none is
            // named.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            long nextRequestTime = System.currentTimeMillis();
            try {
                JSONObject parsedData = new JSONObject(jsonString);
                // This only checks that the body is a JSON object, and deliverResponse judges
                // status and data later. A JSON array or other non-object body becomes a
                // ParseError, which is reported as ParsingError.
                return Response.success(parsedData, HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    /**
     * For GET and DELETE the pair is also appended to url, assumed to start without a query, with
     * "?" before the first pair and "&" before later ones. On "/items", addParam("page","2") then
     * addParam("q","x") gives "/items?page=2&q=x". Values are appended as given, and a repeated
     * key is appended again while the map keeps only its last value.
     */
    public void addParam(String key, String value) {
        if (getMethod() == Request.Method.GET || getMethod() == Request.Method.DELETE) {
            if (headers.size() == 0) {
                url += "?";
            } else {
                url += "&";
            }
            url += key + "=" + value;
        }
        headers.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                // data is read as text, so an object or array arrives as its JSON text, and a
                // missing key or the value 0 gives "0", which counts as no data. Example:
                // {"status":true,"data":{"id":5},"message":"ok"} passes {"id":5} to the parser and
                // "ok" to the listener.
                String stringData = response.optString("data", "0");
                if (!stringData.equals("0") && parser != null) {
                    T data = parser.parse(stringData);
                    // message is required on success: if the key is missing, the call throws and
                    // the result becomes ParsingError even though data parsed. The unchecked cast
                    // passes a String as M, so M is expected to be String.
                    String message = response.getString("message");

                    successListener.onResult(data, (M) message);
                } else {
                    errorListener.onError(ErrorKind.NoData, "Empty data !");
                }

            } else {
                String error = response.getString("message");
                // An error_code of 401 marks an authentication failure; a missing or non-numeric
                // error_code reads as 0 and gives ServerError.
                if (response.optInt("error_code", 0) == 401) {
                    errorListener.onError(ErrorKind.AuthenticationError, error);
                } else {
                    errorListener.onError(ErrorKind.ServerError, error);
                }
            }

        } catch (JSONException | NumberFormatException e) {

            // Covers a missing status or message key and any JSONException thrown by the parser,
            // or a number the parser cannot read, such as an empty or null amount.
            errorListener.onError(ErrorKind.ParsingError, context.getString(R.string.parsing_err));
        }

    }
}
