package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Each LiveData is created on its first set. Until then the getters fall back to an empty string,
 * or to Gender.None for gender.
 */
public class DetailViewModel extends ViewModel {
    private MutableLiveData<String> titleLive, subtitleLive, labelLive, descriptionLive;
    private MutableLiveData<Gender> genderLive;
    /**
     * Plain fields, not LiveData. They stay null until set, with no empty fallback.
     */
    private String code, url;

    public void setGender(Gender gender) {
        if (genderLive == null) genderLive = new MutableLiveData<>();
        genderLive.setValue(gender);
    }

    public void setLabel(String label) {
        if (labelLive == null) labelLive = new MutableLiveData<>();
        labelLive.setValue(label);
    }

    public String getLabel() {
        // Once the LiveData exists, this returns whatever was last set, null included.
        return labelLive == null ? "" : labelLive.getValue();
    }

    public void setDescription(String description) {
        if (descriptionLive == null) descriptionLive = new MutableLiveData<>();
        descriptionLive.setValue(description);
    }

    public String getDescription() {
        return descriptionLive == null ? "" : descriptionLive.getValue();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        if (titleLive == null) titleLive = new MutableLiveData<>();
        titleLive.setValue(title);
    }

    public void setSubtitle(String subtitle) {
        if (subtitleLive == null) subtitleLive = new MutableLiveData<>();
        subtitleLive.setValue(subtitle);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return titleLive == null ? "" : titleLive.getValue();
    }

    public Gender getGender() {
        // After setGender, this returns the value that was set, even null, instead of None.
        return genderLive == null ? Gender.None : genderLive.getValue();
    }

    public String getSubtitle() {
        return subtitleLive == null ? "" : subtitleLive.getValue();
    }

    public String getUrl() {
        return url;
    }
}
