/*
 * Deserializes a JSON array of objects into NamedId instances with Gson, one element at a time,
 * keeping array order.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.NamedId;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonListParser implements ResponseParser<ArrayList<NamedId>> {

    @Override
    public ArrayList<NamedId> parse(String data) throws JSONException {
        ArrayList<NamedId> ids = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        NamedId item;
        Gson gson = new GsonBuilder().create();
        for(int i = 0; i < jsonArray.length(); i++) {
            // Each element is turned back into JSON text with getString, then Gson maps its fields
            // onto NamedId.
            item = gson.fromJson(jsonArray.getString(i), NamedId.class);
            ids.add(item);
        }
        return ids;
    }
}
