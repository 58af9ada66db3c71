package app.wallet;

import java.io.Serializable;

/**
 * A serializable name and value pair of strings, both null until set.
 */
public class Option implements Serializable
{
    private String name;
    private String value;

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setRank (int rank)
    {

    }

    public String getValue ()
    {
        return value;
    }

    public void setValue (String value)
    {
        this.value = value;
    }
}
