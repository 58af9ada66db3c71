/*
 * Maps transaction states to integer codes: 0 is Active, 1 is Canceled and 2 is Pending.
 */
package app.wallet;

public enum Status {
    Pending(2),
    Canceled(1),
    Active(0);

    Status(int code){
        setCode(code);
    }

    /**
     * Any code other than 1 or 2, including negative numbers, falls back to Active.
     */
    public static Status fromCode(int code){
        switch (code){
            case 1:{
                return Canceled;
            }
            case 2:{
                return Pending;
            }
            default: return Active;
        }
    }

    public void setCode(int code)
    {
    }
}
