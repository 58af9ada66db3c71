package app.json.parsers;

import app.network.request.ResponseParser;
import app.wallet.Shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopParser implements ResponseParser<Shop> {
    @Override
    public Shop parse(String data) throws JSONException {
        Shop shop = new Shop();
        JSONObject object = new JSONObject(data);
        shop.setId(object.getInt("id"));
        shop.setName(object.getString("business_name"));
        // The cover URL is kept only when "cover_image_name" is non-empty; otherwise imageUrl gets an
        // empty string.
        shop.setImageUrl(!object.getString("cover_image_name").equals("") ? object.getString("cover_image_url") : "");
        shop.setPhone(object.getString("phone"));
        shop.setAddress(object.getString("address"));
        shop.setEmail(object.getString("email"));
        shop.setWebsite(object.getString("website"));
        shop.setDescription(object.getString("description"));
        shop.setLongitude(object.getDouble("lng"));
        shop.setLatitude(object.getDouble("lat"));
        shop.setReferralCode(object.optString("referral_code"));

        // Categories and opening hours are optional; absent or non-array values leave those fields
        // unset.
        if(object.optJSONArray("categories") != null) {
            shop.setCategories(new CategoryListParser().parseCategories(object.optJSONArray("categories")));
        }
        if(object.has("categories_names")) {
            shop.setCategoryNames(object.getString("categories_names"));
        }
        // The "tags" key is required; only its text "null" skips the tags.
        if(!object.getString("tags").equals("null")) {
            shop.setTags(object.getString("tags"));
        }
        if(object.optJSONArray("opening_hours") != null) {
            shop.setOpeningHours(new OpeningHoursParser().parseOpeningHours(object.getJSONArray("opening_hours")));
        }
        if(object.has("images")) {
            JSONArray jsonArray = object.getJSONArray("images");
            for(int i = 0; i < jsonArray.length(); i++) {
                // URLs are appended to the list getImageUrls() returns, so that list must already exist
                // and accept additions.
                shop.getImageUrls().add(jsonArray.getJSONObject(i).getString("image_url"));
            }
        }
        return shop;
    }
}
