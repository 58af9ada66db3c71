package com.daldavik.carlo_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.ui.common.AppPreferences;
import app.wallet.DetailViewModel;
import app.wallet.Gender;
import app.wallet.Order;

import backend.StubBackend;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Shared by the tests: the stand-in backend, waiting for the app's network answers, signing in
 * through the app's own API, and following the activities the app starts.
 */
public final class TestApp {

    private static StubBackend backend;

    private TestApp() {
    }

    /** Starts the stand-in backend once and points both city hosts at it. */
    public static synchronized void startBackend() {
        if (backend == null) {
            backend = StubBackend.start(0);
            String url = "http://127.0.0.1:" + backend.getPort() + "/";
            System.setProperty("api.base.url", url);
            System.setProperty("api.es.base.url", url);
        }
    }

    /** Runs the step with the app pointed at a closed local port, then points it back at the backend. */
    public static void withBackendOutOfReach(Runnable step) throws IOException {
        String url = System.getProperty("api.base.url");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            step.run();
        } finally {
            System.setProperty("api.base.url", url);
        }
    }

    /**
     * Creates the content providers the manifest declares (Picasso's and Facebook's), as the
     * system does when the app starts; Robolectric leaves that to the test.
     */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: Volley answers come from its own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through CustomerApi in the given city and stores the user, as SignInActivity does. */
    public static Order signIn(String city, String email, String password) {
        startBackend();
        AppPreferences preferences = AppPreferences.from(context());
        preferences.setCity(city);
        AtomicReference<Object> result = new AtomicReference<>();
        CustomerApi.create(new BaseApi(context(), (kind, message) -> result.set(kind + ": " + message)))
                .login(email, password, AppPreferences.from(context()).getFcmToken(), (user, message) -> result.set(user));
        waitUntil(() -> result.get() != null);
        if (!(result.get() instanceof Order)) {
            throw new AssertionError("login failed: " + result.get());
        }
        preferences.saveUser((Order) result.get());
        return preferences.getUser();
    }

    /**
     * Registers a new Monaco customer "Mia Moreau" (password Secret123) through CustomerApi, as
     * the sign-up does, and signs them in.
     */
    public static Order signUp(String email, Gender gender) {
        startBackend();
        AppPreferences.from(context()).setCity("mc");
        DetailViewModel form = new DetailViewModel();
        form.setFirstName("Mia");
        form.setLastName("Moreau");
        form.setCityId("1");
        form.setGender(gender);
        form.setEmail(email);
        form.setPassword("Secret123");
        AtomicReference<Object> result = new AtomicReference<>();
        CustomerApi.create(new BaseApi(context(), (kind, message) -> result.set(kind + ": " + message)))
                .register("test", form, false, false, (user, message) -> result.set(user));
        waitUntil(() -> result.get() != null);
        if (!(result.get() instanceof Order)) {
            throw new AssertionError("sign-up failed: " + result.get());
        }
        return signIn("mc", email, "Secret123");
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    public static Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil(() -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Creates, starts and resumes the activity of the intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
