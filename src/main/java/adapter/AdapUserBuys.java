/*
 * Lists a user's purchased products in a RecyclerView using product_layout cards with name, price
 * and comment. Each card's flat button passes that product's files JSONArray to the
 * onProductClicked callback supplied by the caller.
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

import org.json.JSONArray;

public class AdapUserBuys extends RecyclerView.Adapter<AdapUserBuys.MyViewHolder> {

    private onProductClicked clicked;

    /**
     * Implemented by the caller to receive the files of the product whose button was tapped.
     */
    public interface onProductClicked {
        void onClicked(JSONArray data);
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
     * The list is held by reference, so items added to it later show up after the adapter is
     * notified.
     */
    public AdapUserBuys(Context context, ArrayList<Product> data, onProductClicked clicked) {
        this.items = data;
        this.mContext = context;
        this.clicked = clicked;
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
        // The ripple speed is set again on every bind, including for recycled holders.
        holder.btnFlat.setRippleSpeed(35F);
        // Only the flat button reacts to taps, not the card; the captured position picks the
        // product whose files are sent.
        holder.btnFlat.setOnClickListener(view -> clicked.onClicked(items.get(position).getFiles()));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


}
