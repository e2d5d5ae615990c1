/*
 * Drives the editor screen of MainActivity through Robolectric. Each test starts a fresh activity,
 * clicks its buttons and answers its dialogs. It then checks the editor text, the console view,
 * what the WebView was last given, and the files written under the JavaScript Files folder.
 * Background tasks run inline and the main looper is drained after each action, so assertions see
 * settled results. JavaScript dialog and console callbacks are driven by calling the installed
 * WebChromeClient directly with hand-made result objects.
 */
package com.ixvoza.javascripteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.javascripteditor.Classes.global_Vareable;
import com.ixvoza.javascripteditor.Fragment.Editor_Fragment;
import com.ixvoza.javascripteditor.UI.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Text the editor is expected to show on a fresh start; the clear/undo and first-save tests
     * are checked against it too.
     */
    private static final String SAMPLE = "var price1 = 5;\nvar price2 = 6;\nvar total = price1 + price2;\nwindow.alert(total);";

    private MainActivity activity;
    private EditText code;
    private TextView console;
    private WebView webView;

    @Before
    public void start() {
        // Makes AsyncTask work run on the calling thread, so work started during setup has ended
        // before idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Drains main-looper tasks posted while the activity and its fragments start, before any
        // view is looked up.
        idle();
        code = activity.findViewById(R.id.txt_code);
        console = activity.findViewById(R.id.out_console);
        webView = activity.findViewById(R.id.webview);
    }

    /**
     * Runs every pending main-looper task; each UI action below is followed by it because clicks
     * and dialog callbacks may post work.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The client the activity installed on the WebView; tests call its callbacks the way a running
     * page would.
     */
    private WebChromeClient client() {
        return shadowOf(webView).getWebChromeClient();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Result objects with a no-op receiver, so only their recorded state is checked: getResult(),
     * or wasCancelled() through the shadow.
     */
    private JsResult jsResult() {
        return new JsResult(result -> { });
    }

    private JsPromptResult promptResult() {
        return new JsPromptResult(result -> { });
    }

    /**
     * Where a save under the given name is expected to land, with the .js extension added.
     */
    private File jsFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "JavaScript Files/" + name + ".js");
    }

    /**
     * Opens the save dialog, types the name into the EditText that is the dialog's view, and
     * confirms.
     */
    private void saveAs(String name) {
        click(R.id.btn_save);
        ((EditText) shadowOf(latestDialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void startShowsSampleAndEmptyList() {
        assertTrue(activity.getApplication() instanceof global_Vareable);
        assertEquals(SAMPLE, code.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nofile).getVisibility());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "JavaScript Files").isDirectory());
    }

    @Test
    public void runWrapsPlainCodeAndLoadsHtmlAsIs() {
        console.setText("old output");
        code.setText("alert(7 % 2); // #1");
        // Plain code is expected to be wrapped so that it starts on the fifth line of the page.
        click(R.id.btn_run_code);
        // Loaded as plain text in its charset, not as URL data, where "%" and "#" would be decoded.
        assertEquals("<html>\n<body>\n</body>\n<script>\nalert(7 % 2); // #1\n</script>\n</html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(webView).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("UTF-8", shadowOf(webView).getLastLoadDataWithBaseURL().encoding);
        // A run is expected to empty the console before loading.
        assertEquals("", console.getText().toString());

        // Text that is already HTML is expected to be passed on unchanged.
        code.setText("<p>hi</p>");
        click(R.id.btn_run_code);
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void alertCloseConfirms() {
        JsResult result = jsResult();
        // Returning true means the app shows its own dialog for the alert, with the alert text as
        // its message.
        assertTrue(client().onJsAlert(webView, "", "11", result));
        assertEquals("11", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(result.getResult());
        assertFalse(shadowOf(result).wasCancelled());
    }

    @Test
    public void confirmAndPromptSettleByButtonOrDismiss() {
        JsResult ok = jsResult();
        client().onJsConfirm(webView, "", "sure?", ok);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.getResult());

        JsResult cancelled = jsResult();
        client().onJsConfirm(webView, "", "sure?", cancelled);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());

        JsPromptResult typed = promptResult();
        client().onJsPrompt(webView, "", "name?", "x", typed);
        ((EditText) shadowOf(latestDialog()).getView()).setText("Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(typed.getResult());
        assertEquals("Ann", typed.getStringResult());

        JsPromptResult refused = promptResult();
        client().onJsPrompt(webView, "", "name?", "x", refused);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(refused).wasCancelled());

        JsResult dismissed = jsResult();
        client().onJsAlert(webView, "", "hi", dismissed);
        // Dismissing without pressing a button must cancel the pending result, so the script is
        // not left waiting.
        latestDialog().dismiss();
        idle();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    @Test
    public void consoleShowsScriptLines() {
        click(R.id.btn_run_code);
        client().onConsoleMessage(new ConsoleMessage("11", "", 5, ConsoleMessage.MessageLevel.LOG));
        assertEquals("Line 1: 11\n", console.getText().toString());

        code.setText("<script>console.log(2)</script>");
        click(R.id.btn_run_code);
        client().onConsoleMessage(new ConsoleMessage("2", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("Line 1: 2\n", console.getText().toString());
    }

    @Test
    public void clearKeepsFirstTextForUndo() {
        // The first clear stores SAMPLE and shows Undo; the second clear, on empty text, must not
        // replace what Undo restores.
        click(R.id.btn_clear);
        assertEquals("", code.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_undo).getVisibility());
        click(R.id.btn_clear);
        click(R.id.btn_undo);
        assertEquals(SAMPLE, code.getText().toString());
    }

    @Test
    public void saveWritesFileAndListsIt() throws Exception {
        // The file holds exactly the editor text, and the list grows from zero rows to one.
        saveAs("demo");
        assertEquals(SAMPLE, new String(Files.readAllBytes(jsFile("demo").toPath())));
        assertEquals("JavaScript File Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void saveUnderTakenNameAsksAgainThenRefuses() throws Exception {
        saveAs("demo");
        code.setText("other");
        // Saving under a taken name is expected to open a new dialog; typing the same name again
        // is refused with a toast, and the first file keeps its text.
        saveAs("demo");
        ((EditText) shadowOf(latestDialog()).getView()).setText("demo");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name already exist, Try another name", ShadowToast.getTextOfLatestToast());
        assertEquals(SAMPLE, new String(Files.readAllBytes(jsFile("demo").toPath())));
    }

    @Test
    public void fileHelpersRoundTripInCharset() throws Exception {
        File file = jsFile("helper");
        // Java's UTF-16 encoder writes a two-byte byte-order mark, then two bytes per char: é,
        // newline and € are 3 chars, so the file is 2 + 3 * 2 = 8 bytes.
        Editor_Fragment.writeStringToFile(file, "é\n€", "UTF-16");
        assertEquals("é\n€", Editor_Fragment.readInputStreamToString(new FileInputStream(file), "UTF-16"));
        assertEquals(2 + 3 * 2, file.length());
        assertEquals("abc", Editor_Fragment.readerToString(new StringReader("abc")));
    }
}
