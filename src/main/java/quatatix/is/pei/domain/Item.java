/*
 * Holds one order line item as a Serializable pair of a title and a double amount, stored as given
 * without checks.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;

/**
 * One line item of an order.
 */
public class Item implements Serializable {

    private String title;
    private double amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
