/*
 * Drives JsonApiRequest through the steps Volley would run, without any network. reply() passes a
 * 200 body through parseNetworkResponse and then deliverResponse or deliverError. httpError()
 * passes a failed status through parseNetworkError and deliverError. The request under test reads
 * data's name field and reports success as data|message, and its error handler records a kind and
 * message for the assertions. The tests cover the response envelope: status true with data
 * succeeds; status false, or a 401 in the body or the HTTP status, becomes an error with the
 * server's text; non-JSON or invalid data is a ParsingError; missing or zero data is NoData;
 * parameters go into the URL for GET and the body for POST.
 */
package app.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldavik.carlo_customer.TestApp;

import app.json.parsers.TransactionParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope and error rules that every API call rests on. */
@RunWith(RobolectricTestRunner.class)
public class JsonApiRequestTest {

    /**
     * JUnit makes a new instance for each test, so these start null. Tests that check two cases
     * reset errorKind in between.
     */
    private String result;
    private ErrorKind errorKind;
    private String errorMessage;
    private JsonApiRequest<String, String> request;

    @Before
    public void setUp() {
        // Nothing is sent to this URL; the tests call the parse and deliver methods directly.
        request = new JsonApiRequest<>(TestApp.context(), "http://127.0.0.1/api", HttpMethod.Get,
                data -> new JSONObject(data).getString("name"),
                (data, message) -> result = data + "|" + message,
                (kind, message) -> {
                    errorKind = kind;
                    errorMessage = message;
                });
    }

    /** Feeds a 200 reply body through Volley's parse and delivery steps. */
    private void reply(String body) {
        // The header names UTF-8 as the charset, matching the bytes the body is encoded with.
        Response<JSONObject> response = request.parseNetworkResponse(new NetworkResponse(200,
                body.getBytes(StandardCharsets.UTF_8), false, 0,
                Collections.singletonList(new com.android.volley.Header("Content-Type", "application/json; charset=utf-8"))));
        // A failed parse, such as a body that is not JSON, comes back as a Response holding an
        // error instead of a result.
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
    }

    private void httpError(int status, String body) {
        VolleyError error = new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                false, 0, Collections.emptyList()));
        // The raw VolleyError carries only a status and a body; parseNetworkError gives the error
        // that deliverError then turns into a kind and message.
        request.deliverError(request.parseNetworkError(error));
    }

    @Test
    public void successDeliversParsedDataAndMessage() {
        reply("{\"status\":true,\"message\":\"Welcome\",\"data\":{\"name\":\"Ann\"}}");
        // The name field parsed from data, joined by the success callback with the envelope's
        // message.
        assertEquals("Ann|Welcome", result);
        assertNull(errorKind);
    }

    @Test
    public void statusFalseGivesItsMessage() {
        reply("{\"status\":false,\"message\":\"Wrong password\"}");
        assertEquals(ErrorKind.ServerError, errorKind);
        assertEquals("Wrong password", errorMessage);
    }

    @Test
    public void error401InTheBodyOrAsHttpStatusIsAnAuthenticationError() {
        reply("{\"status\":false,\"message\":\"Unauthenticated.\",\"error_code\":401}");
        assertEquals(ErrorKind.AuthenticationError, errorKind);
        assertEquals("Unauthenticated.", errorMessage);

        // Reset so the next assertion shows that the HTTP status path set the kind on its own.
        errorKind = null;
        httpError(401, "{\"status\":false,\"error\":\"no\"}");
        assertEquals(ErrorKind.AuthenticationError, errorKind);
    }

    @Test
    public void httpErrorWithStatusFalseGivesTheErrorText() {
        httpError(422, "{\"status\":false,\"error\":\"Email taken\"}");
        assertEquals(ErrorKind.ServerError, errorKind);
        assertEquals("Email taken", errorMessage);
    }

    @Test
    public void bodyThatIsNotJsonOrATransactionWithoutAmountIsAParsingError() throws Exception {
        // The HTML body cannot be parsed as JSON.
        reply("<html>oops</html>");
        assertEquals(ErrorKind.ParsingError, errorKind);

        errorKind = null;
        // The success listener is null because only the error path should run: an amount of null
        // cannot be read by TransactionParser. The envelope is given as a ready JSONObject, so
        // parseNetworkResponse is skipped.
        new JsonApiRequest<>(TestApp.context(), "http://127.0.0.1/api", HttpMethod.Get, new TransactionParser(),
                null, (kind, message) -> errorKind = kind).deliverResponse(new JSONObject(
                "{\"status\":true,\"message\":\"ok\",\"data\":{\"id\":1,\"shop_id\":2,\"amount\":null}}"));
        assertEquals(ErrorKind.ParsingError, errorKind);
    }

    @Test
    public void missingOrZeroDataIsNoData() {
        reply("{\"status\":true,\"message\":\"ok\"}");
        assertEquals(ErrorKind.NoData, errorKind);

        errorKind = null;
        // Data of 0 counts the same as no data, and the null result shows the success callback
        // never ran.
        reply("{\"status\":true,\"message\":\"ok\",\"data\":0}");
        assertEquals(ErrorKind.NoData, errorKind);
        assertNull(result);
    }

    @Test
    public void getParametersGoIntoTheUrlAndPostParametersIntoTheBody() throws Exception {
        request.addParam("a", "1");
        request.addParam("b", "x y");
        // Pairs are joined with & and values appear as given, with the space in "x y" kept.
        assertEquals("http://127.0.0.1/api?a=1&b=x y", request.getUrl());

        JsonApiRequest<String, String> post = new JsonApiRequest<>(TestApp.context(), "http://127.0.0.1/api",
                HttpMethod.Post, null, null, null);
        post.addParam("a", "1");
        assertEquals("http://127.0.0.1/api", post.getUrl());
        // A POST keeps the URL bare and puts form-style pairs in the body, with a trailing & after
        // each pair.
        assertEquals("a=1&", new String(post.getBody(), StandardCharsets.UTF_8));
    }
}
