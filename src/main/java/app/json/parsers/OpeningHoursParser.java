/*
 * Groups opening-hour entries by day number into an insertion-ordered map from day to its list of
 * TimeSlots.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.TimeSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpeningHoursParser implements ResponseParser<HashMap> {

    @Override
    public HashMap parse(String data) throws JSONException {
        // Exposes the same LinkedHashMap through the raw HashMap type.
        return parseOpeningHours(new JSONArray(data));
    }

    /**
     * Days keep the order they first appear in, and slots within a day keep array order. For
     * example, entries for day 1, day 3 and day 1 give keys 1 then 3, with day 1 holding two
     * slots. Every entry needs "day", "from" and "to".
     */
    public LinkedHashMap parseOpeningHours(JSONArray jsonArray) throws JSONException {
        LinkedHashMap<Integer, ArrayList<TimeSlot>> openingHours = new LinkedHashMap<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Integer key = object.getInt("day");
            if(openingHours.containsKey(key)) {
                //append
                openingHours.get(key).add(new TimeSlot(object.getString("from"), object.getString("to")));
            } else {
                //create
                ArrayList<TimeSlot> timeSlots = new ArrayList<>();
                timeSlots.add(new TimeSlot(object.getString("from"), object.getString("to")));
                openingHours.put(key, timeSlots);
            }
        }
        return openingHours;
    }
}
