/*
 * Fills a RecyclerView with products from a caller-supplied list, one files_layout row each,
 * showing the name, comment, a file count and a Glide-loaded image. Tapping a row passes that
 * product's files JSONArray to the onFileClicked callback given to the constructor.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Product;

import org.json.JSONArray;

public class AdapProduct extends RecyclerView.Adapter<AdapProduct.MyViewHolder> {

    private onFileClicked onFileClicked;

    /**
     * Implemented by the caller to receive the files of the tapped product.
     */
    public interface onFileClicked {
        void onClicked(JSONArray files);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mCardView;
        public static ArrayList<Product> items;
        CircleImageView imgProduct;
        TextView txtTitle, txtComment, txtCount;
        // label text of txtCount as inflated, before the count is appended
        String countLabel;

        MyViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    private ArrayList<Product> items = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps the given list itself, so later changes to it appear once the adapter is notified.
     */
    public AdapProduct(Context context, ArrayList<Product> data, onFileClicked onFileClicked) {
        this.items = data;
        this.mContext = context;
        this.onFileClicked = onFileClicked;
    }

    @Override
    public long getItemId(int position) {
        // Product ids serve as item ids, which RecyclerView uses only when stable ids are enabled.
        return items.get(position).getId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.files_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        vh.imgProduct = v.findViewById(R.id.img_product);
        vh.txtTitle = v.findViewById(R.id.txt_title);
        vh.txtComment = v.findViewById(R.id.txt_comment);
        vh.txtCount = v.findViewById(R.id.txt_count);
        // Capturing the label when the holder is created means a recycled holder rebuilds its text
        // from the original label instead of appending to a previous count; a label "Files: " with
        // 3 files shows "Files: 3".
        vh.countLabel = vh.txtCount.getText().toString();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.txtCount.setText(holder.countLabel+items.get(position).getFiles().length());
        holder.txtComment.setText(items.get(position).getComment());
        holder.txtTitle.setText(items.get(position).getName());

        String imagePath = items.get(position).getImageUrl();
        loadImageWithGlide(imagePath, holder.imgProduct);

        // The position is captured when the row is bound, so a click reads whatever product is at
        // that index in the list at the time of the click.
        holder.mCardView.setOnClickListener(view -> onFileClicked.onClicked(items.get(position).getFiles()));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The lint suppression covers ignoring the return value of placeholder; the logo drawable
     * shows until the image at imagePath finishes loading.
     */
    @SuppressLint("CheckResult")
    private void loadImageWithGlide(String imagePath, CircleImageView imageView) {
        RequestOptions loadingOptions = new RequestOptions();
        loadingOptions.placeholder(R.drawable.ic_logo_loading);
        Glide.with(mContext).applyDefaultRequestOptions(loadingOptions).load(imagePath).into(imageView);

    }
}
