/*
 * Maps a person or shop JSON object to a KeyValue; CashbackSummaryParser calls parseContact
 * directly on already-parsed objects.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.KeyValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser implements ResponseParser<KeyValue> {

    @Override
    public KeyValue parse(String data) throws JSONException {
        return parseContact(new JSONObject(data));
    }

    public KeyValue parseContact(JSONObject object) throws JSONException {
        KeyValue contact = new KeyValue();
        // "first_name" selects the person layout (customer id as level, full name, profile
        // picture); otherwise the object is read as a shop (owner id as weight, shop name, cover
        // image). Each string key of the chosen branch is required.
        if(object.has("first_name")) {
            contact.setLevel(object.optInt("customer_id", 0));
            contact.setName(object.getString("first_name") + " " + object.getString("last_name"));
            contact.setPictureUrl(object.getString("profile_picture_url"));
        } else {
            contact.setWeight(object.optInt("owner_id", 0));
            contact.setPictureUrl(object.getString("cover_image_url"));
            contact.setName(object.getString("shop_name"));
        }

        // Missing "id" gives order 0 and missing "email" gives an empty hint.
        contact.setOrder(object.optInt("id", 0));
        contact.setHint(object.optString("email"));
        return contact;
    }
}
