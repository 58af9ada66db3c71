/*
 * Pairs a string id with a display name, filled either by Gson from the id and name keys or
 * through the setters.
 */
package app.wallet;

import com.google.gson.annotations.SerializedName;

public class NamedId{
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;

    /**
     * Builds an entry whose id is always the string "0"; for example, createWithName("Other")
     * gives id "0" and name "Other".
     */
    public static NamedId createWithName(String name){
        NamedId item = new NamedId();
        item.setId("0");
        item.setName(name);
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
