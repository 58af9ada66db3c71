/*
 * Carries one spending category's statistics as Gson reads them from JSON keys such as icon_url.
 * With no setters, the values come only from deserialization or stay at their defaults.
 */
package app.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class CategoryStat implements Serializable {
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private int count;
    /**
     * total and percentage start at zero, so their getters return 0 rather than null when the JSON
     * omits them; count likewise defaults to 0.
     */
    @SerializedName("total")
    private BigDecimal total = new BigDecimal(0);
    @SerializedName("percentage")
    private BigDecimal percentage = new BigDecimal(0);

    public int getCount() {
        return count;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }


    public BigDecimal getTotal() {
        return total;
    }
}
