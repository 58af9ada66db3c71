package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Gender;
import app.wallet.Order;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements ResponseParser<Order> {

    @Override
    public Order parse(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        String token = object.optString("token");
        // Only "id" is required here; a missing "token" gives an empty token instead of failing.
        int id = object.getInt("id");

        Order order = new Order(id, token);
        order.setProfilePicture(object.optString("profile_picture", ""));
        order.setFirstName(object.getString("first_name"));
        order.setLastName(object.getString("last_name"));
        order.setCityId(object.getString("city_id"));
        // "birthday" is required, but the all-zero date leaves the birthday unset.
        if(!object.getString("birthday").equals("0000-00-00")) {
            order.setBirthday(object.getString("birthday"));
        }
        order.setAddress(object.optString("address"));
        order.setPhone(object.optString("phone"));
        order.setEmail(object.optString("email"));
        order.setNotificationCounter(object.optInt("notification_counter"));
        order.setReferralPercentage(object.optString("cashback_earned_referral", ""));
        order.setReferralCode(object.optString("referral_code"));
        order.setGender(Gender.fromCode(object.optInt("gender", Gender.None.getCode())));
        // A missing or non-numeric "cashback" falls back to a zero cashback instead of failing the
        // parse.
        try {
            order.setCashback(new BigDecimal(object.getString("cashback")));
        } catch(Exception e) {
            //ZERO
            order.setCashback(new BigDecimal(0));
        }
        order.setNotificationsOn(object.optString("notifications").equals("on"));
        order.setInvitationId(object.optInt("invitation_id"));
        // Only -1 sets promotionsUnanswered; other values or a missing key leave it as constructed.
        if(object.optInt("promotions") == -1) {
            order.setPromotionsUnanswered(true);
        }
        order.setCardId(object.optInt("lw_card_id"));
        order.setCardDate(object.optString("lw_card_date"));
        // -1 marks a missing "verified" value.
        order.setVerified(object.optInt("verified", -1));

        // Only the text "null" clears the flag; an absent key leaves it unchanged.
        if(object.has("pin_code")) {
            order.setHasPinCode(!object.getString("pin_code").equals("null"));
        }
        return order;
    }
}
