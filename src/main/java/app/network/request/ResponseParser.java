/*
 * Turns the response's data field, given as text, into a typed result.
 */
package app.network.request;

import org.json.JSONException;

public interface ResponseParser<T> {

    T parse(String optString) throws JSONException;
}
