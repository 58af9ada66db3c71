/*
 * Parses a JSON array of category objects into Sections, handing each element to CategoryParser.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Section;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryListParser implements ResponseParser<ArrayList<Section>> {

    @Override
    public ArrayList<Section> parse(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        return new ArrayList<>(parseCategories(jsonArray));
    }

    public ArrayList<Section> parseCategories(JSONArray jsonArray) throws JSONException {
        ArrayList<Section> sections = new ArrayList<>();
        CategoryParser parser = new CategoryParser();
        for(int i = 0; i < jsonArray.length(); i++) {
            // Each element is turned back into JSON text with getString and parsed again by
            // CategoryParser; the result keeps array order.
            String data = jsonArray.getString(i);
            sections.add(parser.parse(data));
        }
        return sections;
    }
}
