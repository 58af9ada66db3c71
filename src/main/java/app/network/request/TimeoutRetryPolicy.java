/*
 * Volley retry policy that keeps the given timeout but refuses every retry, so each request gets
 * exactly one attempt.
 */
package app.network.request;

import com.android.volley.DefaultRetryPolicy;

public class TimeoutRetryPolicy extends DefaultRetryPolicy {
    public TimeoutRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    // Never allows another attempt after a failure.
    @Override
    protected boolean hasAttemptRemaining() {
        return false;
    }
}
