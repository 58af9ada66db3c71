package app.wallet;

/**
 * name and email start empty rather than null. phone stays null until set, and level starts at 0.
 */
public class Account {
    private String name = "", email = "";
    private String phone;
    private int level;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public void setStatus(int status)
    {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
