package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The signed-in user's data, both a ViewModel and a plain data object. equals, hashCode and
 * compareTo all use id alone, so two users with the same id count as the same user.
 */
public class Order extends ViewModel implements Comparable<Object>, Serializable {
    private int id, invitationId, notificationCounter, cardId;
    private String token, firstName, lastName, birthday, cityId, profilePicture, phone, address, email, referralCode, referralPercentage, cardDate;

    private Gender gender = Gender.None;
    /**
     * LiveData is not serializable: writeObject and readObject carry the two live values instead.
     */
    private transient MutableLiveData<BigDecimal> cashback;
    /**
     * The live verified value starts at 1 in every constructor, as this initializer always runs.
     */
    private transient MutableLiveData<Integer> verifiedLive = new MutableLiveData<>(1);
    private boolean hasPinCode, notificationsOn = true, promotionsUnanswered;

    /**
     * cashback starts at zero, so getCashback returns zero rather than null on a new user.
     */
    public Order(){
        cashback = new MutableLiveData<>(new BigDecimal(0));
    }

    /**
     * Reads cardId; zero or negative counts as no card.
     */
    public boolean hasCard() {
        return cardId > 0;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean hasPinCode() {
        return hasPinCode;
    }

    public boolean isPromotionsUnanswered() {
        return promotionsUnanswered;
    }

    public boolean isNotificationsOn() {
        return notificationsOn;
    }

    public void setPromotionsUnanswered(boolean promotionsUnanswered) {
        this.promotionsUnanswered = promotionsUnanswered;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
    }

    /**
     * Sorts ascending by id.
     */
    @Override
    public int compareTo(Object o) {
        Order e = (Order) o;
        return this.id - e.getId();
    }

    /**
     * Returns the current LiveData value. setCashback on a copy from the copy constructor changes
     * it too.
     */
    public BigDecimal getCashback() {
        return cashback.getValue();
    }

    public void setNotificationCounter(int notificationCounter) {
        this.notificationCounter = notificationCounter;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Order))
            return false;
        Order c = (Order) obj;
        return this.id == c.id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Kept in step with equals: equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getEmail() {
        return email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstName() {
        return firstName;
    }

    public Gender getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCityId() {
        return cityId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralPercentage() {
        return referralPercentage;
    }

    public String getPhone() {
        return phone;
    }

    public MutableLiveData<BigDecimal> getCashbackLive() {
        return cashback;
    }

    public MutableLiveData<Integer> getVerifiedLive() {
        return verifiedLive;
    }

    public int getNotificationCounter() {
        return notificationCounter;
    }

    public String getCardDate() {
        return cardDate;
    }

    public String getAddress() {
        return address;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Updates only the live verified value; cardId, which hasCard reads, is separate.
     */
    public void setVerified(int verified) {
        verifiedLive.setValue(verified);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    public void setReferralPercentage(String referralPercentage) {
        this.referralPercentage = referralPercentage;
    }

    public String getToken() {
        return token;
    }

    public int getVerified() {
        return verifiedLive.getValue();
    }

    public void setCashback(BigDecimal cashback) {
        this.cashback.setValue(cashback);
    }

    public void setHasPinCode(boolean hasPinCode) {
        this.hasPinCode = hasPinCode;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setInvitationId(int invitationId) {
        this.invitationId = invitationId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * cashback starts at zero here too, and the live verified value starts at 1.
     */
    public Order(int id,String token){
        this.id = id;
        this.token = token;
        this.cashback = new MutableLiveData<>(new BigDecimal(0));
    }

    // The cashback LiveData instance is shared with the source user.
    public Order(Order order){
        this.id = order.getId();
        this.token = order.getToken();
        this.firstName = order.getFirstName();
        this.lastName = order.getLastName();
        this.birthday = order.getBirthday();
        this.cityId = order.getCityId();
        this.profilePicture = order.getProfilePicture();
        this.phone = order.getPhone();
        this.address = order.getAddress();
        this.email = order.getEmail();
        this.notificationsOn = order.isNotificationsOn();
        this.promotionsUnanswered = order.isPromotionsUnanswered();
        this.cashback = order.getCashbackLive();
        this.invitationId = order.getInvitationId();
        this.referralCode = order.getReferralCode();
        this.referralPercentage = order.getReferralPercentage();
        this.notificationCounter = order.getNotificationCounter();
        this.cardId = order.getCardId();
        this.cardDate = order.getCardDate();
        this.gender = order.getGender();
        this.hasPinCode = order.hasPinCode();
        // Unlike cashback, the live verified value is copied by value into this user's LiveData.
        this.setVerified(order.getVerified());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getCashback());
        out.writeObject(verifiedLive.getValue());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cashback = new MutableLiveData<>((BigDecimal) in.readObject());
        verifiedLive = new MutableLiveData<>((Integer) in.readObject());
    }
}
