/*
 * Shows Installment entries as rows of due date, total amount and method of payment. The row views
 * are looked up once per inflated row and kept in a ViewHolder in the view's tag, so recycled rows
 * skip findViewById.
 */
package quatatix.is.pei.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quatatix.is.pei.R;
import quatatix.is.pei.domain.Installment;

import java.util.List;

public class AfborgunListAdapter extends ArrayAdapter{

    private Context context;


    public AfborgunListAdapter(@NonNull Context context, @NonNull List objects) {
        super(context, R.layout.row_afborgun, objects);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The raw ArrayAdapter returns Object, so every element of the list passed in must be an
        // Installment for this cast to succeed.
        Installment item = (Installment) getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Only a newly inflated row has its text views looked up and stored in the tag; a recycled
        // row reuses them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_afborgun, null);
            holder = new ViewHolder();
            holder.itemDate = (TextView) convertView.findViewById(R.id.afborgunDate);
            holder.itemAmount = (TextView) convertView.findViewById(R.id.afborgunAmount);
            // The method-of-payment text is shown in the view with id afborgunStatus.
            holder.itemMethodOfPayment = (TextView) convertView.findViewById(R.id.afborgunStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemDate.setText(item.getFinalDueDateFormat());
        // The installment formats its own total into the amount text.
        holder.itemAmount.setText(item.getAmountString(item.getTotal()));
        holder.itemMethodOfPayment.setText(item.getMethodOfPayment());
        return convertView;
    }

    private class ViewHolder {
        TextView itemDate;
        TextView itemAmount;
        TextView itemMethodOfPayment;
    }
}
