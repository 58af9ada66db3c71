/*
 * Converts one transaction object into a Transaction with a small embedded Shop holding id, name
 * and cover image. Money fields become BigDecimal values, and the status is decoded from
 * "canceled". "created_at" is split into a day-month-year date and a 12-hour time string.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Shop;
import app.wallet.Status;
import app.wallet.Transaction;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionParser implements ResponseParser<Transaction> {

    @Override
    public Transaction parse(String data) throws JSONException {
        Transaction transaction = new Transaction();
        JSONObject object = new JSONObject(data);

        transaction.setId(object.getInt("id"));
        Shop shop = new Shop();
        shop.setId(object.getInt("shop_id"));
        shop.setName(object.optString("shop_name"));
        shop.setImageUrl(object.optString("cover_image_url"));
        transaction.setShop(shop);
        // "amount" uses optString, so a missing key gives an empty string, which the BigDecimal
        // constructor rejects with NumberFormatException rather than JSONException. The other
        // money keys are required.
        transaction.setAmount(new BigDecimal(object.optString("amount")));
        transaction.setCashPaid(new BigDecimal(object.getString("cash_paid")));
        transaction.setCashbackUsed(new BigDecimal(object.getString("cashback_used")));
        transaction.setCashbackEarned(new BigDecimal(object.getString("cashback_earned")));
        transaction.setRefund(new BigDecimal(object.getString("cashback_earned_referral")));
        transaction.setStatus(Status.fromCode(object.getInt("canceled")));
        transaction.setScanned(object.getInt("scanned"));
        // A missing "time_limit" counts as processed.
        transaction.setProcessed(object.optBoolean("time_limit", true));
        // Cashback is set only when the key exists; otherwise it stays as Transaction constructs
        // it.
        if(object.has("cashback")) {
            transaction.setCashback(new BigDecimal(object.optString("cashback")));
        }
        transaction.setCategoryName(object.optString("category_name"));

        SimpleDateFormat dirFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // For example, a time of 14:05:30 gives createdTime "02:05 PM" under the English locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String dateTime = object.getString("created_at");
        try {
            Date date = dirFormat.parse(dateTime);
            transaction.setCreatedAt(format.format(date));
            transaction.setCreatedTime(timeFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return transaction;
    }
}
