package app.wallet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class Shop implements Serializable{
    /**
     * description and alias start empty rather than null, because the keyword methods split them.
     */
    private String category, logoUrl, phone, name, address, description = "";
    private int id;
    private ArrayList<String> tags = new ArrayList<>();
    private String alias = "", hours, schedule;
    private ArrayList<Section> sections = new ArrayList<>();
    private LinkedHashMap<Integer, ArrayList<TimeSlot>> slots;
    private String banner;
    private double longitude, latitude;

    /**
     * A fixed map zoom level, the same for every shop.
     */
    public static float getDefaultZoom() {
        return 15;
    }

    /**
     * Private; only the keyword search reads it.
     */
    private String getAlias() {
        return alias;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public String getHours() {
        return hours;
    }

    public String getPhone() {
        return phone;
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

    public String getCategory() {
        return category;
    }

    public int getId() {
        return id;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Collects the name, alias and description, whole and split into words, for searching.
    public ArrayList<String> getSearchKeywords() {
        ArrayList<String> keywords = new ArrayList<>();
        keywords.add(getName());
        // Splits on single whitespace characters, so repeated spaces add empty strings: "a  b"
        // gives "a", "", "b".
        keywords.addAll(Arrays.asList(getName().split("\\s")));
        // The alias is comma separated. "cafe, bar" adds "cafe" and " bar", keeping its leading
        // space.
        keywords.addAll(Arrays.asList(getAlias().split(",")));
        // Adds the alias again as single words, with commas turned into spaces. The result can
        // hold duplicates and empty strings; nothing is removed.
        keywords.addAll(Arrays.asList(getAlias().replace(",", " ").split("\\s")));
        keywords.addAll(Arrays.asList(getDescription().split(",")));
        keywords.addAll(Arrays.asList(getDescriptionWords()));
        return keywords;
    }

    /**
     * Keyed by an integer, in insertion order. Null until setSlots is called.
     */
    public LinkedHashMap<Integer, ArrayList<TimeSlot>> getSlots() {
        return slots;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSchedule() {
        return schedule;
    }

    /**
     * Commas become spaces before the split, so "hot, cold" gives "hot", "", "cold".
     */
    public String[] getDescriptionWords() {
        return getDescription().replace(",", " ").split("\\s");
    }

    public String getDescription() {
        return description;
    }

    public String getBanner() {
        return banner;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBanner(String banner) {
        this.banner = banner;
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

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public void setSlots(LinkedHashMap<Integer, ArrayList<TimeSlot>> slots) {
        this.slots = slots;
    }

    /**
     * Fields keep their defaults: id 0, coordinates 0.0, and slots null.
     */
    public Shop() {

    }
}
