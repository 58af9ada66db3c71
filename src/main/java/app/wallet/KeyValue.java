package app.wallet;

import java.io.Serializable;

/**
 * An invited person or shop: its name and picture URL; both stay null until set.
 */
public class KeyValue implements Serializable
{
    private String name;
    private String pictureUrl;

    public String getPictureUrl ()
    {
        return pictureUrl;
    }

    public String getName ()
    {
        return name;
    }

    public void setLevel (int level)
    {

    }

    public void setHint (String hint)
    {

    }

    public void setPictureUrl (String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setOrder (int order)
    {

    }

    public void setWeight (int weight)
    {

    }
}
