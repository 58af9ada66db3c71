/*
 * Runs CustomerApi calls end to end and checks what comes back. Each call is made through a fresh
 * api(). Its error handler and the call's success callback both write into one shared
 * AtomicReference, and await() polls until something is there. That single reference holds either
 * a user object or an ErrorKind, so each assertion tells success from failure by the value's type.
 * setUp starts the backend and sets a city before each test.
 */
package app.api;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.network.request.ErrorKind;
import app.ui.common.AppPreferences;
import app.wallet.DetailViewModel;
import app.wallet.Gender;
import app.wallet.Order;

import com.daldavik.carlo_customer.TestApp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A round trip through CustomerApi against the stand-in backend: register, log in, profile. */
@RunWith(RobolectricTestRunner.class)
public class CustomerApiTest {

    private final AtomicReference<Object> answer = new AtomicReference<>();

    private CustomerApi api() {
        // Cleared before every call, so await cannot return the answer left by the previous call.
        answer.set(null);
        return CustomerApi.create(new BaseApi(context(), (kind, message) -> answer.set(kind)));
    }

    private Object await() {
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Before
    public void setUp() {
        TestApp.startBackend();
        AppPreferences.from(context()).setCity("mc");
    }

    @Test
    public void registerThenLoginThenProfile() {
        DetailViewModel form = new DetailViewModel();
        form.setFirstName("Dana");
        form.setLastName("Roux");
        form.setCityId("1");
        form.setBirthday("1990-04-02");
        form.setGender(Gender.Female);
        form.setEmail("dana.api@example.org");
        form.setPassword("abc123");
        api().register("test", form, true, false, (user, message) -> answer.set(user));
        Order registered = (Order) await();
        assertEquals("Dana", registered.getFirstName());
        assertFalse(registered.getToken().isEmpty());

        api().login("dana.api@example.org", "wrong1", "123", (user, message) -> answer.set(user));
        // A wrong password comes back through the error handler as a ServerError, not as a user.
        assertEquals(ErrorKind.ServerError, await());

        api().login("dana.api@example.org", "abc123", "123", (user, message) -> answer.set(user));
        Order loggedIn = (Order) await();
        assertEquals(registered.getId(), loggedIn.getId());
        // getProfile runs under the stored user. The second test relies on the same link by
        // storing a user with a bad token.
        AppPreferences.from(context()).saveUser(loggedIn);

        api().getProfile("test", (user, message) -> answer.set(user));
        Order profile = (Order) await();
        assertEquals("Roux", profile.getLastName());
        assertEquals("dana.api@example.org", profile.getEmail());
        assertEquals("1990-04-02", profile.getBirthday());
        assertEquals(Gender.Female, profile.getGender());
    }

    @Test
    public void aWrongTokenIsAnAuthenticationError() {
        // Id 99 with a token the backend does not know. Stored as the signed-in user, it makes the
        // profile call fail with AuthenticationError.
        Order user = new Order(99, "not-a-token");
        AppPreferences.from(context()).saveUser(user);
        api().getProfile("test", (profile, message) -> answer.set(profile));
        assertEquals(ErrorKind.AuthenticationError, await());
    }
}
