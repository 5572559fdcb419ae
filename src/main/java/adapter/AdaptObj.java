/*
 * Displays products as cards in a RecyclerView and passes taps on each card's button to a listener
 * supplied by the caller. onCreateViewHolder inflates a card and caches its name, price, comment
 * and button views in the holder. onBindViewHolder fills those views from the product at the given
 * position and sets the button to hand that product to the listener.
 */
package adapter;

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

public class AdaptObj extends RecyclerView.Adapter<AdaptObj.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's own list rather than a copy, so the caller
     * must notify the adapter after changing that list.
     */
    private ArrayList<Product> items = new ArrayList<>();
    /**
     * Must be non-null, because the button's click handler calls it directly.
     */
    private onObjClicked clicked;


    public interface onObjClicked {
        void onClicked(Product p);
    }

    public AdaptObj(ArrayList<Product> items, onObjClicked clicked)
    {
        this.items = items;
        this.clicked = clicked;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public static ArrayList<Product> items;
        TextView txtName;
        TextView txtPrice;
        TextView txtComment;
        ButtonFlat btnFlat;
        CardView mCardView;

        MyViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }
    }

    @NonNull
    @Override
    public AdaptObj.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView mCardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_layout, parent, false);

        // The child views are looked up once here, so binding only has to set values instead of
        // searching the card each time.
        AdaptObj.MyViewHolder vh = new AdaptObj.MyViewHolder(mCardView);
        vh.txtName = mCardView.findViewById(R.id.txt_name);
        vh.txtPrice = mCardView.findViewById(R.id.txt_price);
        vh.txtComment = mCardView.findViewById(R.id.txt_comment);
        vh.btnFlat = mCardView.findViewById(R.id.btn_flat);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptObj.MyViewHolder holder, int position) {
        holder.txtName.setText(items.get(position).getName());
        // Adds a space and a fixed unit label after the numeric price, so a price of 5000 shows as
        // 5000 followed by the label.
        holder.txtPrice.setText(items.get(position).getPrice() + " ریال");
        holder.txtComment.setText(items.get(position).getComment());

        holder.btnFlat.setRippleSpeed(35);
        // The listener is replaced on every bind, so a recycled card's button reports the product
        // the card currently shows.
        holder.btnFlat.setOnClickListener(v -> {
            Product p = items.get(position);
            clicked.onClicked(p);
        });
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView's item id is taken from the product's own id.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
