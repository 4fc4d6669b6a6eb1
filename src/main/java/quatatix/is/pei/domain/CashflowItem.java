/*
 * Serializable value for one cashflow entry: a date, a count, a total and a display string for the
 * date, usually filled through the String overload of setDate.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CashflowItem implements Serializable {

    public static Locale locale = new Locale("is", "IS");
    public static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yy", CashflowItem.locale);

    /**
     * Defaults to construction time, so an item whose date is never set is treated as now by
     * Cashflow.getMonthsData.
     */
    private Date date = new Date();
    private int count;
    private double total;
    private String dagsetning;

    NumberFormat numberFormat = NumberFormat.getNumberInstance(CashflowItem.locale);

    public CashflowItem(){}

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Parses the yyyy-MM-dd'T'HH:mm:ss form and sets dagsetning to its dd.MM.yy rendering; if
     * parsing fails, date keeps its earlier value and dagsetning holds the raw input.
     */
    public void setDate(String d) {
        try {
            this.date = format.parse(d);
            dagsetning = this.displayFormat.format(this.getDate());
        } catch (Exception e) {
            dagsetning = d;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getDagsetning() {
        return dagsetning;
    }

    public void setDagsetning(String dagsetning) {
        this.dagsetning = dagsetning;
    }

}
