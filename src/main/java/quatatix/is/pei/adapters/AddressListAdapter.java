/*
 * Shows Address entries as rows with street, postal code and location. Each row keeps its views in
 * a ViewHolder stored in the view's tag. Each row's button starts an ACTION_VIEW Intent from the
 * adapter's context, opening a Google Maps search for that address's coordinates.
 */
package quatatix.is.pei.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import quatatix.is.pei.R;
import quatatix.is.pei.domain.Address;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter{

    /**
     * Used to get the inflater service and to start the map Intent when a row's button is clicked.
     */
    private Context context;


    public AddressListAdapter(@NonNull Context context, @NonNull List objects) {
        super(context, R.layout.row_address, objects);
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can read this row's address.
        final Address location = (Address) getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_address, null);
            holder = new ViewHolder();
            holder.addressAddress = (TextView) convertView.findViewById(R.id.addressAddress);
            holder.addressZip = (TextView) convertView.findViewById(R.id.addressZip);
            holder.addressCity = (TextView) convertView.findViewById(R.id.addressCity);
            holder.locationButton = (ImageButton) convertView.findViewById(R.id.addressLocation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.addressAddress.setText(location.getStreetAddress());
        holder.addressZip.setText(location.getPostalCode());
        holder.addressCity.setText(location.getLocation());
        // The listener is replaced on every bind, so a recycled button always points at the
        // address now shown in its row.
        holder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is latitude and longitude joined by a comma; for example, latitude
                // 64.1 and longitude -21.9 give query=64.1,-21.9.
                String strUri = "https://www.google.com/maps/search/?api=1&query=" + location.getLatitude() + "," + location.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView addressAddress;
        TextView addressZip;
        TextView addressCity;
        ImageButton locationButton;
    }
}
