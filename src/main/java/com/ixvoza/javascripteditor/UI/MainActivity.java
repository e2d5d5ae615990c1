package com.ixvoza.javascripteditor.UI;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixvoza.javascripteditor.R;

import java.io.File;

/**
 * Shows the editor above the saved-files list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // Save writes into this folder and does not create it.
        new File(Environment.getExternalStorageDirectory() + "/JavaScript Files/").mkdirs();

        setContentView(R.layout.activity_main);
    }
}
