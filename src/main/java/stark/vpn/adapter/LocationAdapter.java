/*
 * Feeds a RecyclerView with one row per server cluster, showing the flag CountryFlagProvider finds
 * for the cluster's name beside that name. The holder looks up both views once. Each bind sets the
 * text, the image and a fresh click listener that passes the row's name and drawable to the
 * LocationSelectListener.
 */
package stark.vpn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import stark.vpn.R;
import stark.vpn.service.CountryFlagProvider;

/**
 * Rows of the location picker: a server's flag and name. A tap hands both to the listener.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

    public interface LocationSelectListener {
        /**
         * Receives the very drawable the row shows, so the caller can reuse it without another
         * flag lookup.
         */
        void onLocationSelected(String name, Drawable icon);
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so changes to it show only after the adapter is
     * notified.
     */
    private final List<InitResponse.Cluster> clusters;
    private final LocationSelectListener listener;

    public LocationAdapter(Context context, List<InitResponse.Cluster> clusters, LocationSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.clusters = clusters;
        this.listener = listener;
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        LocationHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.location_flag);
            name = view.findViewById(R.id.location_name);
        }
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new LocationHolder(inflater.inflate(R.layout.location_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int position) {
        final String name = clusters.get(position).getName();
        final Drawable icon = CountryFlagProvider.getInstance().getFlagByCountryName(name);
        holder.name.setText(name);
        holder.flag.setImageDrawable(icon);
        // Set on every bind because holders are recycled; the captured name and icon belong to
        // this position only.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationSelected(name, icon);
            }
        });
    }

    @Override
    public int getItemCount() {
        return clusters.size();
    }
}
