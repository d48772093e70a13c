/*
 * Drives the main screen's download button against a local HTTPS server that serves files from a
 * temporary folder, then checks the button's text, its enabled state and the bytes on disk for
 * each Chapter. The tests cover a full download, a file the server lacks, a connection cut partway
 * through a body, and no active network.
 */
package com.sollenia.ncertsolutionsclass12physics;

import static com.sollenia.ncertsolutionsclass12physics.NCERTSolutionsForClass12PhysicsTest.allChapters;
import static com.sollenia.ncertsolutionsclass12physics.NCERTSolutionsForClass12PhysicsTest.fileOf;
import static com.sollenia.ncertsolutionsclass12physics.NCERTSolutionsForClass12PhysicsTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.sollenia.ncertsolutionsclass12physics.model.Chapter;

import fileserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/** The "Download Files" button against the stand-in of the file server (stubs/file-server). */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilesTest {
    /**
     * Button text while the download job runs; download() polls until the text changes.
     */
    private static final String IN_PROGRESS = "Downloading Files (In Progress...)";
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private FileServer server;
    private NCERTSolutionsForClass12Physics activity;
    private Button button;
    private List<Chapter> chapters;

    @Before
    public void setUp() throws Exception {
        server = new FileServer(served.getRoot());
        // Makes HttpsURLConnection instances created from here on accept the local server's
        // certificate, including those the app opens during the test.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = launch(application).get();
        button = (Button) activity.findViewById(R.id.btnDownload);
        chapters = allChapters(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(Chapter chapter, String content) throws Exception {
        // The server looks files up by bare name, so each file is served without its chapter
        // folder.
        Files.write(new File(served.getRoot(), fileOf(chapter).getName()).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String contentOf(Chapter chapter) {
        // Gives every file distinct content, so a file written to another chapter's path fails
        // assertOnDisk.
        return "%PDF-1.4 " + chapter.getFileDisplayName();
    }

    private void assertOnDisk(Chapter chapter, String content) throws Exception {
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(fileOf(chapter).toPath()));
    }

    /** Clicks the button and runs the main looper until the download job has ended. */
    private void download() throws InterruptedException {
        button.performClick();
        assertEquals(IN_PROGRESS, button.getText().toString());
        assertFalse(button.isEnabled());
        // The 60 second cap makes a job that never ends fail the assertions that follow instead of
        // hanging. Sleeping and idling the main looper lets anything the job posts to the main
        // thread run.
        long end = System.currentTimeMillis() + 60000;
        while (button.getText().toString().equals(IN_PROGRESS) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAllFilesIntoTheirChapterFolders() throws Exception {
        for (Chapter chapter : chapters) {
            serve(chapter, contentOf(chapter));
        }
        download();
        assertEquals("All files downloaded", button.getText().toString());
        assertFalse(button.isEnabled());
        // 58 is the number of files across all groups; the other test class checks the same count.
        assertEquals(58, chapters.size());
        for (Chapter chapter : chapters) {
            assertOnDisk(chapter, contentOf(chapter));
        }
    }

    @Test
    public void aMissingFileStopsTheJobAndASecondClickFetchesOnlyTheRest() throws Exception {
        // The first run expects every file before index 16 on disk and none from 16 on, so the job
        // must stop at the first failure rather than skip that file.
        int missing = 16;
        for (int i = 0; i < chapters.size(); i++) {
            if (i != missing) {
                serve(chapters.get(i), contentOf(chapters.get(i)));
            }
        }
        download();
        assertEquals("Download Files", button.getText().toString());
        assertTrue(button.isEnabled());
        for (int i = 0; i < chapters.size(); i++) {
            assertEquals(i < missing, fileOf(chapters.get(i)).exists());
        }

        serve(chapters.get(missing), contentOf(chapters.get(missing)));
        // The second run must skip files already on disk: the assertions expect the first file's
        // old content, not "changed on the server".
        serve(chapters.get(0), "changed on the server");
        download();
        assertEquals("All files downloaded", button.getText().toString());
        for (Chapter chapter : chapters) {
            assertOnDisk(chapter, contentOf(chapter));
        }
    }

    @Test
    public void aDroppedConnectionLeavesNoPartOfTheFileAndASecondClickFetchesItWhole() throws Exception {
        for (Chapter chapter : chapters) {
            serve(chapter, contentOf(chapter));
        }
        Chapter dropped = chapters.get(16);
        // The server sends only the first 8 bytes of this file, once, and then fails; the file
        // must be absent afterwards, so no partial file may stay behind.
        server.dropOnceAfter(fileOf(dropped).getName(), 8);
        download();
        assertEquals("Download Files", button.getText().toString());
        assertFalse(fileOf(dropped).exists());

        download();
        assertEquals("All files downloaded", button.getText().toString());
        assertOnDisk(dropped, contentOf(dropped));
    }

    @Test
    public void withoutANetworkNothingIsDownloaded() throws Exception {
        for (Chapter chapter : chapters) {
            serve(chapter, contentOf(chapter));
        }
        // A null active network means no connection; the toast and the unchanged text are expected
        // right after the click.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals("Please enable Network connection to download files.", ShadowToast.getTextOfLatestToast());
        assertEquals("Download Files", button.getText().toString());
        // The sleep and idle give any background work time to run, so the check that no file
        // appeared does not pass merely because it came too soon.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertFalse(fileOf(chapters.get(0)).exists());
    }
}
