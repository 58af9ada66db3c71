/*
 * Holds one account entry as a plain bean: two text fields, a creation time string and the id of a
 * linked transaction, written through setters and read through getters with no checks or
 * conversion.
 */
package app.wallet;

/**
 * body and title start empty; createdAt stays null until set; transactionId 0 means none.
 */
public class Account {
    /**
     * The setters accept null, so after setBody(null) or setTitle(null) the getters return null
     * instead of the empty default.
     */
    private String body = "", title = "";
    private String createdAt;
    private int transactionId;

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setStatus(int status)
    {

    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }
}
