/*
 * Pairs an Android Context with an ErrorListener, both set once in the constructor and only read
 * afterwards through the two getters.
 */
package app.network.request;

import android.content.Context;

public class ErrorContext {

    private Context context;
    private ErrorListener errorListener;

    public ErrorContext(Context context, ErrorListener errorListener) {

        this.context = context;
        this.errorListener = errorListener;
    }

    public Context getContext() {
        return context;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }
}
