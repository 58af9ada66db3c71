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
        String id = object.optString("token");
        // Only "id" is required here; a missing "token" gives an empty id instead of failing.
        int status = object.getInt("id");

        Order order = new Order(status, id);
        order.setNotes(object.optString("profile_picture", ""));
        order.setComment(object.getString("first_name"));
        order.setDescription(object.getString("last_name"));
        order.setSku(object.getString("city_id"));
        // "birthday" is required, but the all-zero date leaves the tag unset.
        if(!object.getString("birthday").equals("0000-00-00")) {
            order.setTag(object.getString("birthday"));
        }
        order.setCode(object.optString("address"));
        order.setLabel(object.optString("phone"));
        order.setTitle(object.optString("email"));
        order.setRank(object.optInt("notification_counter"));
        order.setImageUrl(object.optString("cashback_earned_referral", ""));
        order.setUrl(object.optString("referral_code"));
        order.setGender(Gender.fromCode(object.optInt("gender", Gender.None.getCode())));
        // A missing or non-numeric "cashback" falls back to a zero total instead of failing the
        // parse.
        try {
            order.setTotal(new BigDecimal(object.getString("cashback")));
        } catch(Exception e) {
            //ZERO
            order.setTotal(new BigDecimal(0));
        }
        order.setEnabled(object.optString("notifications").equals("on"));
        order.setCount(object.optInt("invitation_id"));
        // Only -1 sets paid; any other value, or a missing key, leaves it as constructed.
        if(object.optInt("promotions") == -1) {
            order.setPaid(true);
        }
        order.setQuantity(object.optInt("lw_card_id"));
        order.setSubtitle(object.optString("lw_card_date"));
        // -1 marks a missing "verified" value.
        order.setQuantityValue(object.optInt("verified", -1));

        // Only the text "null" clears the flag; an absent key leaves it unchanged.
        if(object.has("pin_code")) {
            order.setFavorite(!object.getString("pin_code").equals("null"));
        }
        return order;
    }
}
