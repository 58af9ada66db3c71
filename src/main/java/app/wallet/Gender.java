/*
 * Maps the three gender choices to the integer codes 0, 1 and 2; fromCode turns a code back into a
 * constant, and any code other than 1 or 2 becomes None.
 */
package app.wallet;

public enum Gender {
    None(0),
    Male(1),
    Female(2);

    private int code;

    Gender(int code){
        setCode(code);
    }

    public static Gender fromCode(int code){
        switch (code){
            case 1:
                return Gender.Male;
            case 2:
                return Gender.Female;
            default:
                return Gender.None;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
