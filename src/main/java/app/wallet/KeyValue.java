package app.wallet;

import java.io.Serializable;

/**
 * A serializable key and value pair of strings; both stay null until set.
 */
public class KeyValue implements Serializable
{
    private String key;
    private String value;

    public String getValue ()
    {
        return value;
    }

    public String getKey ()
    {
        return key;
    }

    public void setLevel (int level)
    {

    }

    public void setHint (String hint)
    {

    }

    public void setValue (String value)
    {
        this.value = value;
    }

    public void setKey (String key)
    {
        this.key = key;
    }

    public void setOrder (int order)
    {

    }

    public void setWeight (int weight)
    {

    }
}
