package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Both a ViewModel and a plain data object. equals, hashCode and compareTo all use id alone, so
 * two orders with the same id count as the same order.
 */
public class Order extends ViewModel implements Comparable<Object>, Serializable {
    private int id, count, rank, quantity;
    private String name, comment, description, tag, sku, notes, label, code, title, url, imageUrl, subtitle;

    private Gender gender = Gender.None;
    /**
     * LiveData is not serializable: writeObject and readObject carry the two live values instead.
     */
    private transient MutableLiveData<BigDecimal> total;
    /**
     * The live quantity starts at 1 in every constructor, because this initializer always runs.
     */
    private transient MutableLiveData<Integer> quantityLive = new MutableLiveData<>(1);
    private boolean favorite, enabled = true, paid;

    /**
     * total starts at zero, so getTotal returns zero rather than null on a new order.
     */
    public Order(){
        total = new MutableLiveData<>(new BigDecimal(0));
    }

    /**
     * Reads the stock field quantity, not the live quantity; zero or negative counts as
     * unavailable.
     */
    public boolean isAvailable() {
        return quantity > 0;
    }

    public String getTag() {
        return tag;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Orders ascending by id.
     */
    @Override
    public int compareTo(Object o) {
        Order e = (Order) o;
        return this.id - e.getId();
    }

    /**
     * Returns the current LiveData value. setTotal on a copy made by the copy constructor changes
     * it too.
     */
    public BigDecimal getTotal() {
        return total.getValue();
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Order))
            return false;
        Order c = (Order) obj;
        return this.id == c.id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Kept in step with equals: equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public Gender getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public MutableLiveData<BigDecimal> getTotalLive() {
        return total;
    }

    public MutableLiveData<Integer> getQuantityLive() {
        return quantityLive;
    }

    public int getRank() {
        return rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCode() {
        return code;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Updates only the live quantity; quantity, which isAvailable reads, is separate.
     */
    public void setQuantityValue(int quantity) {
        quantityLive.setValue(quantity);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getQuantityValue() {
        return quantityLive.getValue();
    }

    public void setTotal(BigDecimal total) {
        this.total.setValue(total);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * total starts at zero here too, and the live quantity starts at 1.
     */
    public Order(int id,String name){
        this.id = id;
        this.name = name;
        this.total = new MutableLiveData<>(new BigDecimal(0));
    }

    // The total LiveData instance is shared with the source order.
    public Order(Order order){
        this.id = order.getId();
        this.name = order.getName();
        this.comment = order.getComment();
        this.description = order.getDescription();
        this.tag = order.getTag();
        this.sku = order.getSku();
        this.notes = order.getNotes();
        this.label = order.getLabel();
        this.code = order.getCode();
        this.title = order.getTitle();
        this.enabled = order.isEnabled();
        this.paid = order.isPaid();
        this.total = order.getTotalLive();
        this.count = order.getCount();
        this.url = order.getUrl();
        this.imageUrl = order.getImageUrl();
        this.rank = order.getRank();
        this.quantity = order.getQuantity();
        this.subtitle = order.getSubtitle();
        this.gender = order.getGender();
        this.favorite = order.isFavorite();
        // Unlike total, the live quantity is copied by value into this order's own LiveData.
        this.setQuantityValue(order.getQuantityValue());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getTotal());
        out.writeObject(quantityLive.getValue());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        total = new MutableLiveData<>((BigDecimal) in.readObject());
        quantityLive = new MutableLiveData<>((Integer) in.readObject());
    }
}
