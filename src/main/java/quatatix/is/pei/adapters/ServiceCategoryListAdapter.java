/*
 * Lists ServiceCategory names. The caller's list is kept as items, which getCount and getItem
 * read. A copy of the starting entries is kept in arraylist, taken at construction. Row views are
 * cached in a ViewHolder stored in each view's tag.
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
import quatatix.is.pei.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

public class ServiceCategoryListAdapter extends ArrayAdapter{

    private List<ServiceCategory> items = null;
    private Context context;
    private ArrayList<ServiceCategory> arraylist;

    public ServiceCategoryListAdapter(@NonNull Context context, @NonNull List<ServiceCategory> objects) {
        // getView inflates row_category itself, so rows use that layout rather than the one given
        // to the superclass here.
        super(context, R.layout.row_company, objects);
        this.items = objects;
        this.context=context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(objects);
    }

    /**
     * Reads items directly, so the count always follows the list object the caller passed in.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ServiceCategory getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Item ids are the positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceCategory serviceCategory = getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       ServiceCategoryListAdapter.ViewHolder holder;
        // A new row is inflated from row_category and its name view is cached in the tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_category, null);
            holder = new ServiceCategoryListAdapter.ViewHolder();
            holder.categoryNafn = (TextView) convertView.findViewById(R.id.categoryNafn);
            convertView.setTag(holder);
        } else {
            holder = (ServiceCategoryListAdapter.ViewHolder) convertView.getTag();
        }

        holder.categoryNafn.setText(serviceCategory.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView categoryNafn;
    }


}
