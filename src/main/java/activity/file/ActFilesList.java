/*
 * Lists the files passed in as a JSON string extra and opens the viewer that matches each tapped
 * file's type. It builds on ActNavigationDrawer, adding its own layout to the inherited drawer and
 * reusing the title and back controls. The "selectedItem" extra is parsed into MyFile objects
 * shown through AdaptFilesList. A tap checks connectivity, then encodes the file as a JSON extra
 * for ActPic, ActVideo, ActMp3 or ActPdf.
 */
package activity.file;

import activity.app.ActNavigationDrawer;

import adapter.AdaptFilesList;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.MyFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActFilesList extends ActNavigationDrawer {
    private RecyclerView recycleFilesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which assigns mDrawerLayout, and before init(), which looks
        // up recycle_files_list from the added layout.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_files_list, this);
        init();
        listnears();
    }

    private void listnears() {
        linBack.setOnClickListener(view -> finish());
    }

    private void init() {
        // The intent is expected to carry a "prev" extra. The value "comment" selects the
        // sent-files title; any other value selects the educational-files title.
        if (getIntent().getStringExtra("prev").equals("comment")) {
            txtAppTitle.setText("فایل های ارسالی");
        } else {
            txtAppTitle.setText("فایل های آموزشی");
        }
        linBack.setVisibility(View.VISIBLE);
        String selectedFile = getIntent().getStringExtra("selectedItem");
        Log.e("selectedFile-->", selectedFile);
        recycleFilesList = findViewById(R.id.recycle_files_list);
        recycleFilesList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycleFilesList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recycleFilesList.addItemDecoration(dividerItemDecoration);
        listFiles(selectedFile);
    }

    /**
     * Expects a JSON array of objects with Address, Name and Type strings. Each element's index
     * becomes its fileId, so ids run 0, 1, 2 in list order. An empty array shows txt_empty; a
     * parse error or a missing key is only logged and leaves the list without an adapter.
     */
    private void listFiles(String selectedFile) {
        ArrayList<MyFile> myFileList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(selectedFile);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String address = obj.getString("Address");
                    String fileName = obj.getString("Name");
                    Log.e("fileName-->", fileName);
                    String type = obj.getString("Type");
                    MyFile myFile = new MyFile(i, address, type, fileName);
                    myFileList.add(myFile);
                }
                Log.e("filesSize-->", "" + myFileList.size());
                if (myFileList.size() > 0) {
                    recycleFilesList.setAdapter(new AdaptFilesList(myFileList, this, file -> {
                        Log.e("file-->", "" + file.getType());
                        startSpcAct(file);
                    }));
                } else {
                    findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("error-->", "ParsingError: " + e);
        }
    }

    /**
     * When offline, ApiErrorHandler gets a callback that repeats the whole check and open. A null
     * intent from an unmatched type starts nothing.
     */
    private void startSpcAct(MyFile file) {
        if (MyApp.userIsOnline()) {
            Intent intent = selectFileAct(file);
            if (intent != null)
                startActivity(intent);
        } else {
            ApiErrorHandler.apiErrorHandler(this, () -> startSpcAct(file));

        }
    }

    /**
     * Builds the "file" extra the viewers read: fileId, the address with all whitespace removed
     * (for example "my song.mp3" becomes "mysong.mp3"), type and fileName.
     */
    private Intent selectFileAct(MyFile file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileId", file.getFileId());
            jsonObject.put("address", file.getAddress().replaceAll("\\s+", ""));
            jsonObject.put("type", file.getType());
            jsonObject.put("fileName", file.getFileName());
        } catch (JSONException e) {
            Log.e("error-->", "" + e);
        }
        Intent intent = null;
        // Type matching is exact and case-sensitive. doc, docx and pdf all go to ActPdf, and any
        // other type leaves intent null.
        switch (file.getType()) {
            case "picture":
                Log.e("file-->", "type: pic");
                intent = new Intent(this, ActPic.class);
                break;
            case "video":
                Log.e("fileType-->", "video");
                intent = new Intent(this, ActVideo.class);
                break;
            case "sound":
                Log.e("fileType-->", "sound");
                intent = new Intent(this, ActMp3.class);
                break;
            case "doc":
            case "docx":
            case "pdf":
                Log.e("fileType-->", "pdf");
                intent = new Intent(this, ActPdf.class);
                break;
        }
        if (intent != null) {
            // The JSON object is sent in its string form; ActMp3 parses it back with new
            // JSONObject.
            intent.putExtra("file", "" + jsonObject);
        }
        return intent;
    }
}
