/*
 * Builds the payment plan of one order from two authorized requests. The first fetches the order
 * itself, whose installments and items are copied into a PaymentPlan. The second fetches its
 * modify options, which set whether the order can be postponed or redistributed. onStartLoading
 * forces a fresh load on every start, and loadInBackground runs getPayment off the main thread.
 * The plan is returned even when a step fails, so callers may get it partly filled, and any
 * failure also sends the user to the login screen.
 */
package quatatix.is.pei.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.domain.Installment;
import quatatix.is.pei.domain.Item;
import quatatix.is.pei.domain.PaymentPlan;
import quatatix.is.pei.model.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class returns information about payment plan for a specific order
 *
 */

public class PaymentPlanLoader extends AsyncTaskLoader<PaymentPlan> {
    JSONParser jParser = null;
    PaymentPlan paymentPlan;
    String kennitala;
    String token;
    String orderid;

    public PaymentPlanLoader(Context context, String sSSN, String sToken, String sID) {
        super(context);

        this.kennitala = sSSN;
        this.token = sToken;
        this.orderid = sID;
        jParser = new JSONParser();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public PaymentPlan loadInBackground() {

        return getPayment();
    }

    protected PaymentPlan getPayment() {
        //Form authentication header
        String sAuthHeader = "Bearer " + this.token;

        try {

            // A new plan per load keeps installments, items and the paid and cost sums from piling
            // up across restarts.
            paymentPlan = new PaymentPlan();

            // Build URL
            String sURl = "https://appapi.shop.example/api/orders/" + this.orderid;

            // Call webservice and get JSON object
            JSONObject jObject = jParser.getJSONData(sURl, sAuthHeader);

            JSONObject jObjectPaymentPlan = jObject.getJSONObject("paymentPlan");
            JSONArray jsonInstallment = jObjectPaymentPlan.getJSONArray("installments");

            for (int i = 0; i < jsonInstallment.length(); i++) {
                JSONObject jInstallment = jsonInstallment.getJSONObject(i);

                Installment installment = new Installment();
                installment.setPrincipal(jInstallment.getDouble("principal"));
                installment.setLendingFee(jInstallment.getDouble("lendingFee"));
                installment.setContractInterest(jInstallment.getDouble("contractInterest"));
                installment.setCollectionStatus(jInstallment.getString("collectionStatus"));
                installment.setDueDate(jInstallment.getString("dueDate"));
                installment.setFinalDueDate(jInstallment.getString("finalDueDate"));
                installment.setInstallmentFee(jInstallment.getDouble("installmentFee"));
                installment.setNoticeAndPaymentFee(jInstallment.getDouble("noticeAndPaymentFee"));
                installment.setPaymentMethodID(jInstallment.getInt("paymentMethod"));
                installment.setStatus(jInstallment.getInt("status"));
                installment.setTotal(jInstallment.getDouble("total"));
                // Every installment is listed whatever its status; only the sums below are limited
                // to status 1.
                paymentPlan.getInstallments().add(installment);

                //Up paid if installment is marked as paid
                if (installment.getStatus() == 1) {
                    // Status 1 adds the principal to paid and the three fees to cost; contract
                    // interest and total are not counted. Example: principal 5000, lending fee
                    // 100, notice fee 200 and installment fee 50 give paid +5000 and cost +350.
                    double d = jInstallment.getDouble("principal");
                    paymentPlan.setPaid(paymentPlan.getPaid() + d);
                    paymentPlan.setCost(paymentPlan.getCost() +
                            installment.getLendingFee() +
                            installment.getNoticeAndPaymentFee() +
                            installment.getInstallmentFee());
                }
            }

            // Items are read only after all installments, so a bad installment leaves the item
            // list empty.
            JSONArray jsonItems = jObject.getJSONArray("items");
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jItem = jsonItems.getJSONObject(i);
                Item item = new Item();
                item.setAmount(jItem.getDouble("amount"));
                item.setTitle(jItem.getString("name"));
                paymentPlan.getItems().add(item);
            }

            //Check if purchase can be postponed or changed

            String sURl1 = "https://appapi.shop.example/api/orders/" + this.orderid + "/modify/options";
            // This second request runs only after both arrays parsed. If it fails, the plan keeps
            // its installments and items, but the postpone and distribute flags are left unset.
            JSONObject jObjectOptions = jParser.getJSONData(sURl1, sAuthHeader);
            paymentPlan.setPostpone(jObjectOptions.getBoolean("canPostpone"));
            paymentPlan.setDistribute(jObjectOptions.getBoolean("canDistribute"));
        } catch (Exception ex) {
            Log.e(MainActivity.TAG, ex.getMessage());
            MainActivity.goToLoginActivity(getContext());
        }
        return paymentPlan;
    }
}
