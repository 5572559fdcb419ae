/*
 * Shows a caller-supplied list of categories in a RecyclerView, one cat_layout row each with the
 * category name, every row sized to a tenth of the screen height. Tapping a row hands that
 * Category object to the onCatClicked callback given to the constructor.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Category;

public class AdaptCat extends RecyclerView.Adapter<AdaptCat.MyViewHolder> {

    private onCatClicked clicked;

    /**
     * Implemented by the caller to receive the tapped category.
     */
    public interface onCatClicked {
        void onClicked(Category category);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mCardView;
        AppCompatTextView txtName;

        MyViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    private ArrayList<Category> categories = new ArrayList<>();
    private Context mContext;

    /**
     * The context must be an Activity, because onCreateViewHolder casts it to read the display
     * size.
     */
    public AdaptCat(Context context, ArrayList<Category> data, onCatClicked clicked) {
        this.categories = data;
        this.mContext = context;
        this.clicked = clicked;
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cat_layout, parent, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division rounds down: a 1920-pixel-tall display gives rows 192 pixels high,
        // whatever height the layout file declares.
        int deviceHeight = displayMetrics.heightPixels / 10;
        v.getLayoutParams().height = deviceHeight;
        MyViewHolder vh = new MyViewHolder(v);
        vh.txtName = v.findViewById(R.id.txt_name);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.txtName.setText(categories.get(position).getName());
        // The whole row is clickable, and the position captured when it was bound selects the
        // category that is reported.
        holder.itemView.setOnClickListener(view -> clicked.onClicked(categories.get(position)));
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }


}
