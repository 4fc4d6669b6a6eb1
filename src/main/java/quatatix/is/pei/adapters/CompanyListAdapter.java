/*
 * Shows a searchable list of company names. items is the list passed in, and it is what the
 * adapter counts and displays. arraylist is a copy taken at construction. filter clears items,
 * refills it from that copy with the matching entries and notifies the view.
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
import quatatix.is.pei.domain.Company;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompanyListAdapter extends ArrayAdapter{

    /**
     * The same list object the caller passed to the superclass. filter clears and refills it in
     * place, so the caller's list changes too.
     */
    private List<Company> items = null;
    private Context context;
    /**
     * Snapshot of the starting entries and the source for every filter run; only the constructor
     * writes to it.
     */
    private ArrayList<Company> arraylist;

    public CompanyListAdapter(@NonNull Context context, @NonNull List<Company> objects) {
        super(context, R.layout.row_company, objects);
        this.items = objects;
        this.context=context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(objects);
    }

    /**
     * Count and item lookups read items directly, so they follow every change made by filter.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Company getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Company company = getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CompanyListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_company, null);
            holder = new CompanyListAdapter.ViewHolder();
            holder.companyNafn = (TextView) convertView.findViewById(R.id.companyNafn);
            convertView.setTag(holder);
        } else {
            holder = (CompanyListAdapter.ViewHolder) convertView.getTag();
        }

        holder.companyNafn.setText(company.getName());
        return convertView;
    }

    private class ViewHolder {
        TextView companyNafn;
        TextView companyAddress;
        TextView companyZip;
        TextView comanyDistance;
        TextView flokkur;
    }

    /**
     * Matches a case-insensitive substring of each name, lowercased in the default locale. An
     * empty query restores every entry. For example, "Bak" lowercases to "bak", which keeps a
     * company named "Bakery" but not "Hotel".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // items is cleared first, so a query that matches nothing leaves the list empty.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(arraylist);
        }
        else
        {
            for (Company company : arraylist)
            {
                if (company.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    items.add(company);
                }
            }
        }
        notifyDataSetChanged();
    }

}
