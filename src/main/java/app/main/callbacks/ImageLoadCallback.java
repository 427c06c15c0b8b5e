/*
 * Picasso callback that hides a row's R.id.loading view whether the photo loads or fails, so the
 * spinner is removed on both outcomes.
 */
package app.main.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;
import com.squareup.picasso.Callback;

/** Hides a row's loading bar once its photo has loaded or failed. */
public class ImageLoadCallback implements Callback {

    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ImageLoadCallback(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        // Looked up through the holder's itemView when the callback fires, so it hides the bar of
        // whichever row the holder shows at that moment.
        holder.itemView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        holder.itemView.findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
