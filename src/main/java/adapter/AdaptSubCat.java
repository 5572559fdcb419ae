/*
 * Shows subcategories as cards, each with a name and a thumbnail fetched from the server, and
 * forwards taps on each card's button to a listener. The constructor stores the list, a context
 * and the listener. onCreateViewHolder caches each card's views. onBindViewHolder sets the name,
 * starts a Glide image load into the thumbnail and attaches a click handler for that category.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gc.materialdesign.views.ButtonFlat;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Category;

public class AdaptSubCat extends RecyclerView.Adapter<AdaptSubCat.MyViewHolder> {

    /**
     * Glide uses this context to tie image loads to its lifecycle.
     */
    private Context context;
    private ArrayList<Category> categories = new ArrayList<>();
    private onCatClicked clicked;

    public interface onCatClicked
    {
        void onClicked(Category cat);
    }

    public AdaptSubCat(ArrayList<Category> categories, Context context, onCatClicked clicked) {
        this.context = context;
        this.categories = categories;
        // Also stores the list in the holder class's static field, which every holder shares; each
        // new adapter overwrites it.
        MyViewHolder.categories = this.categories;
        this.clicked = clicked;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public static ArrayList<Category> categories;

        TextView txtName;
        AppCompatImageView imgItem;
        ButtonFlat btnFlat;
        CardView mCardView;

        MyViewHolder(CardView v) {
            super(v);
            mCardView = v;
        }

    }

    @NonNull
    @Override
    public AdaptSubCat.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView mCardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_cat_layout, parent, false);
        AdaptSubCat.MyViewHolder vh = new AdaptSubCat.MyViewHolder(mCardView);

        vh.txtName = mCardView.findViewById(R.id.txt_name);
        vh.imgItem = mCardView.findViewById(R.id.img_productThumbnail);
        vh.btnFlat = mCardView.findViewById(R.id.btn_flat);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptSubCat.MyViewHolder holder, int position) {
        holder.txtName.setText(categories.get(position).getName());
        // Builds the address from the app's base URL, an "/img/" segment and the category's image
        // name, then strips every whitespace run anywhere in it. For example, an image name "red
        // shoes.png" loads baseUrl + "/img/redshoes.png".
        Glide.with(context)
                .load((MyApp.baseUrl + "/img/" + categories.get(position).getImageUrl()).replaceAll("\\s+", ""))
                .into(holder.imgItem);

        holder.btnFlat.setRippleSpeed(40);
        // Hands the listener the category at the position this card was bound to.
        holder.btnFlat.setOnClickListener(v -> clicked.onClicked(categories.get(position)));
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so changes to that list show only after the
        // adapter is notified.
        return categories.size();
    }


}
