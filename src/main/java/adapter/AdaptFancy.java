/*
 * Shows a caller-supplied list of products in a RecyclerView with the same product_layout cards
 * and bindings as the purchase list. Here the flat button passes the whole Product to the
 * onCardClicked callback instead of its files.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.materialdesign.views.ButtonFlat;

import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Product;

public class AdaptFancy extends RecyclerView.Adapter<AdaptFancy.MyViewHolder> {

    private onCardClicked onCardClicked;

    /**
     * Implemented by the caller to receive the full Product whose button was tapped.
     */
    public interface onCardClicked {
        void onClicked(Product product);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView mCardView;
        public static ArrayList<Product> items;
        ButtonFlat btnFlat;
        TextView txtName, txtPrice, txtComment;

        MyViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }

    private ArrayList<Product> items = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps the given list itself, so products added to it later appear once the adapter is
     * notified.
     */
    public AdaptFancy(Context context, ArrayList<Product> data, onCardClicked onCardClicked) {
        this.items = data;
        this.mContext = context;
        this.onCardClicked = onCardClicked;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        vh.txtName = v.findViewById(R.id.txt_name);
        vh.txtPrice = v.findViewById(R.id.txt_price);
        vh.txtComment = v.findViewById(R.id.txt_comment);
        vh.btnFlat = v.findViewById(R.id.btn_flat);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.txtName.setText(items.get(position).getName());
        // The price is shown as its plain value followed by a space and the currency word.
        holder.txtPrice.setText(items.get(position).getPrice() + " ریال");
        holder.txtComment.setText(items.get(position).getComment());
        holder.btnFlat.setRippleSpeed(35F);
        // Only the flat button is wired, and the position captured at bind time picks which
        // Product is passed on.
        holder.btnFlat.setOnClickListener(view -> onCardClicked.onClicked(items.get(position)));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

}
