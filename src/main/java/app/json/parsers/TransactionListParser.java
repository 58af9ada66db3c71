/*
 * Parses a transaction list response whose entries sit in the required "data" array of the
 * top-level object.
 */
package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Transaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListParser implements ResponseParser<ArrayList<Transaction>> {

    @Override
    public ArrayList<Transaction> parse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        JSONArray jsonArray = object.getJSONArray("data");
        return parseTransactions(jsonArray);
    }

    /**
     * Works on the bare array without the "data" wrapper. Each element is converted to text and
     * handed to one shared TransactionParser. The first bad element aborts the whole list with an
     * exception.
     */
    public ArrayList<Transaction> parseTransactions(JSONArray jsonArray) throws JSONException {
        ArrayList<Transaction> transactions = new ArrayList<>();
        TransactionParser parser = new TransactionParser();

        for(int i = 0; i < jsonArray.length(); i++) {
            String info = jsonArray.getString(i);
            Transaction transaction = parser.parse(info);
            transactions.add(transaction);
        }

        return transactions;
    }
}
