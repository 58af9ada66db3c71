/*
 * Parses a JSON array of shop objects into Shops via ShopParser; CategoryParser also calls
 * parseShops for a category's nested "shops" array.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopListParser implements ResponseParser<ArrayList<Shop>> {

    @Override
    public ArrayList<Shop> parse(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        return new ArrayList<>(parseShops(jsonArray));
    }

    public ArrayList<Shop> parseShops(JSONArray jsonArray) throws JSONException {
        ArrayList<Shop> shops = new ArrayList<>();
        ShopParser parser = new ShopParser();
        for(int i = 0; i < jsonArray.length(); i++) {
            // Elements are turned back into text because ShopParser.parse takes a string; the
            // result keeps array order.
            String data = jsonArray.getString(i);
            shops.add(parser.parse(data));
        }
        return shops;
    }
}
