/*
 * Turns the intent's "subfilePath" extra into a file under external storage, then either hands it
 * to a PDF viewer through a chooser titled with "fileDisplayName" or shows a toast when the file
 * is absent. It starts loading the shared interstitial ad first and finishes in both cases.
 */
package com.sollenia.ncertsolutionsclass12physics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.sollenia.ncertsolutionsclass12physics.ads.AdManager;

import java.io.File;

/**
 * Opens a downloaded PDF, given as "subfilePath" ("/ch1@/1.exer_ver_1.pdf"), in the device's PDF
 * viewer, then finishes. It also starts loading the interstitial ad the main screen shows next.
 */
public class OpenPdf extends AppCompatActivity {
    private String mainFolderName = "/NCERT Solutions/Physics-12";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.createAd(this);

        // Splitting "/ch1@/1.exer_ver_1.pdf" on "@" gives "/ch1" and "/1.exer_ver_1.pdf", which
        // are joined below into ".../Physics-12/ch1/1.exer_ver_1.pdf". A path without "@" leaves a
        // single part, and entryParts[1] then throws ArrayIndexOutOfBoundsException.
        String[] entryParts = getIntent().getStringExtra("subfilePath").split("@");
        String fileDisplayName = getIntent().getStringExtra("fileDisplayName");
        File file = new File(Environment.getExternalStorageDirectory() + mainFolderName + entryParts[0] + entryParts[1]);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            startActivity(Intent.createChooser(intent, fileDisplayName));
        } else {
            Toast.makeText(getApplicationContext(), "File not found. Please download the files first.", Toast.LENGTH_LONG).show();
        }
        // Runs in both branches, so this activity never stays on screen; the chooser or the toast
        // outlives it.
        finish();
    }
}
