/*
 * Shows a caller-supplied list of Tiket objects in a RecyclerView, one tiket_layout row each with
 * title, date and description. Rows have no click handling.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Tiket;

public class AdapTikets extends RecyclerView.Adapter<AdapTikets.MyViewHolder> {


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mCardView;
        TextView txtTitle, txtDescription, txtDate;

        MyViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    private ArrayList<Tiket> tikets = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps the given list itself rather than a copy, so the adapter reflects later changes once
     * notified.
     */
    public AdapTikets(Context context, ArrayList<Tiket> data) {
        this.tikets = data;
        this.mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // Ticket ids serve as item ids, which matter only when the RecyclerView enables stable
        // ids.
        return tikets.get(position).getTiketId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tiket_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        vh.txtDate = v.findViewById(R.id.txt_date);
        vh.txtTitle = v.findViewById(R.id.txt_title);
        vh.txtDescription = v.findViewById(R.id.txt_description);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each bind sets all three text fields, so a recycled row never keeps values from the item
        // it showed before.
        holder.txtTitle.setText(tikets.get(position).getTiketTitle());
        holder.txtDate.setText(tikets.get(position).getDate());
        holder.txtDescription.setText(tikets.get(position).getDescription());
    }


    @Override
    public int getItemCount() {
        return tikets.size();
    }
}
