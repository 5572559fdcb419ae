/*
 * Lists files in a RecyclerView, one files_list_layout row per MyFile showing its name. Tapping a
 * row's button builds a new MyFile from the stored one, with the row position as its id, the
 * file's address prefixed with MyApp.filesUrl as a full URL, and its extension mapped to a
 * category, and passes that object to the onFileClicked callback.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.materialdesign.views.ButtonFlat;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.MyFile;

public class AdaptFilesList extends RecyclerView.Adapter<AdaptFilesList.MyViewHolder> {

    private ArrayList<MyFile> files;//all of the files
    private Context context;
    private onFileClicked clicked;

    /**
     * Receives the rebuilt MyFile, so the receiver gets the full URL and category instead of the
     * raw address and extension.
     */
    public interface onFileClicked {
        void onClicked(MyFile file);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so every holder and every adapter instance share it, and the list from the most
         * recently built adapter replaces any earlier one.
         */
        static ArrayList<MyFile> files;
        RelativeLayout view;
        TextView txtName;
        ButtonFlat btnFlat;


        MyViewHolder(RelativeLayout v) {
            super(v);
            view = v;
        }
    }

    public AdaptFilesList(ArrayList<MyFile> data, Context mContext, onFileClicked clicked) {

        Log.e("adapter-->", "OK");
        this.files = data;
        // Also publishes the list to the shared static field on the holder class.
        MyViewHolder.files = data;
        this.context = mContext;
        this.clicked = clicked;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.files_list_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        vh.txtName = v.findViewById(R.id.txt_name);
        vh.btnFlat = v.findViewById(R.id.btn_flat);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.txtName.setText(files.get(position).getFileName());
        holder.btnFlat.setRippleSpeed(50F);
        holder.btnFlat.setOnClickListener(view -> {
            Log.e("btn-->", "clicked");
            MyFile myFile = files.get(position);
            String type = returnRealFileType(myFile.getType());

            // The row position becomes the new file's id, so the callback gets the list index
            // rather than the stored file id.
            MyFile file = new MyFile(
                    position,
                    MyApp.filesUrl + myFile.getAddress(),
                    type
            );

            clicked.onClicked(file);

        });
    }

    /**
     * Maps extensions case-sensitively: "jpg", "jpeg" and "png" become "picture", "docx" becomes
     * "doc", "rar" becomes "zip", and anything unlisted such as "JPG" or "txt" yields the empty
     * string; a null type throws NullPointerException at the switch.
     */
    private String returnRealFileType(String type) {

        String realType = "";

        switch (type){
            case "jpg":
            case "jpeg":
            case "png":
                realType = "picture";
                break;
            case "mp4":
                realType = "video";
                break;
            case "mp3":
                realType = "sound";
                break;
            case "pdf":
                realType = "pdf";
                break;
            case "doc":
            case "docx":
                realType = "doc";
                break;
            case "zip":
            case "rar":
                realType = "zip";
                break;
        }

        return realType;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        // File ids serve as item ids, which RecyclerView uses only when stable ids are enabled.
        return files.get(position).getFileId();
    }

}
