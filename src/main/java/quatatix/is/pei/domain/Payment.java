package quatatix.is.pei.domain;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;

import java.io.Serializable;

/**
 * One order of the buyer as the statement lists it: merchant, sale date, original and current
 * amount and status.
 */
public class Payment implements Serializable {

    private String merchantName;
    private String dagsetning;
    private String paymentMethod;
    private int kaupid;
    private String orderId;
    private double currentAmount;
    private double orginalAmount;
    private int statusID;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Expects the server's "yyyy-MM-dd'T'HH:mm:ss" form and keeps it as "dd.MM.yyyy" for
     * getDagsetning, or the raw text when it does not parse.
     */
    public void setSaleDate(String saleDate) {
        this.dagsetning = MainActivity.getDagsetningu(saleDate);
    }

    public String getDagsetning() {
        return dagsetning;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setKaupid(int kaupid) {
        this.kaupid = kaupid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(double currentAmount) {
        this.currentAmount = currentAmount;
    }

    public double getOrginalAmount() {
        return orginalAmount;
    }

    public void setOrginalAmount(double orginalAmount) {
        this.orginalAmount = orginalAmount;
    }

    /**
     * What has been paid: the original amount less the current one.
     */
    public double getPaidAmount() {
        return orginalAmount - currentAmount;
    }

    public int getStatusID() {
        return statusID;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    /**
     * The label for the status id, as Installment gives it for the same numbers.
     */
    public String getStatus() {
        if (statusID == 0) {
            return "Ógreitt";
        } else if (statusID == 3) {
            return "Vanskil";
        } else if (statusID == 2) {
            return "Hætt við";
        }
        return "Greitt";
    }

    public int getStatusIcon() {
        if (statusID == 0) {
            return R.drawable.status_unpaid;
        } else if (statusID == 3) {
            return R.drawable.status_default;
        } else if (statusID == 2) {
            return R.drawable.status_cancelled;
        }
        return R.drawable.status_paid;
    }

    /**
     * Formats with Icelandic number grouping and appends " kr.".
     */
    public String getAmountString(double n) {
        return MainActivity.getAmountString(n);
    }
}
