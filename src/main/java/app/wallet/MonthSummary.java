/*
 * Holds one month's summary as Gson reads it from JSON. year, month and total arrive as strings
 * rather than numbers, and with no setters the fields change only through deserialization.
 */
package app.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MonthSummary implements Serializable{
    @SerializedName("year") private String year;
    @SerializedName("month") private String month;
    @SerializedName("title") private String title;
    @SerializedName("total") private String total;
    /**
     * count defaults to 0 when the JSON omits it.
     */
    @SerializedName("count") private int count;

    public int getCount() {
        return count;
    }

    public String getMonth() {
        return month;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getYear() {
        return year;
    }
}
