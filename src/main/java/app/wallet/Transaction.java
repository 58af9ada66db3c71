/*
 * Describes one wallet transaction: its amounts, cashback figures, timestamps, scan flag, shop and
 * status. Gson fills the annotated fields from JSON keys such as cash_paid and created_date. By
 * Gson's default, the three unannotated fields match keys under their own Java names. amount and
 * cashback start at zero, while the other BigDecimal fields start as null.
 */
package app.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class Transaction implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("amount")
    private BigDecimal amount = new BigDecimal(0);
    @SerializedName("cashback")
    private BigDecimal cashback = new BigDecimal(0);
    /**
     * Unlike amount and cashback, cashPaid, cashbackUsed and cashbackEarned have no default and
     * stay null until the JSON or a setter supplies them.
     */
    @SerializedName("cash_paid")
    private BigDecimal cashPaid;
    @SerializedName("cashback_used")
    private BigDecimal cashbackUsed;
    @SerializedName("cashback_earned")
    private BigDecimal cashbackEarned;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * The field name differs from its key: created_date fills createdTime, while created_at fills
     * createdAt.
     */
    @SerializedName("created_date")
    private String createdTime;
    @SerializedName("category_name")
    private String categoryName;
    /**
     * scanned is stored as an int, and isScanned treats only 1 as true.
     */
    @SerializedName("scanned")
    private int scanned;
    private Shop shop;
    /**
     * status stays null until it is set, so callers of getStatus must handle null; Status.fromCode
     * turns an integer code into a value.
     */
    private Status status;
    private boolean processed;

    public BigDecimal getCashbackEarned() {
        return cashbackEarned;
    }

    public BigDecimal getCashbackUsed() {
        return cashbackUsed;
    }

    public void setCashbackUsed(BigDecimal cashbackUsed) {
        this.cashbackUsed = cashbackUsed;
    }

    public void setCashPaid(BigDecimal cashPaid) {
        this.cashPaid = cashPaid;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setRefund(BigDecimal refund) {
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getId() {
        return id;
    }

    public Shop getShop() {
        return shop;
    }

    public Status getStatus() {
        return status;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isScanned() {
        return scanned == 1;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public void setCashbackEarned(BigDecimal cashbackEarned) {
        this.cashbackEarned = cashbackEarned;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public BigDecimal getCashPaid() {
        return cashPaid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getCashback() {
        return cashback;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCashback(BigDecimal cashback) {
        this.cashback = cashback;
    }

    public void setScanned(int scanned) {
        this.scanned = scanned;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
