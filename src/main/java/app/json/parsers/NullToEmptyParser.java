/*
 * Passes response text through unchanged, but turns null or empty input into an empty string.
 */
package app.json.parsers;

import android.text.TextUtils;

import app.network.request.ResponseParser;

public class NullToEmptyParser implements ResponseParser<String> {

    @Override
    public String parse(String data) {
        return TextUtils.isEmpty(data) ? "" : data;
    }
}
