/*
 * Groups a user's referral earnings and invitees into two lists. Both lists start empty, and each
 * stays non-null unless a setter is passed null.
 */
package app.wallet;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionGroup implements Serializable
{
    private ArrayList<Option> earnings = new ArrayList();
    private ArrayList<KeyValue> invitees = new ArrayList();

    /**
     * The getters return the stored list itself, so adding to it changes this group. The setters
     * keep the caller's list without copying it.
     */
    public ArrayList<KeyValue> getInvitees ()
    {
        return invitees;
    }

    public ArrayList<Option> getEarnings ()
    {
        return earnings;
    }

    public void setInvitees (ArrayList<KeyValue> invitees)
    {
        this.invitees = invitees;
    }

    public void setEarnings (ArrayList<Option> earnings)
    {
        this.earnings = earnings;
    }

}
