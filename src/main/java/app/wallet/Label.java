/*
 * Wraps a single text string that is set in the constructor and is never changed afterwards.
 */
package app.wallet;

public class Label
{
    private String text;

    public Label (String text)
    {
        this.text = text;
    }

    public String getText ()
    {
        return text;
    }
}
