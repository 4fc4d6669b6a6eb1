/*
 * Keeps a list of CashflowItem entries and filters it into a window of months measured from the
 * current moment.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Cashflow implements Serializable {

    private List<CashflowItem> months = new ArrayList<CashflowItem>();

    public List<CashflowItem> getMonths() {
        return months;
    }

    public void setMonths(List<CashflowItem> months) {
        this.months = months;
    }

    /**
     * Returns, in list order, the items dated strictly after now plus nFrom months and strictly
     * before now plus nTo months; for example nFrom -3 and nTo 0 keeps the last three months up to
     * now, and nFrom >= nTo yields an empty list.
     */
    public List<CashflowItem> getMonthsData(int nFrom, int nTo ) {

        List<CashflowItem> subMonths = new ArrayList<CashflowItem>();

        // finna hvenær á að hefja leitina og hvenær á að hætta
        Calendar dateFrom = Calendar.getInstance();
        Calendar dateTo = Calendar.getInstance();
        dateFrom.setTime(new Date());
        dateTo.setTime(new Date());

        dateFrom.add(Calendar.MONTH, nFrom);
        dateTo.add(Calendar.MONTH, nTo);

        for(CashflowItem cf : months) {
            if (cf.getDate().after(dateFrom.getTime())) {
                if (cf.getDate().before(dateTo.getTime())) {
                    subMonths.add(cf);
                }
            }

        }

        return subMonths;
    }


}
