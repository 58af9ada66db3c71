package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State for one payment screen. cashback is kept as text and starts as "0", and price starts empty.
 * message, transaction and qrPayment stay null until set.
 */
public class PaymentViewModel extends ViewModel
{
    private Transaction transaction;
    private QrPayment qrPayment;
    private String price = "", cashback = "0", message;
    /**
     * The live step starts at 1. setStep stores its argument unchanged, null included.
     */
    private MutableLiveData<Integer> stepLive = new MutableLiveData<>(1);

    public void setStep(Integer step)
    {
        stepLive.setValue(step);
    }

    public void setCashback(String cashback)
    {
        this.cashback = cashback;
    }

    public String getCashback()
    {
        return cashback;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return price;
    }

    public QrPayment getQrPayment()
    {
        return qrPayment;
    }

    public MutableLiveData<Integer> getStepLive()
    {
        return stepLive;
    }

    public Transaction getTransaction()
    {
        return transaction;
    }

    public void setQrPayment(QrPayment qrPayment)
    {
        this.qrPayment = qrPayment;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setTransaction(Transaction transaction)
    {
        this.transaction = transaction;
    }
}
