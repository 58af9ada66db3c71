package app.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Both lists start empty. The setters store whatever list they are given, null included.
 */
public class OptionGroup implements Serializable
{
    private ArrayList<Option> options = new ArrayList();
    private ArrayList<KeyValue> details = new ArrayList();

    public ArrayList<KeyValue> getDetails ()
    {
        return details;
    }

    public ArrayList<Option> getOptions ()
    {
        return options;
    }

    public void setDetails (ArrayList<KeyValue> details)
    {
        this.details = details;
    }

    public void setOptions (ArrayList<Option> options)
    {
        this.options = options;
    }

}
