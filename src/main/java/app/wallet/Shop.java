package app.wallet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class Shop implements Serializable{
    /**
     * tags and categoryNames start empty rather than null, because the keyword methods split them.
     */
    private String email, phone, description, name, address, tags = "";
    private int id;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String categoryNames = "", imageUrl, referralCode;
    private ArrayList<Section> categories = new ArrayList<>();
    private LinkedHashMap<Integer, ArrayList<TimeSlot>> openingHours;
    private String website;
    private double longitude, latitude;

    /**
     * A fixed marker hue, the same for every shop.
     */
    public static float getMarkerHue() {
        return 15;
    }

    /**
     * Private; only the keyword search reads it.
     */
    private String getCategoryNames() {
        return categoryNames;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Section> getCategories() {
        return categories;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Shop))
            return false;
        Shop c = (Shop) obj;
        return c.getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Collects the name, category names and tags, whole and split into words, for searching.
    public ArrayList<String> getSearchKeywords() {
        ArrayList<String> keywords = new ArrayList<>();
        keywords.add(getName());
        // Splits on single whitespace characters, so repeated spaces add empty strings: "a  b"
        // gives "a", "", "b".
        keywords.addAll(Arrays.asList(getName().split("\\s")));
        // The category names are comma separated. "cafe, bar" adds "cafe" and " bar", keeping its leading
        // space.
        keywords.addAll(Arrays.asList(getCategoryNames().split(",")));
        // Adds the category names again as single words, with commas turned into spaces. The result can
        // hold duplicates and empty strings; nothing is removed.
        keywords.addAll(Arrays.asList(getCategoryNames().replace(",", " ").split("\\s")));
        keywords.addAll(Arrays.asList(getTags().split(",")));
        keywords.addAll(Arrays.asList(getTagWords()));
        return keywords;
    }

    /**
     * Keyed by an integer, in insertion order. Null until setOpeningHours is called.
     */
    public LinkedHashMap<Integer, ArrayList<TimeSlot>> getOpeningHours() {
        return openingHours;
    }

    public String getPhone() {
        return phone;
    }

    public String getReferralCode() {
        return referralCode;
    }

    /**
     * Commas become spaces before the split, so "hot, cold" gives "hot", "", "cold".
     */
    public String[] getTagWords() {
        return getTags().replace(",", " ").split("\\s");
    }

    public String getTags() {
        return tags;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryNames(String categoryNames) {
        this.categoryNames = categoryNames;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCategories(ArrayList<Section> categories) {
        this.categories = categories;
    }

    public void setOpeningHours(LinkedHashMap<Integer, ArrayList<TimeSlot>> openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * Fields keep their defaults: id 0, coordinates 0.0, and openingHours null.
     */
    public Shop() {

    }
}
