/*
 * Holds one time range of opening hours as display text. The times are formatted once, in the
 * constructor, so getStart and getEnd return ready strings.
 */
package app.wallet;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeSlot implements Serializable {
    protected String start;
    protected String end;
    protected int slotId;

    public TimeSlot(String start, String end){
        this.start = formatTime(start);
        this.end = formatTime(end);
    }
    
    public String getStart(){
        return start;
    }
    
    public int getSlotId(){
        return slotId;
    }
    
    public String getEnd(){
        return end;
    }
    
    /**
     * Equality uses slotId only, not the times, and so does hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimeSlot))
            return false;
        TimeSlot c = (TimeSlot) obj;
        return c.getSlotId() == this.getSlotId();
    }

    @Override
    public int hashCode() {
        return slotId;
    }

    // Converts a 24-hour time to 12-hour form; unparseable input is returned unchanged.
    private String formatTime(String time) {
        // New formatters are built on every call, so no SimpleDateFormat state is shared between
        // calls; SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
        SimpleDateFormat nf = new SimpleDateFormat("hh:mm aa",Locale.ENGLISH);
        try {
            // For example, "14:30" becomes "02:30 PM", and Locale.ENGLISH keeps the AM/PM marker
            // in English. The parser is lenient by default, so "25:00" rolls over to "01:00 AM"
            // instead of failing. A null time throws NullPointerException, which the
            // ParseException handler does not catch.
            time = nf.format(df.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * This constructor leaves start and end null and does no formatting.
     */
    public TimeSlot(){

    }
}
