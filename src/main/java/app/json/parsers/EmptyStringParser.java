/*
 * Discards the response body and always yields an empty string.
 */
package app.json.parsers;

import app.network.request.ResponseParser;

public class EmptyStringParser implements ResponseParser<String> {

    @Override
    public String parse(String data) {
        return "";
    }
}
