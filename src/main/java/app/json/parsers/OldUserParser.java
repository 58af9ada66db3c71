/*
 * Returns the required boolean "old_user"; a missing key or a value not coercible to boolean
 * throws JSONException.
 */
package app.json.parsers;

import app.network.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OldUserParser implements ResponseParser<Boolean> {

    @Override
    public Boolean parse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        return object.getBoolean("old_user");
    }
}
