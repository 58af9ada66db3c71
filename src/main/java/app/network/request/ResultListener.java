/*
 * Success callback that receives the parsed data and the response's message.
 */
package app.network.request;

public interface ResultListener<T, S> {
    void onResult(T data, S message);
}
