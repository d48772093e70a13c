/*
 * Tests the main screen and OpenPdf under Robolectric: the chapter list, opening a PDF through a
 * viewer chooser, the storage permission request and its toast, the button's state when all files
 * exist, the banner and interstitial ads, and the rate dialog on back. The static helpers launch,
 * fileOf, createFile and allChapters are shared with the download tests. Interstitial showings are
 * counted from "InterstitialAd" log lines, so setUp consumes any ad an earlier test left loaded
 * and then clears the log.
 */
package com.sollenia.ncertsolutionsclass12physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sollenia.ncertsolutionsclass12physics.ads.AdManager;
import com.sollenia.ncertsolutionsclass12physics.model.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NCERTSolutionsForClass12PhysicsTest {
    /**
     * Toast expected whenever storage access is missing or refused.
     */
    static final String PERMISSION_TOAST = "Permission to access external storage is required. Please grant the permission to the app.";
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // AdManager's ad is static: one loaded by an earlier test would show at this test's start.
        InterstitialAd leftover = AdManager.getAd();
        if (leftover != null) {
            // show() leaves the ad not loaded, so getAd returns null until a new ad is created,
            // and the log line it writes is cleared next so that interstitialsShown starts at
            // zero.
            leftover.show();
        }
        ShadowLog.clear();
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    static ActivityController<NCERTSolutionsForClass12Physics> launch(Application application) {
        // Resolving through the package manager also checks that the manifest's launcher entry is
        // the main activity; setup() then takes it through create, start and resume until it is
        // visible.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(NCERTSolutionsForClass12Physics.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(NCERTSolutionsForClass12Physics.class, launcher).setup();
    }

    static File fileOf(Chapter chapter) {
        String[] parts = chapter.getFilePath().split("@");
        // Follows the same folder and "@" split as OpenPdf, so "/ch1@/1.exer_ver_1.pdf" maps to
        // <external storage>/NCERT Solutions/Physics-12/ch1/1.exer_ver_1.pdf.
        return new File(Environment.getExternalStorageDirectory() + "/NCERT Solutions/Physics-12" + parts[0] + parts[1]);
    }

    static File createFile(Chapter chapter) throws IOException {
        File file = fileOf(chapter);
        file.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so the assertion also
        // accepts one left by an earlier call.
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    /** Every file of the list, chapter by chapter, as the adapter hands them out. */
    static List<Chapter> allChapters(NCERTSolutionsForClass12Physics activity) {
        // Walking the adapter yields the files in group-then-child order, the order the download
        // tests index by.
        android.widget.ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
        List<Chapter> chapters = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                chapters.add((Chapter) adapter.getChild(group, child));
            }
        }
        return chapters;
    }

    private static ExpandableListView list(NCERTSolutionsForClass12Physics activity) {
        return (ExpandableListView) activity.findViewById(R.id.expListView);
    }

    private static Intent tapChild(NCERTSolutionsForClass12Physics activity, int group, int child) {
        ExpandableListView list = list(activity);
        list.expandGroup(group);
        // The group must be expanded for its children to have flat positions; the packed position
        // is turned into the flat index that performItemClick takes.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void startShowsChaptersAndDownloadButton() {
        NCERTSolutionsForClass12Physics activity = launch(application).get();
        ExpandableListView list = list(activity);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(15, adapter.getGroupCount());
        // Group 8 is the ninth chapter; a null convertView makes the adapter inflate a fresh row.
        TextView header = (TextView) adapter.getGroupView(8, false, null, list);
        assertEquals("Chapter 9: Ray Optics and Optical Instruments", header.getText().toString());
        list.expandGroup(8);
        assertTrue(list.isGroupExpanded(8));
        String[] expected = {"Ch 9 - Exercise", "Ch 9 - Exemplar", "Ch 9 - Exemplar Answers"};
        assertEquals(expected.length, adapter.getChildrenCount(8));
        for (int i = 0; i < expected.length; i++) {
            TextView row = (TextView) adapter.getChildView(8, i, false, null, list);
            assertEquals(expected[i], row.getText().toString());
        }
        Button button = (Button) activity.findViewById(R.id.btnDownload);
        assertEquals("Download Files", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void tappingADownloadedFileOpensItInThePdfViewerChooser() throws IOException {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NCERTSolutionsForClass12Physics activity = launch(application).get();
        // Child 1 of group 8 is "Ch 9 - Exemplar", the title the chooser must carry.
        Chapter chapter = (Chapter) list(activity).getExpandableListAdapter().getChild(8, 1);
        File file = createFile(chapter);

        Intent openPdf = tapChild(activity, 8, 1);
        assertEquals(OpenPdf.class.getName(), openPdf.getComponent().getClassName());
        assertNotNull(application.getPackageManager().resolveActivity(openPdf, 0));
        OpenPdf pdf = Robolectric.buildActivity(OpenPdf.class, openPdf).create().get();

        // OpenPdf starts the chooser in onCreate, so create() alone is enough to see it.
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Ch 9 - Exemplar", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void tappingWithoutPermissionOrFileOpensNothing() {
        ActivityController<NCERTSolutionsForClass12Physics> controller = launch(application);
        NCERTSolutionsForClass12Physics activity = controller.get();
        // Kept so that the denied tap can be shown to make a new permission request.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).clearNextStartedActivities();
        // Clearing started activities first makes the null come from this tap alone: without the
        // permission, nothing may start and the toast must show.
        assertNull(tapChild(activity, 0, 0));
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent openPdf = tapChild(activity, 0, 0);
        // With the permission, the tap opens OpenPdf, but no file was created, so it shows the
        // not-found toast and finishes without a chooser.
        OpenPdf pdf = Robolectric.buildActivity(OpenPdf.class, openPdf).create().get();
        assertNull(shadowOf(pdf).getNextStartedActivity());
        assertEquals("File not found. Please download the files first.", ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void buttonIsDoneWhenAllFilesAreOnDisk() throws IOException {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first launch only supplies the Chapter list; the second launch finds every file on
        // disk and must show the done text and disabled button from startup.
        List<Chapter> chapters = allChapters(launch(application).get());
        assertEquals(58, chapters.size());
        for (Chapter chapter : chapters) {
            createFile(chapter);
        }

        Button button = (Button) launch(application).get().findViewById(R.id.btnDownload);
        assertEquals("All files downloaded", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void startAsksForStorageAndADenialShowsTheToast() {
        NCERTSolutionsForClass12Physics activity = launch(application).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestedPermissions.length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A granted result shows no toast; only the denied one must show PERMISSION_TOAST.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerLoadsAndTheInterstitialShowsOnceAfterAPdf() throws IOException {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<NCERTSolutionsForClass12Physics> controller = launch(application);
        assertEquals("Banner ad loaded", ShadowLog.getLogsForTag("AdView").get(0).msg);
        assertEquals(0, interstitialsShown());

        NCERTSolutionsForClass12Physics activity = controller.get();
        createFile((Chapter) list(activity).getExpandableListAdapter().getChild(0, 0));
        // Pausing the main screen and creating OpenPdf acts out leaving to read a PDF; OpenPdf
        // loads the shared interstitial, which the resume must show exactly once.
        controller.pause();
        Robolectric.buildActivity(OpenPdf.class, tapChild(activity, 0, 0)).create();
        controller.resume();
        assertEquals(1, interstitialsShown());
        // A second pause and resume shows nothing, because show() left the ad not loaded and no
        // new ad was created.
        controller.pause().resume();
        assertEquals(1, interstitialsShown());
    }

    private AlertDialog pressBack(NCERTSolutionsForClass12Physics activity) {
        activity.onBackPressed();
        // Runs pending main-thread work so that the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOpensRateDialogWhoseButtonsCancelRateAndExit() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NCERTSolutionsForClass12Physics activity = launch(application).get();
        AlertDialog dialog = pressBack(activity);
        // The title id comes from appcompat, since the dialog is appcompat's AlertDialog.
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("RATE US", title.getText().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + application.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is finishing after the positive button.
        NCERTSolutionsForClass12Physics other = launch(application).get();
        click(pressBack(other), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAMarketApp() {
        String web = "http://play.google.com/store/apps/details?id=" + application.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL gets a handler; with checkActivities on, starting an intent that
        // nothing resolves throws, so the market link must fail and the activity must fall back to
        // the web URL.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(application).checkActivities(true);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        NCERTSolutionsForClass12Physics activity = launch(application).get();
        click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
