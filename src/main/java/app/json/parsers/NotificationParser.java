/*
 * Reads one notification object into an Account. "type_id" becomes status, and body and title are
 * copied. "created_at" is reformatted. These four keys are required, while "transaction_id" is
 * optional.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser implements ResponseParser<Account> {

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy HH:mm:ss", reversing only the date order and
     * keeping the time; unparseable text is logged and returned unchanged.
     */
    private String reformatDateTime(String dateTime) {
        SimpleDateFormat dirFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            Date date = dirFormat.parse(dateTime);
            dateTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    @Override
    public Account parse(String data) throws JSONException {
        // Malformed text throws JSONException before any field of the Account is set.
        JSONObject object = new JSONObject(data);
        Account account = new Account();
        account.setStatus(object.getInt("type_id"));
        account.setBody(object.getString("body"));
        account.setTitle(object.getString("title"));
        account.setCreatedAt(reformatDateTime(object.getString("created_at")));
        // "transaction_id" is optional; a missing or non-integer value leaves transactionId at 0
        // without failing the notification.
        try {
            account.setTransactionId(object.getInt("transaction_id"));
        } catch(Exception ignored) {
        }
        return account;
    }
}
