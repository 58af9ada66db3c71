package app.wallet;

import android.content.Context;

import com.daldavik.carlo_customer.R;

/**
 * A day of the opening hours, numbered 1 to 7 from Monday to Sunday as the "day" key of
 * opening_hours.
 */
public enum Weekday {
    Monday(1, R.string.weekday_monday),
    Tuesday(2, R.string.weekday_tuesday),
    Wednesday(3, R.string.weekday_wednesday),
    Thursday(4, R.string.weekday_thursday),
    Friday(5, R.string.weekday_friday),
    Saturday(6, R.string.weekday_saturday),
    Sunday(7, R.string.weekday_sunday);

    private int id;
    private int nameRes;

    Weekday(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    /**
     * Gives null for a number outside 1 to 7.
     */
    public static Weekday fromId(int id) {
        for (Weekday day : values()) {
            if (day.id == id)
                return day;
        }
        return null;
    }

    public String getName(Context context) {
        return context.getString(nameRes);
    }
}
