/*
 * Shows a caller-supplied list of comments in a RecyclerView, one comment_layout row each with the
 * user name, date, star rating and comment text. Tapping a row passes the row's position, not the
 * Comment, to the onCommentClicked callback, so the receiver must look the comment up in its own
 * list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Comment;
import model.Product;

public class AdaptComments extends RecyclerView.Adapter<AdaptComments.MyViewHolder> {

    private onCommentClicked onCommentClicked;

    /**
     * Receives the index of the tapped row within the list passed to the constructor.
     */
    public interface onCommentClicked {
        void onClicked(int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mCardView;
        public static ArrayList<Product> items;
        RatingBar starRating;
        TextView txtTitle, txtDescription, txtDate, txtTime;

        MyViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    private ArrayList<Comment> comments = new ArrayList<>();
    private Context mContext;

    /**
     * The list is kept by reference, so positions sent to the callback index into that same list.
     */
    public AdaptComments(Context context, ArrayList<Comment> data, onCommentClicked onCommentClicked) {
        this.comments = data;
        this.mContext = context;
        this.onCommentClicked = onCommentClicked;
    }

    @Override
    public long getItemId(int position) {
        // Comment object ids serve as item ids, which matter only when stable ids are enabled.
        return comments.get(position).getObjectId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        vh.txtDate = v.findViewById(R.id.txt_date);
        vh.starRating = v.findViewById(R.id.star_rating);
        vh.txtTitle = v.findViewById(R.id.txt_title);
        vh.txtDescription = v.findViewById(R.id.txt_description);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.txtTitle.setText(comments.get(position).getUserName());
        holder.txtDate.setText(comments.get(position).getDate());
        // The star value is handed straight to the RatingBar, which shows it within the bar's own
        // range and step.
        holder.starRating.setRating(comments.get(position).getStar());
        holder.txtDescription.setText(comments.get(position).getComment());

        // The position comes from the bind, so it is correct only while the list has not changed
        // since the row was last bound.
        holder.mCardView.setOnClickListener(view -> onCommentClicked.onClicked(position));
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


}
