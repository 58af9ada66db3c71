/*
 * Wraps the customer endpoints of the backend, one method per endpoint, and each method follows
 * the same steps. ApiUrl builds the customer-audience URL for a resource name. A JsonApiRequest or
 * MultipartRequest is then created with a parser that turns the response into the listener's
 * result type. The endpoint's parameters are added, then addCommonParams runs, then addToken for
 * endpoints that need the signed-in user, and finally send. The endpoint methods return nothing:
 * results reach the caller only through the given ResultListener, and failures reach the
 * ErrorContext's ErrorListener.
 */
package app.api;

import android.text.TextUtils;

import app.network.request.ErrorContext;
import app.network.request.HttpMethod;
import app.network.request.JsonApiRequest;
import app.network.request.MultipartRequest;
import app.network.request.ResultListener;
import app.json.parsers.CategoryListParser;
import app.json.parsers.EmptyStringParser;
import app.json.parsers.GsonListParser;
import app.json.parsers.NameParser;
import app.json.parsers.NotificationListParser;
import app.json.parsers.NullToEmptyParser;
import app.json.parsers.OldUserParser;
import app.json.parsers.ShopParser;
import app.json.parsers.UserParser;
import app.ui.common.AppPreferences;
import app.url.ApiUrl;
import app.url.Audience;
import app.wallet.Account;
import app.wallet.DetailViewModel;
import app.wallet.NamedId;
import app.wallet.Order;
import app.wallet.Section;
import app.wallet.Shop;

import java.io.File;
import java.util.ArrayList;

public class CustomerApi extends BaseApi{

    /**
     * Takes the context and error listener from an existing ErrorContext, so this API reports
     * failures to the same listener as its caller.
     */
    public CustomerApi(ErrorContext errorContext) {
        super(errorContext.getContext(), errorContext.getErrorListener());
    }

    /**
     * Factory that does the same as the public constructor.
     */
    public static CustomerApi create(ErrorContext errorContext) {
        return new CustomerApi(errorContext);
    }

    /**
     * No check is made here that the new password equals its confirmation; all three values go out
     * as given, and UserParser turns the response into an Order.
     */
    public void changePassword(String currentPassword, String newPassword,
                               String newPasswordAgain, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "change_password", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("old_password", currentPassword);
        request.addParam("new_password", newPassword);
        request.addParam("new_password_confirmation", newPasswordAgain);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * No auth token is attached. The given city is sent as old_city, while the city header added
     * by addCommonParams still comes from preferences.
     */
    public void loginWithCity(String email, String city,
                              ResultListener<Order, String> resultListener) {

        String url = new ApiUrl(Audience.customer,
                "cities_login", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("email", email);
        request.addParam("old_city", city);
        addCommonParams(request);
        request.send();
    }

    /**
     * Looks up a customer by customer_id; UserParser turns the response into an Order, as in the
     * other profile calls.
     */
    public void getCustomerById(String customerId, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_customer_by_id", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new UserParser(), resultListener, getErrorListener());
        request.addParam("customer_id", customerId);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * Sends no parameters beyond the common headers and the token, and tags the request with the
     * caller's tag.
     */
    public void getProfile(String tag, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "profile", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new UserParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.setTag(tag);
        request.send();
    }

    /**
     * Sends the referral code as referral_code; NameParser turns the response into the String
     * result.
     */
    public void getReferrer(String referralCode, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_referrer", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NameParser(), resultListener, getErrorListener());
        request.addParam("referral_code", referralCode);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * Sends the id as shop_id; ShopParser turns the response into a Shop.
     */
    public void getShopById(String id, ResultListener<Shop, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_shop_by_id", getContext()).build();
        JsonApiRequest<Shop, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new ShopParser(), resultListener, getErrorListener());
        request.addParam("shop_id", id);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * Call this before the stored user is cleared, because addToken attaches the auth token only
     * while preferences still report a signed-in user. The FCM token from preferences goes
     * separately as the token parameter.
     */
    public void logout(String tag, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "logout", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("token", AppPreferences.from(getContext()).getFcmToken());
        addCommonParams(request);
        addToken(request);
        request.setTag(tag);
        request.send();
    }

    /**
     * Uses PUT and attaches no auth token, so it does not need a signed-in user.
     */
    public void resetPassword(String email, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "reset_password", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("email", email);
        addCommonParams(request);
        request.send();
    }

    /**
     * Sends the given token with os=android in the body, in addition to the os header from
     * addCommonParams.
     */
    public void saveToken(String token, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "save_token", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("token", token);
        request.addParam("os", "android");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * Posts the code as code, with the auth token; EmptyStringParser gives the String result.
     */
    public void redeemTopUp(String code, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "top_up_redeem", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("code", code);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * PUT counterpart of getMyReferrer; the referral code is the only body parameter.
     */
    public void setMyReferrer(String referralCode, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "set_my_referrer", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("referral_code", referralCode);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * The value is passed through as promotions without conversion, unlike register, which maps a
     * boolean to "1" or "0".
     */
    public void updateAgreement(String value, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "update_agreement", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("promotions", value);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * GET with no parameters of its own; the caller's tag is set on the request.
     */
    public void sendVerificationEmail(String tag, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "send_verification_email", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.setTag(tag);
        request.send();
    }

    /**
     * Sends the user's first and last name, birthday, phone, gender and city id.
     */
    public void updateProfile(Order user, boolean deletePicture, File profilePicture,
                              ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "update_profile", getContext()).build();
        // A multipart request lets the picture file travel alongside the text fields, and each
        // text value becomes its own part.
        MultipartRequest<Order, String> request = new MultipartRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addTextPart("first_name", user.getFirstName());
        request.addTextPart("last_name", user.getLastName());
        request.addTextPart("birthday", user.getBirthday());
        request.addTextPart("phone", user.getPhone());
        // Gender is sent as its numeric code turned into text; for example, a code of 2 becomes
        // "2".
        request.addTextPart("gender", String.valueOf(user.getGender().getCode()));
        request.addTextPart("city_id", user.getCityId());
        // The file part is added whether or not deletePicture is set, and delete_picture is sent
        // as "1" only when the flag is true. When the flag is false, that part is left out rather
        // than sent as "0".
        request.addFilePart("profile_picture", profilePicture);
        if(deletePicture)
            request.addTextPart("delete_picture", "1");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * No auth token is attached; OldUserParser turns the response into the Boolean result for this
     * email, provider and provider id.
     */
    public void checkSocialAccount(String email, String socialName, String id,
                                   ResultListener<Boolean, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "check_social_account", getContext()).build();
        JsonApiRequest<Boolean, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new OldUserParser(), resultListener, getErrorListener());
        request.addParam("email", email);
        request.addParam("provider", socialName);
        request.addParam("provider_id", id);
        addCommonParams(request);
        request.send();
    }

    /**
     * All three PIN values go out as given; nothing here checks the new PIN against its
     * confirmation.
     */
    public void changePinCode(String oldPinCode, String newPinCode, String newPinCodeAgain,
                              ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "change_pin_code", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new NullToEmptyParser(), resultListener, getErrorListener());
        request.addParam("old_pin_code", oldPinCode);
        request.addParam("new_pin_code", newPinCode);
        request.addParam("new_pin_code_confirmation", newPinCodeAgain);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * PUT with no parameters of its own, only the common headers and the auth token.
     */
    public void resetNotificationCounter(ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "reset_notification_counter", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * PUT with no parameters of its own; EmptyStringParser gives the String result.
     */
    public void unsubscribe(ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "unsubscribe", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new EmptyStringParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * Sends the FCM token from preferences as token alongside the auth token;
     * NotificationListParser yields a list of Account items.
     */
    public void getNotifications(ResultListener<ArrayList<Account>, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_notifications_list", getContext()).build();
        JsonApiRequest<ArrayList<Account>, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NotificationListParser(), resultListener, getErrorListener());
        request.addParam("token", AppPreferences.from(getContext()).getFcmToken());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * No auth token is attached, so this works while signed out; GsonListParser yields the NamedId
     * list, and the caller's tag is set.
     */
    public void getCities(String tag, ResultListener<ArrayList<NamedId>, String> resultListener) {

        String url = new ApiUrl(Audience.customer,
                "get_cities", getContext()).build();
        JsonApiRequest<ArrayList<NamedId>, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new GsonListParser(), resultListener, getErrorListener());
        addCommonParams(request);
        request.setTag(tag);
        request.send();
    }

    /**
     * The lang parameter is the argument, while the lang header from addCommonParams reflects the
     * stored preference, so the two can differ until preferences are updated.
     */
    public void changeLanguage(String lang, String token, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "change_lang", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new EmptyStringParser(), resultListener, getErrorListener());
        request.addParam("lang", lang);
        request.addParam("token", token);
        request.addParam("os", "android");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * PUT with no parameters of its own; NullToEmptyParser gives the String result.
     */
    public void resetPinCode(ResultListener<String,String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "reset_pin_code", getContext()).build();
        JsonApiRequest<String,String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new NullToEmptyParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void turnNotifications(boolean onOff, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "turn_notifications", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new EmptyStringParser(), resultListener, getErrorListener());
        // The flag maps to text: true sends notifications=on and false sends notifications=off.
        request.addParam("notifications", onOff ? "on" : "off");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void registerCard(ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "register_card", getContext()).build();
        JsonApiRequest<String,String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new NullToEmptyParser(), resultListener, getErrorListener());
        // The fixed tag CreditFragment is shared with confirmCard and removeCard, so all three
        // card requests carry the same tag.
        request.setTag("CreditFragment");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    /**
     * The authKey argument is sent as password. The os and version values go in the body as well
     * as in the headers, and no auth token is attached.
     */
    public void login(String email, String authKey, String deviceToken, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "login", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("email", email);
        request.addParam("password", authKey);
        request.addParam("device_token", deviceToken);
        request.addParam("os", "android");
        request.addParam("version", "3.1.2");
        addCommonParams(request);
        request.send();
    }

    public void confirmCard(String openCardId, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "confirm_card", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Put, new NullToEmptyParser(), resultListener, getErrorListener());
        // The card id arrives as a String here but as an int in removeCard; both methods send it
        // as lw_card_id.
        request.addParam("lw_card_id", openCardId);
        request.setTag("CreditFragment");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void socialLogin(String newsletter, String promotions, String imageUrl, String email,
                            String providerId, String provider, String firstName, String lastName,
                            String deviceToken, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "social_login", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("email", email);
        request.addParam("provider", provider);
        request.addParam("provider_id", providerId);
        // A null first name, last name, image URL or device token is sent as an empty string
        // rather than left out.
        request.addParam("first_name", firstName != null ? firstName : "");
        request.addParam("last_name", lastName != null ? lastName : "");
        request.addParam("image_url", imageUrl != null ? imageUrl : "");
        request.addParam("device_token", deviceToken != null ? deviceToken : "");
        request.addParam("os", "android");
        request.addParam("version", "3.1.2");
        // "-1" means no choice was made, so that parameter is left out; any other value is sent as
        // given. Both newsletter and promotions must be non-null, since equals is called on them.
        if(!newsletter.equals("-1")) {
            request.addParam("newsletter", newsletter);
        }
        if(!promotions.equals("-1")) {
            request.addParam("promotions", promotions);
        }
        addCommonParams(request);
        request.send();
    }

    /**
     * GET with no parameters of its own; NullToEmptyParser gives the String result.
     */
    public void getMyReferrer(ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "my_referrer", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void register(String tag, DetailViewModel detailViewModel, boolean newsletter,
                         boolean promotions, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "register", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("first_name", detailViewModel.getFirstName());
        request.addParam("last_name", detailViewModel.getLastName());
        request.addParam("city_id", detailViewModel.getCityId());
        // TextUtils.isEmpty is true for both null and "", so in either case birthday is left out
        // instead of being sent empty.
        if(!TextUtils.isEmpty(detailViewModel.getBirthday()))
            request.addParam("birthday", detailViewModel.getBirthday());
        request.addParam("gender", String.valueOf(detailViewModel.getGender().getCode()));
        request.addParam("email", detailViewModel.getEmail());
        request.addParam("password", detailViewModel.getPassword());
        // The device token comes from stored preferences here, while login and socialLogin take it
        // as an argument.
        request.addParam("device_token", AppPreferences.from(getContext()).getFcmToken());
        request.addParam("os", "android");
        request.addParam("version", "3.1.2");
        // The booleans become "1" or "0", and both keys are sent every time. For example,
        // newsletter=true with promotions=false sends newsletter=1 and promotions=0.
        if(newsletter)
            request.addParam("newsletter", "1");
        else
            request.addParam("newsletter", "0");
        if(promotions)
            request.addParam("promotions", "1");
        else
            request.addParam("promotions", "0");
        addCommonParams(request);
        request.setTag(tag);
        request.send();
    }

    /**
     * The tag is an Object here rather than a String, and it is set before the common headers and
     * the token.
     */
    public void getCategories(Object tag, ResultListener<ArrayList<Section>, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "get_categories", getContext()).build();
        JsonApiRequest<ArrayList<Section>, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new CategoryListParser(), resultListener, getErrorListener());
        request.setTag(tag);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void changeEmail(String newEmail, String newEmailAgain, ResultListener<Order, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "change_email", getContext()).build();
        JsonApiRequest<Order, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new UserParser(), resultListener, getErrorListener());
        request.addParam("new_email", newEmail);
        request.addParam("new_email_confirmation", newEmailAgain);
        // old_email is read from the stored user rather than taken as an argument, so a stored
        // user must exist when this is called.
        request.addParam("old_email", AppPreferences.from(getContext()).getUser().getEmail());
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void reportIssue(int transactionIdInt, String issue, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "report_an_issue", getContext()).build();
        JsonApiRequest<String,String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Post, new EmptyStringParser(), resultListener, getErrorListener());
        // A value of 0 means no transaction: reportIssue(0, text) sends only issue, while
        // reportIssue(42, text) also sends transaction_id=42.
        if(transactionIdInt != 0)
            request.addParam("transaction_id", String.valueOf(transactionIdInt));
        request.addParam("issue", issue);
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void removeCard(int openCardId, ResultListener<String, String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "remove_card", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Delete, new NullToEmptyParser(), resultListener, getErrorListener());
        // Uses DELETE; the int id is turned into text, so 7 is sent as lw_card_id=7.
        request.addParam("lw_card_id", String.valueOf(openCardId));
        request.setTag("CreditFragment");
        addCommonParams(request);
        addToken(request);
        request.send();
    }

    public void checkPinCode(String pinCode, ResultListener<String,String> resultListener) {
        String url = new ApiUrl(Audience.customer,
                "check_pin_code", getContext()).build();
        JsonApiRequest<String, String> request = new JsonApiRequest<>(getContext(),
                url, HttpMethod.Get, new NullToEmptyParser(), resultListener, getErrorListener());
        // The PIN is sent as pin_code on a GET request with the auth token; NullToEmptyParser
        // gives the String result.
        request.addParam("pin_code", pinCode);
        addCommonParams(request);
        addToken(request);
        request.send();
    }
}
