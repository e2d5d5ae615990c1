/*
 * Checks the saved-files list shown under the editor. Each test first writes demo.js into the
 * JavaScript Files folder, then starts MainActivity through a controller kept for later lifecycle
 * steps. Tests work on the first row of the RecyclerView, clicking its buttons and checking the
 * clipboard, started intents, dialogs, toasts and the files on disk. Background scans run inline
 * unless a test swaps in its own executor to control when a scan finishes.
 */
package com.ixvoza.javascripteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.javascripteditor.Fragment.Saved_File_Fragment;
import com.ixvoza.javascripteditor.UI.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "JavaScript Files");
    private File file;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Written before the activity starts, so the first scan finds it and row 0 is this file.
        file = write("demo.js", "var a = 1;\nalert(a);");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        list = activity.findViewById(R.id.recyclerview);
    }

    private File write(String name, String text) throws Exception {
        File target = new File(folder, name);
        // Creates the folder, and any subfolder named in the path, because the activity may not
        // have run yet.
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), text.getBytes());
        return target;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests that use rows have only demo.js, so child 0 is its row; the list must be laid out by
     * idle() first.
     */
    private View row(int id) {
        return list.getChildAt(0).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) row(id)).getText().toString();
    }

    private void click(int id) {
        row(id).performClick();
        idle();
    }

    @Test
    public void listsJsFilesOfFolderAndSubfolders() throws Exception {
        // Four files now: demo.js, two with mixed-case js endings (one in a subfolder) and a .txt;
        // a fresh activity is expected to list exactly two.
        write("sub/b.JS", "b");
        write("notes.txt", "c");
        write("x.Js", "d");
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.nofile).getVisibility());
    }

    @Test
    public void refreshKeepsShownListUntilItsScanEnds() throws Exception {
        // Scans are queued instead of run, so the refresh scan waits until the test runs it.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Saved_File_Fragment.getInstance().Refresh();
        // The adapter on screen before the scan; it must keep its old count while the scan runs,
        // even though b.js already exists.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        write("b.js", "b");
        // Runs only the queued scan; its result reaches the list through the main looper, so until
        // idle() the shown adapter still has one row.
        scans.get(0).run();
        assertEquals(1, shown.getItemCount());
        idle();
        // After the posted result, the list holds demo.js and b.js.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void rowShowsNameDayAndText() {
        // Any fixed time works: the expected text is formatted with dd-MMM-yyyy in the default
        // locale and time zone, so the test does not depend on where it runs.
        long day = 1709640000000L;
        file.setLastModified(day);
        // Rebinds the row so it reads the new modification time.
        list.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("demo.js", text(R.id.title));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(day)), text(R.id.date_time));
        // The expected body ends in a newline that the file itself lacks.
        assertEquals("var a = 1;\nalert(a);\n", text(R.id.body));
    }

    @Test
    public void copyPutsTextOnClipboard() {
        click(R.id.img_Copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("var a = 1;\nalert(a);\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Description copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsReadableFile() {
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiver gets read access through this flag; the URI is a content one, and its size
        // query is expected to match the file on disk.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        Cursor found = activity.getContentResolver().query(uri, null, null, null, null);
        assertTrue(found.moveToFirst());
        assertEquals(file.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
    }

    @Test
    public void deleteAfterYesOnly() {
        click(R.id.delete);
        // No must leave the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());

        click(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals("File Deleted Successfully!", ShadowToast.getTextOfLatestToast());
        // Deleting the only file empties the list and shows the no-file view.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nofile).getVisibility());
    }

    @Test
    public void openShowsTextInNewEditor() {
        click(R.id.img_open);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Stops the first editor, as when the new one covers it.
        controller.pause().stop();
        // Built from the intent that Open started, so the new editor is expected to show the
        // file's text.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("var a = 1;\nalert(a);\n", ((EditText) opened.get().findViewById(R.id.txt_code)).getText().toString());

        // Back from the opened editor: a save in the first one refreshes its own list.
        opened.pause().stop().destroy();
        controller.restart().resume();
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("JavaScript File Saved Successfully!", ShadowToast.getTextOfLatestToast());
        // demo.js plus the newly saved file.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
