/*
 * Lists saved script files in a RecyclerView, each row showing the file name, last-modified date
 * and full text, with buttons to share, copy, delete or open it. onBindViewHolder reads the file
 * from disk each time a row is bound and wires the four buttons to handlers that look the path up
 * in file_list by row position. Delete goes through a confirmation dialog that removes the file,
 * calls Refresh on the owning Saved_File_Fragment and may show the interstitial ad. Open puts the
 * row's text into the application-wide global_Vareable and starts MainActivity; Editor_Fragment
 * reads that text from the same object when its view is created.
 */
package com.ixvoza.javascripteditor.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ixvoza.javascripteditor.BuildConfig;
import com.ixvoza.javascripteditor.Classes.global_Vareable;
import com.ixvoza.javascripteditor.Fragment.Saved_File_Fragment;
import com.ixvoza.javascripteditor.R;
import com.ixvoza.javascripteditor.UI.MainActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Adapter_Show_JS_Files extends RecyclerView.Adapter<Adapter_Show_JS_Files.MyViewHolder> {

    /**
     * Full paths of the shown files, one per row, so a row position is an index into this list;
     * the list passed to the constructor is kept as is, not copied.
     */
    ArrayList<String> file_list;
    Activity activity;
    /**
     * Owner of the list; its Refresh is called after a delete so the rows follow what is on disk.
     */
    Saved_File_Fragment saved_file_fragment;
    /**
     * Interstitial ad loaded ahead of use; Open_Dialog_For_Dlt shows it when ready and then puts a
     * newly loaded instance in its place.
     */
    MaxInterstitialAd interstitialAd;

    public Adapter_Show_JS_Files(ArrayList<String> file_list, Activity activity, Saved_File_Fragment saved_file_fragment) {
        this.file_list = file_list;
        this.activity = activity;
        this.saved_file_fragment = saved_file_fragment;

        // Loading starts at construction so the ad has time to become ready before the user
        // confirms a delete.
        interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", activity);
        interstitialAd.loadAd();


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);
        return new MyViewHolder(view);

    }

    /**
     * Overwritten on every bind, so it holds only the most recently bound path; the click handlers
     * read file_list by position instead.
     */
    String File_Path;

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position)
    {
        //getting file's name
        File_Path = file_list.get(position);
        // Keeps the text after the last slash, e.g. "/storage/JavaScript Files/demo.js" gives
        // "demo.js"; with no slash lastIndexOf gives -1, so the start index is 0 and the whole
        // string is kept.
        String filename = File_Path.substring(File_Path.lastIndexOf("/") + 1);
        holder.txt_title.setText(filename);


        //******* getting last modification time **********
        File file = new File(file_list.get(position));

        // Shows day, short month name and year; lastModified returns 0 for a missing file, so such
        // a row shows the epoch date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String time = sdf.format(new Date(file.lastModified()));

        holder.date_time.setText(time);


        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Share(file_list.get(position));

            }
        });


        //****************** Reading File *****************
        holder.txt_body.setText(readFile(file_list.get(position)));



        //************* Copy code ***********************

        holder.img_Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text shown in the row, which is the content read at bind time, not a
                // fresh read from disk.
                ClipData clip = ClipData.newPlainText("Code", holder.txt_body.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Description copied", Toast.LENGTH_SHORT).show();

            }
        });


        //************** Delete file ************************


        holder.img_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Open_Dialog_For_Dlt(position);

            }
        });


        //************** Open File in Editor Fragment ******************

        holder.img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The application object is cast to global_Vareable, so the app's Application
                // class must be that type or this throws ClassCastException.
                global_Vareable global_vareable = (global_Vareable) activity.getApplicationContext();
                global_vareable.setCode(holder.txt_body.getText().toString());

                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);

            }
        });

    }



    /**
     * Reads the file line by line in the platform default charset and appends "\n" after each
     * line, so CRLF endings become LF and a file without a final newline gains one. On an
     * IOException, including a missing file, it prints the trace and returns whatever was read so
     * far, possibly an empty string.
     */
    private String readFile(String fileName) {
        String text = "";
        File file = new File(fileName);

        FileInputStream fisTargetFile = null;
        try {
            fisTargetFile = new FileInputStream(file);

            DataInputStream in = new DataInputStream(fisTargetFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                text += strLine + "\n";
            }
            br.close();
            in.close();
            fisTargetFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }



    /**
     * Offers the file as a stream attachment through a chooser; FileProvider.getUriForFile throws
     * IllegalArgumentException when the path lies outside the provider's configured roots.
     */
    private void Share(String path) {
        // A content Uri from the app's FileProvider, with read access granted to the receiving app.
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        // Without this flag the app chosen in the chooser could not open the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Share File");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(share, "share:"));
    }


    /**
     * On Yes the file at the given position is deleted and the owning fragment refreshed; the null
     * listener on No only dismisses the dialog, leaving everything unchanged.
     */
    private void Open_Dialog_For_Dlt(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle("Delete");
        alert.setMessage("Are you sure want to delete?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(file_list.get(position));

                // With an ad ready the delete runs first, then the ad shows and a new ad object
                // starts loading; with no ad ready, a new ad is loaded only when a file existed to
                // delete.
                if (interstitialAd.isReady())
                {
                    if (file.exists())
                    {
                        // file.delete() returns false instead of throwing when the file cannot be
                        // removed, which picks the failure toast; Refresh runs in either case.
                        Toast.makeText(activity, file.delete() ? "File Deleted Successfully!" : "File not deleted!", Toast.LENGTH_SHORT).show();
                        saved_file_fragment.Refresh();
                    }

                    interstitialAd.showAd();

                    interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", activity);
                    interstitialAd.loadAd();

                }else {

                    if (file.exists())
                    {
                        Toast.makeText(activity, file.delete() ? "File Deleted Successfully!" : "File not deleted!", Toast.LENGTH_SHORT).show();
                        saved_file_fragment.Refresh();

                        interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", activity);
                        interstitialAd.loadAd();

                    }
                }

            }
        });
        alert.setNegativeButton("No", null);


        alert.show();
    }


    @Override
    public int getItemCount() {
        return file_list.size();
    }


    /**
     * Holds the views of one row_list row, looked up once when the row view is created so binding
     * does not search the hierarchy again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_body, date_time;
        ImageView img_open, img_Delete, img_Copy, img_share;


        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);

            date_time = itemView.findViewById(R.id.date_time);

            txt_title = itemView.findViewById(R.id.title);

            txt_body = itemView.findViewById(R.id.body);

            img_open = itemView.findViewById(R.id.img_open);

            img_share = itemView.findViewById(R.id.share);

            img_Copy = itemView.findViewById(R.id.img_Copy);

            img_Delete = itemView.findViewById(R.id.delete);

        }
    }
}
