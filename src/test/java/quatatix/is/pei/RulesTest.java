/*
 * Unit checks, mostly without screens, of the rules that loaders, the database handler, domain
 * objects and the company adapter follow. They cover how a payment plan sums what is paid and what
 * it costs, and what a refused loader does. They also check that loading twice adds nothing, that
 * ID lookups work, which months fall inside the cash-flow bounds, name filtering, digit grouping
 * and installment labels. The loader tests read from the back end the harness runs, and the first
 * test restarts it with its own data.
 */
package quatatix.is.pei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import quatatix.is.pei.adapters.CompanyListAdapter;
import quatatix.is.pei.domain.Address;
import quatatix.is.pei.domain.Cashflow;
import quatatix.is.pei.domain.CashflowItem;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.domain.Installment;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.domain.PaymentPlan;
import quatatix.is.pei.fragments.BarcodeFragment;
import quatatix.is.pei.loaders.CashflowLoader;
import quatatix.is.pei.loaders.CompanyLoader;
import quatatix.is.pei.loaders.PaymentPlanLoader;
import quatatix.is.pei.loaders.ServiceCategoryLoader;
import quatatix.is.pei.loaders.SingleCompanyLoader;
import quatatix.is.pei.loaders.StatementLoader;
import quatatix.is.pei.model.DBHandler;
import stubs.BackEnd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the jobs rest on. */
public class RulesTest extends Harness {

    /** Paid adds the principal of paid installments only; cost their fees, but not contract interest. */
    @Test
    public void paymentPlanSumsPaidInstallments() throws Exception {
        // The running back end is stopped so that a new one can start holding one buyer and one
        // order with three installments.
        backEnd.stop();
        String paid = "{\"month\": -1, \"principal\": 5000, \"lendingFee\": 100, \"contractInterest\": 50, \"installmentFee\": 200,"
                + " \"noticeAndPaymentFee\": 195, \"collectionStatus\": \"Paid\", \"paymentMethod\": 1, \"status\": 1}";
        // Two installments keep status 1 and the third gets status 0, while all three say Paid in
        // collectionStatus, so only status can decide what counts as paid.
        backEnd = BackEnd.start("{\"buyers\": [{\"ssn\": \"" + KT + "\", \"pin\": \"" + PIN + "\"}], \"orders\": [{\"orderId\": \"7\","
                + " \"canPostpone\": false, \"canDistribute\": true, \"items\": [], \"installments\": [" + paid + ", " + paid + ", "
                + paid.replace("\"status\": 1", "\"status\": 0") + "]}]}");
        String token = token();

        PaymentPlan plan = new PaymentPlanLoader(RuntimeEnvironment.getApplication(), KT, token, "7").loadInBackground();
        // 10000 is the 5000 principal of each of the two status-1 installments; the status-0 one
        // adds nothing.
        assertEquals(10000, plan.getPaid(), 0);
        // 990 is twice 495, that is 100 lending fee plus 200 installment fee plus 195 notice and
        // payment fee for each paid installment, with the 50 contract interest left out.
        assertEquals(990, plan.getCost(), 0);
        assertEquals(3, plan.getInstallments().size());
        assertEquals(true, plan.isDistribute());
    }

    /** A loader refused by the server sends the user to PinActivity from the loader's own context. */
    @Test
    public void refusedLoaderGoesToPin() {
        // With a refused token the loader still returns a list, an empty one, rather than null.
        List<Payment> payments = new StatementLoader(RuntimeEnvironment.getApplication(), KT, "not-issued").loadInBackground();
        assertEquals(0, payments.size());
        assertEquals(PinActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A loader that loads again, as it does when its screen comes back, gives each entry once. */
    @Test
    public void loadingAgainGivesEachEntryOnce() {
        Context app = RuntimeEnvironment.getApplication();
        String token = token();
        StatementLoader statement = new StatementLoader(app, KT, token);
        ServiceCategoryLoader categories = new ServiceCategoryLoader(app, token);
        CompanyLoader companies = new CompanyLoader(app, token, 2);
        SingleCompanyLoader company = new SingleCompanyLoader(app, token, 10);
        CashflowLoader cashflow = new CashflowLoader(app, KT, token);
        // Each loader runs twice on the same instance; a loader that appended to a list kept from
        // its first run would double its count on the second.
        for (int load = 0; load < 2; load++) {
            assertEquals(3, statement.loadInBackground().size());
            assertEquals(3, categories.loadInBackground().size());
            assertEquals(2, companies.loadInBackground().size());
            assertEquals(2, company.loadInBackground().getAddressList().size());
            assertEquals(3, cashflow.loadInBackground().getMonths().size());
        }
    }

    /** A company or an address is found by its own ID, not by its row. */
    @Test
    public void lookupsByIdMatchTheIdColumn() {
        DBHandler db = db();
        Company company = new Company();
        company.setCompanyID("77");
        db.createCompany(company);
        Address address = new Address();
        address.setAddressID("88");
        db.createAddress(address);
        // Each object has only its ID set, so a count of 1 for each lookup shows the match is made
        // on that ID.
        assertEquals(1, db.getCompanyByID("77").getCount());
        assertEquals(1, db.getAddressByID("88").getCount());
    }

    /** Only months strictly inside the bounds are kept, in list order. */
    @Test
    public void cashflowKeepsMonthsInsideBounds() {
        Cashflow cashflow = new Cashflow();
        // Each pair is a month and a day offset from today: +11 months, -12 months less a day, -11
        // months, +12 months and a day; the total is set to the month offset so each kept item can
        // be told apart.
        for (int[] at : new int[][] {{11, 0}, {-12, -1}, {-11, 0}, {12, 1}}) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.MONTH, at[0]);
            date.add(Calendar.DAY_OF_MONTH, at[1]);
            CashflowItem item = new CashflowItem();
            item.setDate(date.getTime());
            item.setTotal(at[0]);
            cashflow.getMonths().add(item);
        }
        // With bounds -12 and 12, only the +11 and -11 items lie strictly inside, and they come
        // back in the order they were added, +11 first, not sorted by date.
        List<CashflowItem> months = cashflow.getMonthsData(-12, 12);
        assertEquals(2, months.size());
        assertEquals(11, months.get(0).getTotal(), 0);
        assertEquals(-11, months.get(1).getTotal(), 0);
    }

    /** Filtering narrows the caller's list by name, ignoring case; empty text brings all back. */
    @Test
    public void companyFilterNarrowsByName() {
        List<Company> companies = new ArrayList<>();
        for (String name : new String[] {"Bakarí Jóns", "Fatabúðin", "Jónsbakarí"}) {
            Company company = new Company();
            company.setName(name);
            companies.add(company);
        }
        CompanyListAdapter adapter = new CompanyListAdapter(RuntimeEnvironment.getApplication(), companies);
        // The upper-case query matches one name at its start and one at its end, so the match
        // ignores case and finds the text anywhere in a name.
        adapter.filter("BAKARÍ");
        assertEquals(2, adapter.getCount());
        // Matches keep the input order, so the name ending in the query comes second.
        assertEquals("Jónsbakarí", adapter.getItem(1).getName());
        assertEquals(2, companies.size());
        // Empty text brings back all three although the caller's list now holds two, so the
        // adapter keeps its own full set.
        adapter.filter("");
        assertEquals(3, adapter.getCount());
    }

    /**
     * split cuts the text from the left into runs of the given length and joins them with the
     * separator: nine digits give 4, 4 and 1, and empty text gives empty text with no separator.
     */
    @Test
    public void splitJoinsGroupsOfFour() {
        BarcodeFragment fragment = new BarcodeFragment();
        assertEquals("1234-5678-9", fragment.split("123456789", "-", 4));
        assertEquals("", fragment.split("", "-", 4));
    }

    /** Unpaid, cancelled and in default whatever the method; paid by the method set before. */
    @Test
    public void installmentStatusLabels() {
        String[] expected = {"Ógreitt", "Hætt við", "Vanskil", "Greitt með greiðsluseðli", "Greitt með korti",
                "Greitt með innáborgun", "Greitt"};
        // Each case is a status and a payment method ID. Statuses 0, 2 and 3 all use method 1 yet
        // get their own labels, status 1 gets a different label for each of methods 0, 1 and 2,
        // and method 7 gives the label that names no method.
        int[][] cases = {{0, 1}, {2, 1}, {3, 1}, {1, 0}, {1, 1}, {1, 2}, {1, 7}};
        for (int i = 0; i < cases.length; i++) {
            Installment installment = new Installment();
            installment.setPaymentMethodID(cases[i][1]);
            installment.setStatus(cases[i][0]);
            assertEquals(expected[i], installment.getMethodOfPayment());
        }
    }
}
