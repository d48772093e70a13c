/*
 * Presents chapters of solution PDFs as an expandable list and opens a chosen entry by starting
 * OpenPdf with that entry's path and title. A download button runs a background task that saves
 * each PDF into a chapter subfolder under a fixed folder on external storage, skipping files
 * already on disk. Three hard-coded tables must stay in step: the list children, the existence
 * list in allFilesExist and the download list in onClick, each built from a subfolder@file pair.
 * downloadButtonView recomputes the button's label and enabled state from asyncTaskStatus and the
 * files on disk; it runs from onCreate, onResume and the end of the task. Storage permission is
 * requested at start and checked again before a PDF is opened or a download begins.
 */
package com.sollenia.ncertsolutionsclass12physics;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sollenia.ncertsolutionsclass12physics.ads.AdManager;
import com.sollenia.ncertsolutionsclass12physics.model.Chapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, but onClick only reacts to the download button's id, so
 * any other view registered with it does nothing.
 */
public class NCERTSolutionsForClass12Physics extends AppCompatActivity implements View.OnClickListener{
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Group titles in display order. A title's index is the groupPosition the list view reports,
     * and the title is also the key into listDataChild, so titles must be unique.
     */
    private List<String> listDataHeader;
    /**
     * Child entries keyed by group title. If a title had no entry, the child click lookup would
     * return null and the following call would throw a NullPointerException.
     */
    private HashMap<String, List<Chapter>> listDataChild;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult. Results that
     * arrive with any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Button btnDownload;
    /**
     * Appended directly to the external storage root, so it begins with a slash. With subfolder
     * "/ch1" and file "/1.exer_ver_1.pdf", the full path is the root followed by "/NCERT
     * Solutions/Physics-12/ch1/1.exer_ver_1.pdf".
     */
    private String mainFolderName = "/NCERT Solutions/Physics-12";
    private AdView mAdView;
    private AdRequest adRequest;
    /**
     * Starts empty, becomes "inProgress" once the download loop starts, and becomes "completed" in
     * onPostExecute. downloadButtonView locks the button regardless of disk state only while this
     * reads "inProgress".
     */
    private String asyncTaskStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.ncert_solutions_for_class_12_physics);

        // On Android 6.0 and later, the answer arrives later in onRequestPermissionsResult. The
        // setup below continues without waiting for it.
        requestStoragePermissionIfMissing();
        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.expListView);
        // preparing list data
        prepareListData();
        // prepareListData has already filled listDataHeader and listDataChild, which the adapter
        // built below receives.
        btnDownload = (Button)findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(this);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // btnDownload must already be bound here. This sets the first label from which PDFs are
        // already on disk.
        downloadButtonView();

        mAdView = (AdView)findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .build();
        // Loads the banner in the layout's AdView. The result does not affect the list or the
        // downloads.
        mAdView.loadAd(adRequest);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click unconsumed, so the list view still expands or
                // collapses the group as usual.
                return false;
            }
        });

        // Listview Group expanded listener

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collapsed listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opening a PDF needs storage access on Android 6.0 and later. Without it, the
                // user sees a toast, is asked again, and nothing opens on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission()) {
                    Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();
                    requestPermission();
                } else {
                    // Both extras go onto the same intent, whose target is OpenPdf. For example,
                    // group 0, child 0 sends "/ch1@/1.exer_ver_1.pdf" and "Ch 1 - Exercise", so
                    // the path still holds its '@' separator.
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), OpenPdf.class).putExtra("subfilePath", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFilePath());
                    intent.setClass(getApplicationContext(), OpenPdf.class).putExtra("fileDisplayName", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFileDisplayName());

                    startActivity(intent);
                }
                // Returning false reports the click as not consumed after the activity has been
                // started.
                return false;
            }
        });
    }

    /**
     * Preparing the list data
     */

    private void prepareListData() {
        // Builds fifteen group titles, each with a child list. Chapters 9 and 15 get three entries
        // and the others four, which gives the 58 paths that allFilesExist checks and the download
        // list fetches.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Chapter>>();

        // Adding header data
        listDataHeader.add("Chapter 1: Electric Charges and Fields");
        listDataHeader.add("Chapter 2: Electrostatic Potential and Capacitance");
        listDataHeader.add("Chapter 3: Current Electricity");
        listDataHeader.add("Chapter 4: Moving Charges and Magnetism");
        listDataHeader.add("Chapter 5: Magnetism and Matter");
        listDataHeader.add("Chapter 6: Electromagnetic Induction");
        listDataHeader.add("Chapter 7: Alternating Current");
        listDataHeader.add("Chapter 8: Electromagnetic Waves");
        listDataHeader.add("Chapter 9: Ray Optics and Optical Instruments");
        listDataHeader.add("Chapter 10: Wave Optics");
        listDataHeader.add("Chapter 11: Dual Nature of Radiation and Matter");
        listDataHeader.add("Chapter 12: Atoms");
        listDataHeader.add("Chapter 13: Nuclei");
        listDataHeader.add("Chapter 14: Semiconductor Electronics: Materials, Devises Simple Circuits");
        listDataHeader.add("Chapter 15: Communication System");

        // child items for Header1
        List<Chapter> ch1 = new ArrayList<Chapter>();
        // Each Chapter pairs a subfolder@file path with a display label. The path must match an
        // entry in the download list, so the file opened is the one the task saved.
        ch1.add(new Chapter("/ch1@/1.exer_ver_1.pdf", "Ch 1 - Exercise"));
        ch1.add(new Chapter("/ch1@/1.addiexer_ver_1.pdf", "Ch 1 - Addi. Exercise"));
        ch1.add(new Chapter("/ch1@/1.exem_ver_1.pdf", "Ch 1 - Exemplar"));
        ch1.add(new Chapter("/ch1@/1.exemans_ver_1.pdf", "Ch 1 - Exemplar Answers"));

        // child items for Header2
        List<Chapter> ch2 = new ArrayList<Chapter>();
        ch2.add(new Chapter("/ch2@/2.exer_ver_1.pdf", "Ch 2 - Exercise"));
        ch2.add(new Chapter("/ch2@/2.addiexer_ver_1.pdf", "Ch 2 - Addi. Exercise"));
        ch2.add(new Chapter("/ch2@/2.exem_ver_1.pdf", "Ch 2 - Exemplar"));
        ch2.add(new Chapter("/ch2@/2.exemans_ver_1.pdf", "Ch 2 - Exemplar Answers"));

        // child items for Header3
        List<Chapter> ch3 = new ArrayList<Chapter>();
        ch3.add(new Chapter("/ch3@/3.exer_ver_1.pdf", "Ch 3 - Exercise"));
        ch3.add(new Chapter("/ch3@/3.addiexer_ver_1.pdf", "Ch 3 - Addi. Exercise"));
        ch3.add(new Chapter("/ch3@/3.exem_ver_1.pdf", "Ch 3 - Exemplar"));
        ch3.add(new Chapter("/ch3@/3.exemans_ver_1.pdf", "Ch 3 - Exemplar Answers"));

        // child items for Header4
        List<Chapter> ch4 = new ArrayList<Chapter>();
        ch4.add(new Chapter("/ch4@/4.exer_ver_1.pdf", "Ch 4 - Exercise"));
        ch4.add(new Chapter("/ch4@/4.addiexer_ver_1.pdf", "Ch 4 - Addi. Exercise"));
        ch4.add(new Chapter("/ch4@/4.exem_ver_1.pdf", "Ch 4 - Exemplar"));
        ch4.add(new Chapter("/ch4@/4.exemans_ver_1.pdf", "Ch 4 - Exemplar Answers"));

        // child items for Header5
        List<Chapter> ch5 = new ArrayList<Chapter>();
        ch5.add(new Chapter("/ch5@/5.exer_ver_1.pdf", "Ch 5 - Exercise"));
        ch5.add(new Chapter("/ch5@/5.addiexer_ver_1.pdf", "Ch 5 - Addi. Exercise"));
        ch5.add(new Chapter("/ch5@/5.exem_ver_1.pdf", "Ch 5 - Exemplar"));
        ch5.add(new Chapter("/ch5@/5.exemans_ver_1.pdf", "Ch 5 - Exemplar Answers"));

        // child items for Header6
        List<Chapter> ch6 = new ArrayList<Chapter>();
        ch6.add(new Chapter("/ch6@/6.exer_ver_1.pdf", "Ch 6 - Exercise"));
        ch6.add(new Chapter("/ch6@/6.addiexer_ver_1.pdf", "Ch 6 - Addi. Exercise"));
        ch6.add(new Chapter("/ch6@/6.exem_ver_1.pdf", "Ch 6 - Exemplar"));
        ch6.add(new Chapter("/ch6@/6.exemans_ver_1.pdf", "Ch 6 - Exemplar Answers"));

        // child items for Header7
        List<Chapter> ch7 = new ArrayList<Chapter>();
        ch7.add(new Chapter("/ch7@/7.exer_ver_1.pdf", "Ch 7 - Exercise"));
        ch7.add(new Chapter("/ch7@/7.addiexer_ver_1.pdf", "Ch 7 - Addi. Exercise"));
        ch7.add(new Chapter("/ch7@/7.exem_ver_1.pdf", "Ch 7 - Exemplar"));
        ch7.add(new Chapter("/ch7@/7.exemans_ver_1.pdf", "Ch 7 - Exemplar Answers"));

        // child items for Header8
        List<Chapter> ch8 = new ArrayList<Chapter>();
        ch8.add(new Chapter("/ch8@/8.exer_ver_1.pdf", "Ch 8 - Exercise"));
        ch8.add(new Chapter("/ch8@/8.addiexer_ver_1.pdf", "Ch 8 - Addi. Exercise"));
        ch8.add(new Chapter("/ch8@/8.exem_ver_1.pdf", "Ch 8 - Exemplar"));
        ch8.add(new Chapter("/ch8@/8.exemans_ver_1.pdf", "Ch 8 - Exemplar Answers"));

        // child items for Header9
        List<Chapter> ch9 = new ArrayList<Chapter>();
        // This chapter's list skips the additional exercise, so its Exemplar entry sits at child
        // position 1 instead of 2.
        ch9.add(new Chapter("/ch9@/9.exer_ver_1.pdf", "Ch 9 - Exercise"));
        //No Addi.Exercise files available in this chapter
        ch9.add(new Chapter("/ch9@/9.exem_ver_1.pdf", "Ch 9 - Exemplar"));
        ch9.add(new Chapter("/ch9@/9.exemans_ver_1.pdf", "Ch 9 - Exemplar Answers"));

        // child items for Header10
        List<Chapter> ch10 = new ArrayList<Chapter>();
        ch10.add(new Chapter("/ch10@/10.exer_ver_1.pdf", "Ch 10 - Exercise"));
        ch10.add(new Chapter("/ch10@/10.addiexer_ver_1.pdf", "Ch 10 - Addi. Exercise"));
        ch10.add(new Chapter("/ch10@/10.exem_ver_1.pdf", "Ch 10 - Exemplar"));
        ch10.add(new Chapter("/ch10@/10.exemans_ver_1.pdf", "Ch 10 - Exemplar Answers"));

        // child items for Header11
        List<Chapter> ch11 = new ArrayList<Chapter>();
        ch11.add(new Chapter("/ch11@/11.exer_ver_1.pdf", "Ch 11 - Exercise"));
        ch11.add(new Chapter("/ch11@/11.addiexer_ver_1.pdf", "Ch 11 - Addi. Exercise"));
        ch11.add(new Chapter("/ch11@/11.exem_ver_1.pdf", "Ch 11 - Exemplar"));
        ch11.add(new Chapter("/ch11@/11.exemans_ver_1.pdf", "Ch 11 - Exemplar Answers"));

        // child items for Header12
        List<Chapter> ch12 = new ArrayList<Chapter>();
        ch12.add(new Chapter("/ch12@/12.exer_ver_1.pdf", "Ch 12 - Exercise"));
        ch12.add(new Chapter("/ch12@/12.addiexer_ver_1.pdf", "Ch 12 - Addi. Exercise"));
        ch12.add(new Chapter("/ch12@/12.exem_ver_1.pdf", "Ch 12 - Exemplar"));
        ch12.add(new Chapter("/ch12@/12.exemans_ver_1.pdf", "Ch 12 - Exemplar Answers"));

        // child items for Header13
        List<Chapter> ch13 = new ArrayList<Chapter>();
        ch13.add(new Chapter("/ch13@/13.exer_ver_1.pdf", "Ch 13 - Exercise"));
        ch13.add(new Chapter("/ch13@/13.addiexer_ver_1.pdf", "Ch 13 - Addi. Exercise"));
        ch13.add(new Chapter("/ch13@/13.exem_ver_1.pdf", "Ch 13 - Exemplar"));
        ch13.add(new Chapter("/ch13@/13.exemans_ver_1.pdf", "Ch 13 - Exemplar Answers"));

        // child items for Header14
        List<Chapter> ch14 = new ArrayList<Chapter>();
        ch14.add(new Chapter("/ch14@/14.exer_ver_1.pdf", "Ch 14 - Exercise"));
        ch14.add(new Chapter("/ch14@/14.addiexer_ver_1.pdf", "Ch 14 - Addi. Exercise"));
        ch14.add(new Chapter("/ch14@/14.exem_ver_1.pdf", "Ch 14 - Exemplar"));
        ch14.add(new Chapter("/ch14@/14.exemans_ver_1.pdf", "Ch 14 - Exemplar Answers"));

        // child items for Header15
        List<Chapter> ch15 = new ArrayList<Chapter>();
        ch15.add(new Chapter("/ch15@/15.exer_ver_1.pdf", "Ch 15 - Exercise"));
        //No Addi.Exercise files available in this chapter
        ch15.add(new Chapter("/ch15@/15.exem_ver_1.pdf", "Ch 15 - Exemplar"));
        ch15.add(new Chapter("/ch15@/15.exemans_ver_1.pdf", "Ch 15 - Exemplar Answers"));



        // Keys are read from listDataHeader by index so each title meets its own list. For
        // example, index 8 maps the chapter 9 title to ch9, whose entries are the ones that child
        // clicks in group 8 resolve to.
        listDataChild.put(listDataHeader.get(0), ch1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), ch2);
        listDataChild.put(listDataHeader.get(2), ch3);
        listDataChild.put(listDataHeader.get(3), ch4);
        listDataChild.put(listDataHeader.get(4), ch5);
        listDataChild.put(listDataHeader.get(5), ch6);
        listDataChild.put(listDataHeader.get(6), ch7);
        listDataChild.put(listDataHeader.get(7), ch8);
        listDataChild.put(listDataHeader.get(8), ch9);
        listDataChild.put(listDataHeader.get(9), ch10);
        listDataChild.put(listDataHeader.get(10), ch11);
        listDataChild.put(listDataHeader.get(11), ch12);
        listDataChild.put(listDataHeader.get(12), ch13);
        listDataChild.put(listDataHeader.get(13), ch14);
        listDataChild.put(listDataHeader.get(14), ch15);

    }

    /**
     * Prompts only on Android 6.0 (M) or later. Earlier versions grant manifest permissions at
     * install time, so nothing is requested there.
     */
    public  void requestStoragePermissionIfMissing() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
    }

    private boolean checkPermission() {
        // Only write access to external storage is checked. The same test gates opening a PDF, the
        // prompt at start and the download task.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    private void requestPermission() {
        // Returns at once and shows the system dialog. The user's answer comes back through
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only one permission is requested, so only the first result is read. Empty
                // grantResults, which occur when the request is interrupted, count as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission", "Permission Granted, Now you can use external storage.");
                } else {
                    Log.d("Permission", "Permission Denied, You cannot use external storage.");
                    // A denial only produces a log line and a toast. The request is made again the
                    // next time the user opens a PDF or starts a download.
                    Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Returns true only if all 58 listed PDFs exist, stopping at the first missing one. The list
     * must match the download entries, or the button would never reach "All files downloaded".
     */
    private boolean allFilesExist(){
        String[] listOfFiles = {
                "/ch1@/1.exer_ver_1.pdf",
                "/ch1@/1.addiexer_ver_1.pdf",
                "/ch1@/1.exem_ver_1.pdf",
                "/ch1@/1.exemans_ver_1.pdf",
                "/ch2@/2.exer_ver_1.pdf",
                "/ch2@/2.addiexer_ver_1.pdf",
                "/ch2@/2.exem_ver_1.pdf",
                "/ch2@/2.exemans_ver_1.pdf",
                "/ch3@/3.exer_ver_1.pdf",
                "/ch3@/3.addiexer_ver_1.pdf",
                "/ch3@/3.exem_ver_1.pdf",
                "/ch3@/3.exemans_ver_1.pdf",
                "/ch4@/4.exer_ver_1.pdf",
                "/ch4@/4.addiexer_ver_1.pdf",
                "/ch4@/4.exem_ver_1.pdf",
                "/ch4@/4.exemans_ver_1.pdf",
                "/ch5@/5.exer_ver_1.pdf",
                "/ch5@/5.addiexer_ver_1.pdf",
                "/ch5@/5.exem_ver_1.pdf",
                "/ch5@/5.exemans_ver_1.pdf",
                "/ch6@/6.exer_ver_1.pdf",
                "/ch6@/6.addiexer_ver_1.pdf",
                "/ch6@/6.exem_ver_1.pdf",
                "/ch6@/6.exemans_ver_1.pdf",
                "/ch7@/7.exer_ver_1.pdf",
                "/ch7@/7.addiexer_ver_1.pdf",
                "/ch7@/7.exem_ver_1.pdf",
                "/ch7@/7.exemans_ver_1.pdf",
                "/ch8@/8.exer_ver_1.pdf",
                "/ch8@/8.addiexer_ver_1.pdf",
                "/ch8@/8.exem_ver_1.pdf",
                "/ch8@/8.exemans_ver_1.pdf",
                "/ch9@/9.exer_ver_1.pdf",
                "/ch9@/9.exem_ver_1.pdf",
                "/ch9@/9.exemans_ver_1.pdf",
                "/ch10@/10.exer_ver_1.pdf",
                "/ch10@/10.addiexer_ver_1.pdf",
                "/ch10@/10.exem_ver_1.pdf",
                "/ch10@/10.exemans_ver_1.pdf",
                "/ch11@/11.exer_ver_1.pdf",
                "/ch11@/11.addiexer_ver_1.pdf",
                "/ch11@/11.exem_ver_1.pdf",
                "/ch11@/11.exemans_ver_1.pdf",
                "/ch12@/12.exer_ver_1.pdf",
                "/ch12@/12.addiexer_ver_1.pdf",
                "/ch12@/12.exem_ver_1.pdf",
                "/ch12@/12.exemans_ver_1.pdf",
                "/ch13@/13.exer_ver_1.pdf",
                "/ch13@/13.addiexer_ver_1.pdf",
                "/ch13@/13.exem_ver_1.pdf",
                "/ch13@/13.exemans_ver_1.pdf",
                "/ch14@/14.exer_ver_1.pdf",
                "/ch14@/14.addiexer_ver_1.pdf",
                "/ch14@/14.exem_ver_1.pdf",
                "/ch14@/14.exemans_ver_1.pdf",
                "/ch15@/15.exer_ver_1.pdf",
                "/ch15@/15.exem_ver_1.pdf",
                "/ch15@/15.exemans_ver_1.pdf"
        };
        String[] entryParts;
        String subFolderName;
        String fileName;
        String filePath;
        try {
            for (int i = 0; i < listOfFiles.length; i++) {
                // Splitting "/ch10@/10.exer_ver_1.pdf" on '@' gives "/ch10" and
                // "/10.exer_ver_1.pdf". Both are then appended to the storage root and
                // mainFolderName.
                entryParts = listOfFiles[i].split("@");
                subFolderName = entryParts[0];
                fileName = entryParts[1];
                filePath = Environment.getExternalStorageDirectory() + mainFolderName + subFolderName + fileName;
                File newFile = new File(filePath);
                if (!newFile.exists()) {
                    return false;
                }
            }
        }
        catch (Exception e){
            // Any exception counts as "not all present". One example is an entry without '@',
            // which leaves entryParts with one element. The button then offers the download again.
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDownload:
                // A fresh task is built on every tap, since an AsyncTask instance can be executed
                // only once.
                DownloadFilesJob job = new DownloadFilesJob();
                // first entry is the file count, each following entry is subFolder@fileName@url
                job.execute(new String[]{"58",
                        "/ch1@/1.exer_ver_1.pdf@https://files.example/physics-12/1.exer_ver_1.pdf?dl=1",
                        "/ch1@/1.addiexer_ver_1.pdf@https://files.example/physics-12/1.addiexer_ver_1.pdf?dl=1",
                        "/ch1@/1.exem_ver_1.pdf@https://files.example/physics-12/1.exem_ver_1.pdf?dl=1",
                        "/ch1@/1.exemans_ver_1.pdf@https://files.example/physics-12/1.exemans_ver_1.pdf?dl=1",
                        "/ch2@/2.exer_ver_1.pdf@https://files.example/physics-12/2.exer_ver_1.pdf?dl=1",
                        "/ch2@/2.addiexer_ver_1.pdf@https://files.example/physics-12/2.addiexer_ver_1.pdf?dl=1",
                        "/ch2@/2.exem_ver_1.pdf@https://files.example/physics-12/2.exem_ver_1.pdf?dl=1",
                        "/ch2@/2.exemans_ver_1.pdf@https://files.example/physics-12/2.exemans_ver_1.pdf?dl=1",
                        "/ch3@/3.exer_ver_1.pdf@https://files.example/physics-12/3.exer_ver_1.pdf?dl=1",
                        "/ch3@/3.addiexer_ver_1.pdf@https://files.example/physics-12/3.addiexer_ver_1.pdf?dl=1",
                        "/ch3@/3.exem_ver_1.pdf@https://files.example/physics-12/3.exem_ver_1.pdf?dl=1",
                        "/ch3@/3.exemans_ver_1.pdf@https://files.example/physics-12/3.exemans_ver_1.pdf?dl=1",
                        "/ch4@/4.exer_ver_1.pdf@https://files.example/physics-12/4.exer_ver_1.pdf?dl=1",
                        "/ch4@/4.addiexer_ver_1.pdf@https://files.example/physics-12/4.addiexer_ver_1.pdf?dl=1",
                        "/ch4@/4.exem_ver_1.pdf@https://files.example/physics-12/4.exem_ver_1.pdf?dl=1",
                        "/ch4@/4.exemans_ver_1.pdf@https://files.example/physics-12/4.exemans_ver_1.pdf?dl=1",
                        "/ch5@/5.exer_ver_1.pdf@https://files.example/physics-12/5.exer_ver_1.pdf?dl=1",
                        "/ch5@/5.addiexer_ver_1.pdf@https://files.example/physics-12/5.addiexer_ver_1.pdf?dl=1",
                        "/ch5@/5.exem_ver_1.pdf@https://files.example/physics-12/5.exem_ver_1.pdf?dl=1",
                        "/ch5@/5.exemans_ver_1.pdf@https://files.example/physics-12/5.exemans_ver_1.pdf?dl=1",
                        "/ch6@/6.exer_ver_1.pdf@https://files.example/physics-12/6.exer_ver_1.pdf?dl=1",
                        "/ch6@/6.addiexer_ver_1.pdf@https://files.example/physics-12/6.addiexer_ver_1.pdf?dl=1",
                        "/ch6@/6.exem_ver_1.pdf@https://files.example/physics-12/6.exem_ver_1.pdf?dl=1",
                        "/ch6@/6.exemans_ver_1.pdf@https://files.example/physics-12/6.exemans_ver_1.pdf?dl=1",
                        "/ch7@/7.exer_ver_1.pdf@https://files.example/physics-12/7.exer_ver_1.pdf?dl=1",
                        "/ch7@/7.addiexer_ver_1.pdf@https://files.example/physics-12/7.addiexer_ver_1.pdf?dl=1",
                        "/ch7@/7.exem_ver_1.pdf@https://files.example/physics-12/7.exem_ver_1.pdf?dl=1",
                        "/ch7@/7.exemans_ver_1.pdf@https://files.example/physics-12/7.exemans_ver_1.pdf?dl=1",
                        "/ch8@/8.exer_ver_1.pdf@https://files.example/physics-12/8.exer_ver_1.pdf?dl=1",
                        "/ch8@/8.addiexer_ver_1.pdf@https://files.example/physics-12/8.addiexer_ver_1.pdf?dl=1",
                        "/ch8@/8.exem_ver_1.pdf@https://files.example/physics-12/8.exem_ver_1.pdf?dl=1",
                        "/ch8@/8.exemans_ver_1.pdf@https://files.example/physics-12/8.exemans_ver_1.pdf?dl=1",
                        "/ch9@/9.exer_ver_1.pdf@https://files.example/physics-12/9.exer_ver_1.pdf?dl=1",
                        "/ch9@/9.exem_ver_1.pdf@https://files.example/physics-12/9.exem_ver_1.pdf?dl=1",
                        "/ch9@/9.exemans_ver_1.pdf@https://files.example/physics-12/9.exemans_ver_1.pdf?dl=1",
                        "/ch10@/10.exer_ver_1.pdf@https://files.example/physics-12/10.exer_ver_1.pdf?dl=1",
                        "/ch10@/10.addiexer_ver_1.pdf@https://files.example/physics-12/10.addiexer_ver_1.pdf?dl=1",
                        "/ch10@/10.exem_ver_1.pdf@https://files.example/physics-12/10.exem_ver_1.pdf?dl=1",
                        "/ch10@/10.exemans_ver_1.pdf@https://files.example/physics-12/10.exemans_ver_1.pdf?dl=1",
                        "/ch11@/11.exer_ver_1.pdf@https://files.example/physics-12/11.exer_ver_1.pdf?dl=1",
                        "/ch11@/11.addiexer_ver_1.pdf@https://files.example/physics-12/11.addiexer_ver_1.pdf?dl=1",
                        "/ch11@/11.exem_ver_1.pdf@https://files.example/physics-12/11.exem_ver_1.pdf?dl=1",
                        "/ch11@/11.exemans_ver_1.pdf@https://files.example/physics-12/11.exemans_ver_1.pdf?dl=1",
                        "/ch12@/12.exer_ver_1.pdf@https://files.example/physics-12/12.exer_ver_1.pdf?dl=1",
                        "/ch12@/12.addiexer_ver_1.pdf@https://files.example/physics-12/12.addiexer_ver_1.pdf?dl=1",
                        "/ch12@/12.exem_ver_1.pdf@https://files.example/physics-12/12.exem_ver_1.pdf?dl=1",
                        "/ch12@/12.exemans_ver_1.pdf@https://files.example/physics-12/12.exemans_ver_1.pdf?dl=1",
                        "/ch13@/13.exer_ver_1.pdf@https://files.example/physics-12/13.exer_ver_1.pdf?dl=1",
                        "/ch13@/13.addiexer_ver_1.pdf@https://files.example/physics-12/13.addiexer_ver_1.pdf?dl=1",
                        "/ch13@/13.exem_ver_1.pdf@https://files.example/physics-12/13.exem_ver_1.pdf?dl=1",
                        "/ch13@/13.exemans_ver_1.pdf@https://files.example/physics-12/13.exemans_ver_1.pdf?dl=1",
                        "/ch14@/14.exer_ver_1.pdf@https://files.example/physics-12/14.exer_ver_1.pdf?dl=1",
                        "/ch14@/14.addiexer_ver_1.pdf@https://files.example/physics-12/14.addiexer_ver_1.pdf?dl=1",
                        "/ch14@/14.exem_ver_1.pdf@https://files.example/physics-12/14.exem_ver_1.pdf?dl=1",
                        "/ch14@/14.exemans_ver_1.pdf@https://files.example/physics-12/14.exemans_ver_1.pdf?dl=1",
                        "/ch15@/15.exer_ver_1.pdf@https://files.example/physics-12/15.exer_ver_1.pdf?dl=1",
                        "/ch15@/15.exem_ver_1.pdf@https://files.example/physics-12/15.exem_ver_1.pdf?dl=1",
                        "/ch15@/15.exemans_ver_1.pdf@https://files.example/physics-12/15.exemans_ver_1.pdf?dl=1"
                });
                break;
        }
    }

    /**
     * onPreExecute runs on the UI thread and stores the permission and network checks in the two
     * flags. doInBackground then reads those flags on a worker thread. The String result is an
     * error message, or null when nothing failed.
     */
    private class DownloadFilesJob extends AsyncTask<String, Void, String>{
        boolean permissionGranted;
        boolean isNetworkAvailable;
        @Override
        protected void onPreExecute() {
            // Both conditions are checked once, before any work. If either fails, doInBackground
            // does nothing and returns null, so onPostExecute only refreshes the button.
            permissionGranted = checkPermission();
            isNetworkAvailable = checkNetworkConnection();
            if(permissionGranted && isNetworkAvailable) {
                btnDownload.setText("Downloading Files (In Progress...)");
                // The button is disabled so more taps cannot start a second task while this one is
                // writing the same files.
                btnDownload.setEnabled(false);
            }
            else{
                if(!isNetworkAvailable)
                    Toast.makeText(getApplicationContext(), "Please enable Network connection to download files.", Toast.LENGTH_LONG).show();
                if(!permissionGranted){
                    // Asking here does not restart the task. After granting, the user has to tap
                    // the button again.
                    requestPermission();
                    Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String message = null;
            // The first exception ends the whole loop. Files finished before it stay on disk, and
            // because existing files are skipped, the next run fetches only the rest. The returned
            // message is null unless an error stopped the loop.
            try {
                if (permissionGranted && isNetworkAvailable) {
                    URL url;
                    String subFolderName;
                    String fileName;
                    String[] entryParts;
                    // params[0] holds the entry count. With "58", the loop reads params[1] through
                    // params[58], so the count must equal the number of entries that follow. A
                    // larger count throws ArrayIndexOutOfBoundsException, which the catch below
                    // turns into the error message.
                    int totalFilesToDownload = Integer.parseInt(params[0]);
                    // This is written on the worker thread. downloadButtonView reads it on the UI
                    // thread, so a resume during the download keeps the button locked.
                    asyncTaskStatus = "inProgress";
                    for (int i = 1; i <= totalFilesToDownload; i++) {
                        // Each entry splits into subfolder, file name and URL. A URL containing
                        // '@' would be cut at that character, since only index 2 is used.
                        entryParts = params[i].split("@");
                        subFolderName = entryParts[0];
                        fileName = entryParts[1];
                        url = new URL(entryParts[2]);
                        File folder = new File(Environment.getExternalStorageDirectory() + mainFolderName + subFolderName);
                        if (!folder.exists()) {
                            // mkdirs creates the main folder and the chapter subfolder together
                            // when either is missing. If creation fails, the output stream below
                            // throws, and the whole loop stops.
                            folder.mkdirs();
                        }
                        String filePath = Environment.getExternalStorageDirectory() + mainFolderName + subFolderName + fileName;
                        File newFile = new File(filePath);
                        // A file already present is skipped. This lets a later tap continue where
                        // a failed run stopped without fetching anything twice.
                        if (!newFile.exists()) {
                            Log.d("FileDownloadOperation", "Downloading File: " + fileName);
                            URLConnection connection = url.openConnection();
                            connection.connect();
                            // download the file into a part file that takes the file's name only
                            // once it is whole, so a cut-off download leaves no file to skip later
                            File partFile = new File(filePath + ".part");
                            try (InputStream input = new BufferedInputStream(url.openStream());
                                 OutputStream output = new FileOutputStream(partFile)) {
                                // Copies in chunks of 1024 bytes. read returns -1 at the end of
                                // the stream and may fill less than the buffer, so only count
                                // bytes are written each time.
                                byte data[] = new byte[1024];
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                            partFile.renameTo(newFile);
                            Log.d("FileDownloadOperation", "Downloaded File: " + fileName);
                        } else {
                            Log.d("FileDownloadOperation", "File Exist In The Directory: " + fileName);
                        }
                    }
                }
            }
            catch (Exception e){
                // One generic message covers every failure, such as a malformed URL, a network
                // error or a write error. The loop does not continue past the failing entry.
                message = "Some files could not be downloaded. Please try again.";
            }
            return message;

        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the UI thread once the loop has ended, whether it finished or stopped on an
            // error. If any file is still missing, downloadButtonView re-enables "Download Files"
            // so the user can retry, and the error's message is shown.
            asyncTaskStatus = "completed";
            // A null message means the loop finished, or the task was skipped because of the
            // flags. In either case no toast is shown.
            if (message != null)
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            downloadButtonView();
        }

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     * This only reports that a connection exists, not that the file server can be reached.
     */
    private boolean checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        else {
            return false; }
    }

    @Override
    public void onResume() {
        // The interstitial held by AdManager, if any, is shown each time the activity comes to the
        // foreground, including right after onCreate.
        InterstitialAd mInterstitialAd = AdManager.getAd();
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
        // Files may have appeared while the activity was paused, for example when the task
        // finished in the meantime. The label is therefore recomputed on every resume.
        downloadButtonView();
        super.onResume();
    }

    /**
     * While status is "inProgress", the button stays disabled and reads "All files downloaded"
     * once all 58 exist, otherwise the in-progress text. In any other state, it is enabled as
     * "Download Files" only if some file is missing. Each call checks the 58 paths on the UI
     * thread.
     */
    private void downloadButtonView(){
        if(asyncTaskStatus.equals("inProgress")){
            if(allFilesExist()){
                btnDownload.setText("All files downloaded");
            }
            else{
                btnDownload.setText("Downloading Files (In Progress...)");
            }
            btnDownload.setEnabled(false);
        }
        else {
            if (allFilesExist()) {
                btnDownload.setText("All files downloaded");
                btnDownload.setEnabled(false);
            } else {
                btnDownload.setText("Download Files");
                btnDownload.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly. The dialog's three buttons decide whether it
        // stays, opens the store page or exits.
        showRateOrExitDialog();
    }

    private void showRateOrExitDialog(){
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(this);
        alert.setTitle("RATE US");
        alert.setMessage("Provide feedback and Rate the App! Help us to improve the App.");
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog, so the activity and any running download carry
                // on.
                dialog.dismiss();
            }
        });


        alert.setPositiveButton("Rate US",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The market: URI opens the store app's page for this package. If no app
                        // handles that scheme, startActivity throws ActivityNotFoundException, and
                        // the same page opens over HTTP instead.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getPackageName())));
                        }
                        dialog.dismiss();
                        // finish runs after the store page is launched, so returning from the
                        // store does not bring this activity back.
                        finish();
                    }
                }
        );

        alert.setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // moveTaskToBack(true) sends the whole task to the background first, and finish
                // then ends this activity.
                moveTaskToBack(true);
                dialog.dismiss();
                finish();
            }
        });
        alert.create();
        alert.show();
    }

}
