/*
 * Groups a list of shops under a title, as one section that can be serialized.
 */
package app.wallet;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable
{
    private String title;
    private ArrayList<Shop> items = new ArrayList<>();

    /**
     * Both constructors set items to a new empty list, so getItems returns an empty list rather
     * than null until setItems replaces it.
     */
    public Section(){
        this.items = new ArrayList<>();
    }

    public String getTitle ()
    {
        return title;
    }

    public void setVersion (int version)
    {

    }

    /**
     * Returns the stored list itself, so changes to it show in this section. setItems also keeps
     * the caller's list without copying it.
     */
    public ArrayList<Shop> getItems ()
    {
        return items;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public Section(String title){
        this.title = title;
        this.items = new ArrayList<>();
    }

    public void setItems (ArrayList<Shop> items)
    {
        this.items = items;
    }
}
