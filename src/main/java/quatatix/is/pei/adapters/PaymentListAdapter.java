/*
 * Shows Payment entries as rows of date, merchant, original and current amount, status icon and
 * status text. Views are looked up once per inflated row and kept in a ViewHolder in the row's
 * tag. Each bind sets all six views, so a recycled row keeps no values from its previous payment.
 */
package quatatix.is.pei.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quatatix.is.pei.R;
import quatatix.is.pei.domain.Payment;

import java.util.List;

public class PaymentListAdapter extends ArrayAdapter{

    private Context context;


    public PaymentListAdapter(@NonNull Context context, @NonNull List objects) {
        super(context, R.layout.row_payment, objects);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list must hold Payment objects for this cast to succeed.
        Payment item = (Payment) getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_payment, null);
            holder = new ViewHolder();
            holder.paymentDags = (TextView) convertView.findViewById(R.id.paymentDags);
            holder.paymentShop= (TextView) convertView.findViewById(R.id.paymentShop);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.paymentAmount);
            // The current amount goes into its own view, paymentCurrentAmount, next to the
            // original amount.
            holder.paymentAmountCurrent = (TextView) convertView.findViewById(R.id.paymentCurrentAmount);
            holder.paymentStatusIcon= (ImageView) convertView.findViewById(R.id.paymentStatusIcon);
            holder.paymentStatus= (TextView) convertView.findViewById(R.id.paymentStatusTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both amounts go through the payment's own getAmountString, once for the original amount
        // and once for the current one.
        holder.paymentAmount.setText(item.getAmountString(item.getOrginalAmount()));
        holder.paymentAmountCurrent.setText(item.getAmountString(item.getCurrentAmount()));
        holder.paymentShop.setText(item.getMerchantName());
        holder.paymentDags.setText(item.getDagsetning());
        // getStatusIcon must return a drawable resource id, since setImageResource takes an int
        // resource.
        holder.paymentStatusIcon.setImageResource(item.getStatusIcon());
        holder.paymentStatus.setText(item.getStatus());
        return convertView;
    }

    private class ViewHolder {
        TextView paymentDags;
        TextView paymentShop;
        TextView paymentAmount;
        TextView paymentAmountCurrent;
        ImageView paymentStatusIcon;
        TextView paymentStatus;
    }
}
