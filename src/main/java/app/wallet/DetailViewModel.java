/*
 * Collects profile details entered by the user. Names, birthday, city and gender go into LiveData
 * holders that are created on first use, while email and password are plain fields. Each setter
 * creates its holder if needed before storing the value. Each getter returns a default when its
 * setter was never called: an empty string, or Gender.None for gender.
 */
package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DetailViewModel extends ViewModel {
    private MutableLiveData<String> firstNameLive, lastNameLive, birthdayLive, cityIdLive;
    private MutableLiveData<Gender> genderLive;
    private String email, password;

    public void setGender(Gender gender) {
        // The holder exists only after the first set call. The LiveData fields are private and no
        // method returns them, so outside code can read these values only through the getters.
        if (genderLive == null) genderLive = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so every LiveData setter here must be
        // called from it.
        genderLive.setValue(gender);
    }

    public void setBirthday(String birthday) {
        if (birthdayLive == null) birthdayLive = new MutableLiveData<>();
        birthdayLive.setValue(birthday);
    }

    public String getBirthday() {
        // Returns "" only when setBirthday was never called; after setBirthday(null) the holder
        // exists and null comes back. The other string getters follow the same rule.
        return birthdayLive == null ? "" : birthdayLive.getValue();
    }

    public void setCityId(String cityId) {
        if (cityIdLive == null) cityIdLive = new MutableLiveData<>();
        cityIdLive.setValue(cityId);
    }

    public String getCityId() {
        return cityIdLive == null ? "" : cityIdLive.getValue();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        if (firstNameLive == null) firstNameLive = new MutableLiveData<>();
        firstNameLive.setValue(firstName);
    }

    public void setLastName(String lastName) {
        if (lastNameLive == null) lastNameLive = new MutableLiveData<>();
        lastNameLive.setValue(lastName);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstNameLive == null ? "" : firstNameLive.getValue();
    }

    public Gender getGender() {
        // Before setGender runs this gives Gender.None, the same value Gender.fromCode returns for
        // unknown codes.
        return genderLive == null ? Gender.None : genderLive.getValue();
    }

    public String getLastName() {
        return lastNameLive == null ? "" : lastNameLive.getValue();
    }

    public String getPassword() {
        return password;
    }
}
