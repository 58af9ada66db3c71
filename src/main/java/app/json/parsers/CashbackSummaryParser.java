/*
 * Builds an OptionGroup of invitees and earnings from a cashback summary JSON object. parse turns
 * raw text into a JSONObject for parseSummary. Each "invited_list" entry becomes a KeyValue
 * through ContactParser.parseContact. Each "details" entry becomes an Option holding amount,
 * reformatted date and the "canceled" integer. Both arrays are required, and a missing one throws
 * JSONException before anything is built.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.KeyValue;
import app.wallet.Option;
import app.wallet.OptionGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashbackSummaryParser implements ResponseParser<OptionGroup> {

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp to "dd-MM-yyyy", dropping the time; text that
     * does not parse is logged and returned as given.
     */
    private String formatDate(String dateTime) {
        SimpleDateFormat dirFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {
            Date date = dirFormat.parse(dateTime);
            dateTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    @Override
    public OptionGroup parse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        return parseSummary(object);
    }

    public OptionGroup parseSummary(JSONObject object) throws JSONException {
        JSONArray jsonArray = object.getJSONArray("details");
        JSONArray jsonArray1 = object.getJSONArray("invited_list");
        OptionGroup group = new OptionGroup();
        ArrayList<Option> options = new ArrayList<>();
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        ContactParser contactParser = new ContactParser();
        for(int i = 0; i < jsonArray1.length(); i++) {
            KeyValue keyValue = contactParser.parseContact(jsonArray1.getJSONObject(i));
            keyValues.add(keyValue);
        }

        for(int i = 0; i < jsonArray.length(); i++) {
            Option option = new Option();
            // Reuses the parameter variable for each detail entry; the outer object is not read
            // again after both arrays were taken.
            object = jsonArray.getJSONObject(i);
            option.setAmount(object.getString("amount"));
            option.setDate(formatDate(object.getString("created_at")));
            // The integer "canceled" value is stored as the option's rank; a missing or
            // non-integer value throws JSONException.
            option.setRank(object.getInt("canceled"));
            options.add(option);
        }
        group.setInvitees(keyValues);
        group.setEarnings(options);
        return group;
    }
}
