/*
 * Returns the required "name" string of a JSON object; a missing key throws JSONException.
 */
package app.json.parsers;

import app.network.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NameParser implements ResponseParser<String> {

    @Override
    public String parse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        return object.getString("name");
    }
}
