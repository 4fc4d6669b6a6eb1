/*
 * Serializable record of one loan installment: due dates, principal, interest and fee amounts, a
 * total, and a status that setStatus turns into a payment label together with paymentMethodID. Due
 * dates arrive as timestamp strings and are parsed into Date fields plus dd.MM.yyyy display
 * strings; on a parse failure the Date becomes null and the display string keeps the raw text.
 * getAmountString formats any amount with the Icelandic locale.
 */
package quatatix.is.pei.domain;

import android.util.Log;

import quatatix.is.pei.MainActivity;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Installment implements Serializable {
    public static Locale locale = new Locale("is", "IS");
    public static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Both due dates default to construction time until a setter replaces them, and the String
     * setters may set them to null.
     */
    private Date dueDate = new Date();
    private String dueDateFormat;
    private Date finalDueDate = new Date();
    private String finalDueDateFormat;
    private double principal;
    private double contractInterest;
    private double lendingFee = 0.0D;
    private double noticeAndPaymentFee = 0.0D;
    private double installmentFee = 0.0D;
    private double total;
    private int status;
    private String methodOfPayment;
    private String collectionStatus;
    private int paymentMethodID;


    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

    public Date getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Unlike CashflowItem.setDate, a failed parse clears dueDate to null, so callers of getDueDate
     * must handle null; the exception is swallowed without logging.
     */
    public void setDueDate(String date) {
        try {
            this.dueDate = format.parse(date);
            dueDateFormat = displayFormat.format(dueDate);
        } catch (Exception e) {
            this.dueDate = null;
            dueDateFormat = date;
        }
    }

    public Date getFinalDueDate() {
        return this.finalDueDate;
    }

    public void setFinalDueDate(Date d) {
        this.finalDueDate = d;
    }

    /**
     * Same parsing as setDueDate(String), except that a failure is also logged with the input and
     * the parser's message.
     */
    public void setFinalDueDate(String d) {
        try {
            this.finalDueDate = format.parse(d);
            finalDueDateFormat = displayFormat.format(finalDueDate);
        } catch (Exception e) {
            Log.e(MainActivity.TAG, d + " -> " + e.getMessage());
            this.finalDueDate = null;
            finalDueDateFormat = d;
        }
    }

    public double getPrincipal() {
        return this.principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getContractInterest() {
        return this.contractInterest;
    }

    public void setContractInterest(double contractInterest) {
        this.contractInterest = contractInterest;
    }

    public double getLendingFee() {
        return this.lendingFee;
    }

    public void setLendingFee(double lendingFee) {
        this.lendingFee = lendingFee;
    }

    public double getNoticeAndPaymentFee() {
        return this.noticeAndPaymentFee;
    }

    public void setNoticeAndPaymentFee(double noticeAndPaymentFee) {
        this.noticeAndPaymentFee = noticeAndPaymentFee;
    }

    public double getInstallmentFee() {
        return this.installmentFee;
    }

    public void setInstallmentFee(double installmentFee) {
        this.installmentFee = installmentFee;
    }

    public double getTotal() {
        return this.total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Derives methodOfPayment from status first: 0, 3 and 2 each map to a fixed label regardless
     * of payment method; any other status picks the label from paymentMethodID 0, 1 or 2, with a
     * generic label for other ids. The id is read at this moment, so setPaymentMethodID must come
     * before setStatus; for example status 1 set while the id is still its default 0 yields the
     * id-0 label even if id 1 is set afterwards.
     */
    public void setStatus(int status) {
        this.status = status;

        if (status == 0) {
            setMethodOfPayment("Ógreitt");
        } else if (status == 3) {
            setMethodOfPayment("Vanskil");
        } else if (status == 2) {
            setMethodOfPayment("Hætt við");
        } else if (paymentMethodID == 0) {
            setMethodOfPayment("Greitt með greiðsluseðli");
        } else if (paymentMethodID == 1) {
            setMethodOfPayment("Greitt með korti");
        } else if (paymentMethodID == 2) {
            setMethodOfPayment("Greitt með innáborgun");
        } else {
            setMethodOfPayment("Greitt"); // Bara óþekkt
        }

    }

    public int getPaymentMethodID() {
        return paymentMethodID;
    }

    /**
     * Changing the id does not update methodOfPayment; only setStatus recomputes it.
     */
    public void setPaymentMethodID(int payment) {
        this.paymentMethodID = payment;
    }

    public String getMethodOfPayment() {
        return methodOfPayment;
    }

    /**
     * A direct call overwrites the label setStatus derived, and a later setStatus overwrites it
     * again.
     */
    public void setMethodOfPayment(String payment) {
        this.methodOfPayment = payment;
    }

    public String getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(String collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public String getDueDateFormat() {
        return dueDateFormat;
    }

    public void setDueDateFormat(String dueDateFormat) {
        this.dueDateFormat = dueDateFormat;
    }

    public String getFinalDueDateFormat() {
        return finalDueDateFormat;
    }

    public void setFinalDueDateFormat(String finalDueDateFormat) {
        this.finalDueDateFormat = finalDueDateFormat;
    }

    /**
     * Uses this instance's Icelandic-locale NumberFormat, so grouping and decimal marks follow
     * that locale, then appends " kr.".
     */
    public String getAmountString(double n){

        return numberFormat.format(n)+" kr.";
    }
}
