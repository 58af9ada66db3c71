/*
 * Parses a JSON array of notifications into Account objects, one NotificationParser call per
 * element, keeping array order.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationListParser implements ResponseParser<ArrayList<Account>> {

    @Override
    public ArrayList<Account> parse(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        ArrayList<Account> accounts = new ArrayList<>();
        NotificationParser parser = new NotificationParser();
        // One failing element throws JSONException, so no partial list is returned.
        for(int i = 0; i < jsonArray.length(); i++) {
            String info = jsonArray.getString(i);
            accounts.add(parser.parse(info));
        }
        return accounts;
    }
}
