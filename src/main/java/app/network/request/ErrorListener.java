/*
 * Failure callback that receives an ErrorKind and a readable message.
 */
package app.network.request;

public interface ErrorListener {
    void onError(ErrorKind errorKind, String message);
}
