/*
 * Shows Item entries as rows of title and amount. MainActivity.getAmountString formats the amount
 * text. Recycled rows reuse the ViewHolder kept in their tag.
 */
package quatatix.is.pei.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Item;

import java.util.List;

public class ItemListAdapter extends ArrayAdapter{

    private Context context;


    public ItemListAdapter(@NonNull Context context, @NonNull List objects) {
        super(context, R.layout.row_item, objects);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element of the list must be an Item for this cast to succeed.
        Item item = (Item) getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Views are looked up only when a row is first inflated; a recycled convertView brings its
        // holder along.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item, null);
            holder = new ViewHolder();
            holder.itemTitle = (TextView) convertView.findViewById(R.id.itemName);
            holder.itemAmount = (TextView) convertView.findViewById(R.id.itemAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemTitle.setText(item.getTitle());
        holder.itemAmount.setText(MainActivity.getAmountString(item.getAmount()));
        return convertView;
    }

    private class ViewHolder {
        TextView itemTitle;
        TextView itemAmount;
        TextView itemMagn;
    }
}
