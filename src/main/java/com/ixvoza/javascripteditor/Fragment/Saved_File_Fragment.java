/*
 * Recursively scans the "JavaScript Files" folder on external storage for files whose names end in
 * "js" or "JS", and shows their paths in a RecyclerView through Adapter_Show_JS_Files, or a
 * no-file message when none match. Scans run in an AsyncTask behind a progress dialog, started
 * when the view is created and again by Refresh. A static reference exposes the fragment to other
 * code through getInstance.
 */
package com.ixvoza.javascripteditor.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.javascripteditor.Adapter.Adapter_Show_JS_Files;
import com.ixvoza.javascripteditor.R;

import java.io.File;
import java.util.ArrayList;

public class Saved_File_Fragment extends Fragment  {

    private static Saved_File_Fragment saved_file_fragment;
    private RecyclerView recyclerView;
    private Adapter_Show_JS_Files adapter;
    /**
     * Holds full file paths; Search_File appends to whatever list this field points at when it
     * runs.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView text_nofile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.saved_file_fragment,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Other classes reach this fragment through getInstance; it stays null until a view has
        // been created, points at the list last created or resumed, and is null again once that
        // one is destroyed.
        saved_file_fragment = this;

        recyclerView = view.findViewById(R.id.recyclerview);
        text_nofile = view.findViewById(R.id.nofile);
        // Starts the scan only after recyclerView and text_nofile are found, since onPostExecute
        // uses both.
        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
        saved_file_fragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no other instance has taken it since.
        if (saved_file_fragment == this) {
            saved_file_fragment = null;
        }
    }

    //this is used for refresh recyclerview
    public void Refresh(){
        // Scans synchronously on the calling thread so the new adapter shows current paths at
        // once; showList then rescans in the background and sets another adapter when it finishes.
        arrayList.clear();
        File folder = new File(Environment.getExternalStorageDirectory()+  "/JavaScript Files/");
        Search_File(folder);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter_Show_JS_Files(arrayList,getActivity(),Saved_File_Fragment.this);
        recyclerView.setAdapter(adapter);
        showList();
    }

    private void showList(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // Search_File appends to the list, so each scan fills a new one, and the list an
                // adapter shows never changes under it.
                arrayList = new ArrayList<>();
                File folder = new File(Environment.getExternalStorageDirectory()+"/JavaScript Files/");
                Search_File(folder);

                return null;
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getContext());
                // Cancel only dismisses the dialog; the scan keeps running and onPostExecute still
                // updates the list.
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog.dismiss();
                    }
                });
                // Back presses and outside taps cannot close the dialog, so Cancel or the end of
                // the scan closes it.
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Processing");
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Left or rotated while scanning: the dialog's window and this view are gone.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // An empty result keeps any adapter already set and only makes the no-file message
                // visible.
                if(arrayList.size() != 0) {
                    text_nofile.setVisibility(View.GONE);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new Adapter_Show_JS_Files(arrayList, getActivity(), Saved_File_Fragment.this);
                    recyclerView.setAdapter(adapter);
                }else {
                    text_nofile.setVisibility(View.VISIBLE);
                }

            }
        }.execute();

    }

    /**
     * Depth-first: each subfolder is fully searched before its later siblings. listFiles gives
     * null for a missing or unreadable folder, which is skipped, so an absent root leaves the list
     * empty.
     */
    public void Search_File(File file){
        File files[] = file.listFiles();
        if(files != null){
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                    Search_File(files[i]);
                }else{
                    // Only the suffix is tested, without a dot and case-sensitively: "app.js" and
                    // "OLD.JS" match, "a.Js" does not, and "notjs" does.
                    if(files[i].getName().endsWith("js") || files[i].getName().endsWith("JS")){
                        arrayList.add(files[i].getPath());
                    }
                }
            }
        }

    }

    public static Saved_File_Fragment getInstance(){
        // Returns null before any view is created or after the referenced instance is destroyed,
        // so callers must check.
        return saved_file_fragment;
    }
}
