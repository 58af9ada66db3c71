package app.wallet;

import java.io.Serializable;

/**
 * A referral earning: its amount and date as strings, both null until set.
 */
public class Option implements Serializable
{
    private String amount;
    private String date;

    public String getAmount ()
    {
        return amount;
    }

    public void setAmount (String amount)
    {
        this.amount = amount;
    }

    public void setRank (int rank)
    {

    }

    public String getDate ()
    {
        return date;
    }

    public void setDate (String date)
    {
        this.date = date;
    }
}
