/*
 * Keeps small pieces of app state in Android SharedPreferences: the language, city, push token,
 * biometric flag, a stored link and the signed-in user's profile. Language, city, token and the
 * biometric flag each have their own preferences file. The link and the profile share the
 * "Login_carloUser" file, so clearUser erases the link as well. A user counts as signed in while
 * the stored id is nonzero: saveUser writes that id, getUser and isLoggedIn test it, and clearUser
 * removes it. An instance holds only the Context, so from can create a fresh one at any call site.
 */
package app.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.wallet.Order;

import java.math.BigDecimal;
import java.util.Locale;

public class AppPreferences {

    /**
     * Every getter and setter opens its preferences file through this Context on each call, so no
     * values are cached in this object.
     */
    Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    public static AppPreferences from(Context context) {
        return new AppPreferences(context);
    }

    public String getLanguage() {
        SharedPreferences pref = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // When no language has been saved, the device locale's language code is returned, and the
        // same happens if the preferences object is null.
        String defaultLang = Locale.getDefault().getLanguage();

        if (pref == null)
            return defaultLang;

        return pref.getString("lang", defaultLang);
    }


    public void setLanguage(String lang) {
        SharedPreferences pref = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("lang", lang);
        editor.apply();
    }
    /**
     * Returns an empty string until setCity has stored a value.
     */
    public String getCity() {
        SharedPreferences pref = context.getSharedPreferences("city", Context.MODE_PRIVATE);
        return pref.getString("city", "");
    }

    public void setCity(String city) {
        SharedPreferences pref = context.getSharedPreferences("city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("city", city);
        editor.apply();
    }
    /**
     * "123" is both the read default and the fallback result, so a missing token and a stored
     * token equal to "123" give the same answer.
     */
    public String getFcmToken() {

        SharedPreferences pref = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE);

        if (pref != null && !pref.getString("fcm_token", "123").equals("123"))
            return pref.getString("fcm_token", "123");

        return "123";
    }


    /**
     * Kept in a file of its own, so clearUser leaves it in place; isBiometricEnabled reads false
     * until a value is set.
     */
    public void setBiometricEnabled(boolean enabled) {
        SharedPreferences.Editor editor =context.getSharedPreferences("use_biometric", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_biometric", enabled).apply();
    }

    public boolean isBiometricEnabled() {
        SharedPreferences pref = context.getSharedPreferences("use_biometric", Context.MODE_PRIVATE);

        return pref.getBoolean("use_biometric",false);
    }

    public void setFcmToken(String fcmToken) {
        SharedPreferences pref = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fcm_token", fcmToken);
        editor.apply();
    }

    /**
     * Written into the user file, so clearUser deletes the link together with the profile.
     */
    public void setDynamicLink(String dynamicLink) {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("dynamicLink", dynamicLink);
        editor.apply();
    }

    public String getDynamicLink() {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        return pref.getString("dynamicLink", "");
    }



    /**
     * Order fields are stored under different key names, for example token as server_token and
     * profilePicture as image_url. getUser reads the same keys back, so the two methods must change
     * together.
     */
    public void saveUser(Order user) {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // This id is the only key that getUser and isLoggedIn test, so saving an Order whose id is
        // 0 still leaves the user reported as signed out.
        editor.putInt("id", user.getId());
        editor.putString("first_name", user.getFirstName());
        editor.putString("last_name", user.getLastName());
        editor.putString("birthday", user.getBirthday());
        editor.putString("city_id", user.getCityId());
        editor.putString("email", user.getEmail());
        editor.putString("phone", user.getPhone());
        editor.putString("address", user.getAddress());
        editor.putString("server_token", user.getToken());
        editor.putString("image_url", user.getProfilePicture());
        // Cashback is written as text and rebuilt with new BigDecimal in getUser, so the stored
        // string must parse as a decimal or the constructor throws NumberFormatException.
        editor.putString("cashback", String.valueOf(user.getCashback()));
        editor.putBoolean("isNotifications", user.isNotificationsOn());
        editor.putBoolean("promotions", user.isPromotionsUnanswered());
        editor.putInt("invitation_id", user.getInvitationId());
        // The referral percentage is stored as text and handed back to setReferralPercentage as
        // the same string, with no conversion.
        editor.putString("referral_percentage", String.valueOf(user.getReferralPercentage()));
        editor.putString("referral_code", user.getReferralCode());
        editor.putInt("lw_card_id", user.getCardId());
        editor.putString("lw_card_date", user.getCardDate());
        editor.putBoolean("has_pinCode", user.hasPinCode());
        editor.putInt("verifiedEmail", user.getVerified());

        // apply writes to disk in the background, but the in-memory values change at once, so a
        // getUser call right after this sees the new profile.
        editor.apply();
    }

    public Order getUser() {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);

        // A missing or zero id means no profile, and the method returns null instead of an Order
        // full of defaults.
        if (pref==null || pref.getInt("id", 0)==0)
            return null;

        Order user = new Order();
        user.setId(pref.getInt("id", 0));
        user.setToken(pref.getString("server_token", ""));
        user.setFirstName(pref.getString("first_name", ""));
        user.setLastName(pref.getString("last_name", ""));
        user.setBirthday(pref.getString("birthday", ""));
        user.setCityId(pref.getString("city_id", ""));
        user.setProfilePicture(pref.getString("image_url", ""));
        user.setPhone(pref.getString("phone", ""));
        user.setAddress(pref.getString("address", ""));
        user.setEmail(pref.getString("email", ""));
        // Missing keys fall back to these defaults: notifications on, promotions false,
        // verifiedEmail 1, and an empty string for text fields.
        user.setNotificationsOn(pref.getBoolean("isNotifications", true));
        user.setPromotionsUnanswered(pref.getBoolean("promotions", false));
        user.setCashback(new BigDecimal(pref.getString("cashback", "0")));
        user.setInvitationId(pref.getInt("invitation_id", 0));
        user.setReferralPercentage(pref.getString("referral_percentage", ""));
        user.setReferralCode(pref.getString("referral_code", ""));
        user.setCardId(pref.getInt("lw_card_id", 0));
        user.setCardDate(pref.getString("lw_card_date", ""));
        user.setHasPinCode(pref.getBoolean("has_pinCode", false));
        user.setVerified(pref.getInt("verifiedEmail", 1));

        return user;
    }

    public Boolean isLoggedIn() {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);

        // Uses the same nonzero-id test as getUser, so the two agree on whether a user is present.
        return pref != null && pref.getInt("id", 0) != 0;
    }

    public void clearUser() {
        SharedPreferences pref = context.getSharedPreferences("Login_carloUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear drops every key in the user file, including dynamicLink. Language, city, token and
        // the biometric flag live in other files and are kept.
        editor.clear();
        editor.apply();
    }

    /**
     * Takes the first character of up to two non-empty words split on single spaces, then
     * upper-cases them. Example: "john  doe smith" splits into "john", "", "doe", "smith"; the
     * empty part is skipped, giving "JD". Null or empty input returns "".
     */
    public static String getInitials(String nameString) {
        if (TextUtils.isEmpty(nameString)) {
            return "";
        }
        String[] nameArray = nameString.split(" ");
        StringBuilder initialBuilder = new StringBuilder();
        for (String name : nameArray) {
            // The length check comes before the append, so the loop stops as soon as two letters
            // have been collected.
            if (initialBuilder.length() >= 2) {
                return initialBuilder.toString().toUpperCase();
            }
            if (!TextUtils.isEmpty(name)) {
                initialBuilder.append(name.trim().charAt(0));
            }
        }
        return initialBuilder.toString().toUpperCase();
    }
}
