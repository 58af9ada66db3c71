/*
 * Holds a QR payment as Gson reads it: a code string, an amount that defaults to zero, and an
 * integer express flag.
 */
package app.wallet;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class QrPayment {
    @SerializedName("express")
    private int express;
    @SerializedName("amount")
    private BigDecimal amount = new BigDecimal(0);
    @SerializedName("qr_code")
    private String qrCode;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * Only the value 1 counts as express; 0, 2 or any other code gives false.
     */
    public boolean isExpress() {
        return express == 1;
    }
}
