/*
 * Builds one Section from a category object: "id" goes to version, "name" to title, and an
 * optional "shops" array becomes its items.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Section;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser implements ResponseParser<Section> {

    @Override
    public Section parse(String data) throws JSONException {
        Section section = new Section();
        JSONObject object = new JSONObject(data);
        section.setVersion(object.getInt("id"));
        section.setTitle(object.getString("name"));
        // When "shops" is absent or not an array, items stay as Section constructs them.
        if(object.optJSONArray("shops") != null) {
            section.setItems(new ShopListParser().parseShops(object.optJSONArray("shops")));
        }
        return section;
    }
}
