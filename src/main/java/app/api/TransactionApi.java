/*
 * Wraps the customer-audience endpoints for purchases, transactions, the referral program and QR
 * codes. Every method builds the URL with ApiUrl, fills a JsonApiRequest with its parameters, adds
 * the common headers and the auth token through BaseApi, and sends it. Results arrive only through
 * the ResultListener, parsed by the parser chosen for each endpoint, and failures go to the
 * ErrorContext's listener.
 */
package app.api;

import android.text.TextUtils;

import app.json.parsers.CashbackSummaryParser;
import app.json.parsers.EmptyStringParser;
import app.json.parsers.NullToEmptyParser;
import app.json.parsers.TransactionListParser;
import app.json.parsers.TransactionParser;
import app.network.request.ErrorContext;
import app.network.request.HttpMethod;
import app.network.request.JsonApiRequest;
import app.network.request.ResultListener;
import app.url.ApiUrl;
import app.url.Audience;
import app.wallet.OptionGroup;
import app.wallet.Transaction;

import java.util.ArrayList;

public class TransactionApi extends BaseApi {

    /**
     * The constructor is private, so instances come only from create.
     */
    private TransactionApi(ErrorContext errorContext) {
        super(errorContext.getContext(), errorContext.getErrorListener());
    }

    public static TransactionApi create(ErrorContext errorContext) {
        return new TransactionApi(errorContext);
    }

    public void getMyPurchases(String month, String year, String filter, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "my_purchases", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        request.addParam("month", month);
        request.addParam("year", year);
        request.addParam("filter", filter);
        addCommonParams(request);
        addToken(request);
        // The filter string doubles as the request tag, so requests for different filters carry
        // different tags.
        request.setTag(filter);
        request.send();
    }

    public void getReferralProgram(int page, ResultListener<OptionGroup, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "referral_program", getContext()).build();
        JsonApiRequest<OptionGroup, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new CashbackSummaryParser(), resultListener, getErrorListener());
        // The page number is sent as decimal text; CashbackSummaryParser yields an OptionGroup.
        request.addParam("page", String.valueOf(page));
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void getPurchaseDates(ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "my_purchases_dates", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void getTransaction(int transactionId, ResultListener<Transaction, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_transaction", getContext()).build();
        JsonApiRequest<Transaction, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new TransactionParser(), resultListener, getErrorListener());
        // The int id is turned into text; TransactionParser yields a single Transaction.
        request.addParam("transaction_id", String.valueOf(transactionId));
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void getTransactions(String month, String year, int pageNumber, String filter,
                                String options, ResultListener<ArrayList<Transaction>, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "customer_transactions", getContext()).build();
        JsonApiRequest<ArrayList<Transaction>, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new TransactionListParser(), resultListener, getErrorListener());
        request.addParam("page", String.valueOf(pageNumber));
        request.addParam("month", month);
        request.addParam("year", year);

        // The filter decides which key the options value is sent under. "2" sends
        // category_id=options and "3" sends merchant_id=options. A null, empty or any other filter
        // sends neither, leaving only page, month and year.
        if(!TextUtils.isEmpty(filter)) {
            if(filter.equals("2")) {
                request.addParam("category_id", options);
            } else if(filter.equals("3")) {
                request.addParam("merchant_id", options);
            }
        }
        addCommonParams(request);
        addToken(request);
        // The tag is fixed no matter what the filter is, unlike getMyPurchases, which tags by
        // filter.
        request.setTag("PurchasesAllFragment");
        request.send();
    }

    public void getQrCodeDetails(String code, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_qr_code_details", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        // Sends the scanned code as code; NullToEmptyParser gives the String result.
        request.addParam("code", code);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void generateTransaction(String code, String amount, String balance,
                                    ResultListener<Transaction, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "generate_transaction", getContext()).build();
        JsonApiRequest<Transaction, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new TransactionParser(), resultListener, getErrorListener());
        request.addParam("code", code);
        // The balance argument is sent as cashback_amount and the amount as amount, both passed
        // through as text without parsing.
        request.addParam("cashback_amount", balance);
        request.addParam("amount", amount);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void confirmCancelTransaction(int transactionId, int confirm,
                                         ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "confirm_cancel_transaction", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("transaction_id", String.valueOf(transactionId));
        // The confirm value is sent as decimal text; for example, 1 becomes "1". Nothing here
        // limits which values are allowed.
        request.addParam("confirm", String.valueOf(confirm));
        addCommonParams(request);
        addToken(request);
        request.send();
    }

}
