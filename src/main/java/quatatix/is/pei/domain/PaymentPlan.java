package quatatix.is.pei.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The payment plan of one order: its installments and items, what has been paid and what it has
 * cost, and whether it can be postponed or distributed.
 */
public class PaymentPlan implements Serializable {

    private List<Installment> installments = new ArrayList<Installment>();
    private List<Item> items = new ArrayList<Item>();
    private double paid;
    private double cost;
    private boolean postpone;
    private boolean distribute;

    public List<Installment> getInstallments() {
        return installments;
    }

    public List<Item> getItems() {
        return items;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public boolean isPostpone() {
        return postpone;
    }

    public void setPostpone(boolean postpone) {
        this.postpone = postpone;
    }

    public boolean isDistribute() {
        return distribute;
    }

    public void setDistribute(boolean distribute) {
        this.distribute = distribute;
    }
}
