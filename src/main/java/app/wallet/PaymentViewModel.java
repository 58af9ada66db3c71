package app.wallet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State for one payment screen. amount is kept as text and starts as "0", and note starts empty.
 * reference, transaction and qrPayment stay null until set.
 */
public class PaymentViewModel extends ViewModel
{
    private Transaction transaction;
    private QrPayment qrPayment;
    private String note = "", amount = "0", reference;
    /**
     * The live count starts at 1. setCount stores its argument unchanged, null included.
     */
    private MutableLiveData<Integer> countLive = new MutableLiveData<>(1);

    public void setCount(Integer count)
    {
        countLive.setValue(count);
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getNote()
    {
        return note;
    }

    public QrPayment getQrPayment()
    {
        return qrPayment;
    }

    public MutableLiveData<Integer> getCountLive()
    {
        return countLive;
    }

    public Transaction getTransaction()
    {
        return transaction;
    }

    public void setQrPayment(QrPayment qrPayment)
    {
        this.qrPayment = qrPayment;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public String getReference()
    {
        return reference;
    }

    public void setTransaction(Transaction transaction)
    {
        this.transaction = transaction;
    }
}
