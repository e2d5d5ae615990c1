/*
 * Hosts a code editor that runs the typed script in a WebView and turns the script's dialogs and
 * console output into native UI. When the view is created it loads the text handed over through
 * global_Vareable, or a small sample when that text is empty, and wires the clear/undo, run and
 * save buttons. runjavaScript wraps plain script in a minimal HTML page and loads it; WCClient
 * then shows alert, confirm and prompt calls as AlertDialogs and appends console messages, with
 * line numbers shifted back past the wrapper, to out_console. Saving writes the text to a .js file
 * in external storage, calls Refresh on Saved_File_Fragment.getInstance() and may show an
 * interstitial ad. The static helpers at the end read streams into strings and write strings to
 * files.
 */
package com.ixvoza.javascripteditor.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvoza.javascripteditor.Classes.global_Vareable;
import com.ixvoza.javascripteditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class Editor_Fragment extends Fragment {

    /**
     * True when the loaded page is the wrapper built in runjavaScript, so onConsoleMessage knows
     * whether to shift line numbers; it is set on every run before the page loads.
     */
    public boolean addedHTML = false;
    private EditText edit_code;
    private Button btn_save, btn_clear, btn_undo;
    private TextView out_console;
    private WebView webview;
    private FloatingActionButton btn_run_code;
    /**
     * Editor text saved by the last clear; undo puts it back.
     */
    private String mycode = "";
    /**
     * 0 means clear is armed; 1 means the text was cleared and undo not yet pressed. While it is 1
     * the clear button does nothing, so a second clear cannot overwrite the saved text with the
     * now empty editor.
     */
    int clearState = 0;
    private global_Vareable global_vareable;
    Saved_File_Fragment saved_file_fragment;

    String openedCode;

    MaxInterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.editor_fragement, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The application object must be a global_Vareable or this cast throws ClassCastException.
        global_vareable = (global_Vareable) getActivity().getApplicationContext();

        saved_file_fragment = new Saved_File_Fragment();

        edit_code = view.findViewById(R.id.txt_code);

        btn_save = view.findViewById(R.id.btn_save);

        btn_clear = view.findViewById(R.id.btn_clear);

        btn_undo = view.findViewById(R.id.btn_undo);

        out_console = view.findViewById(R.id.out_console);

        webview = view.findViewById(R.id.webview);
        btn_run_code = view.findViewById(R.id.btn_run_code);


        openedCode = global_vareable.getCode();
        // getCode() must not return null, since equals is called on its result; an empty string
        // selects the sample script.
        if (openedCode.equals(""))
        {
            // When run, this sample's alert shows 11 (5 + 6), which exercises the onJsAlert
            // dialog.
            String jsCode="var price1 = 5;\n" +
                    "var price2 = 6;\n" +
                    "var total = price1 + price2;\n" +
                    "window.alert(total);";
            edit_code.setText(jsCode);
        }else {
            edit_code.setText(global_vareable.getCode());
        }

        interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", getActivity());
        interstitialAd.loadAd();

        //clear
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (clearState==0)
                {
                    mycode = edit_code.getText().toString();
                    edit_code.setText("");
                    // Undo is shown after the first clear and is not hidden again in this class,
                    // so pressing it later restores the last cleared text once more.
                    btn_undo.setVisibility(View.VISIBLE);

                    clearState=1;
                }
            }
        });

        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-arms clear; anything typed after the clear is replaced by the saved text.
                clearState=0;
                edit_code.setText(mycode);

            }
        });


        // Long lines scroll sideways instead of wrapping, keeping one source line per visual line.
        edit_code.setHorizontallyScrolling(true);
        edit_code.setTextIsSelectable(true);

        // While the editor has focus the WebView and console are hidden, and they reappear when
        // focus leaves; runjavaScript clears focus and also shows both views directly.
        edit_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                webview.setVisibility(b ? View.GONE : View.VISIBLE);
                out_console.setVisibility(b ? View.GONE : View.VISIBLE);
            }
        });

        // Script must be enabled for the user's code to run, and WCClient must be set for alert,
        // confirm, prompt and console output to reach the handlers below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WCClient());

        btn_run_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                runjavaScript();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                create_js_File();
            }
        });
    }


    /**
     * Saves the editor text as "<name>.js" under "JavaScript Files" in external storage, e.g.
     * "demo" becomes ".../JavaScript Files/demo.js". An existing name opens one more identical
     * dialog; a clash there only shows a toast. Any IOException, such as a missing folder, is
     * printed and told in a toast.
     */
    private void create_js_File() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Create JS File");
        alert.setMessage("Please enter file name.");

        final EditText Title = new EditText(getContext());
        Title.setText("File Name");
        alert.setView(Title);
        alert.setCancelable(true);
        alert.setPositiveButton("Create", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                // The preset text is used unchanged if the user does not edit it, giving "File
                // Name.js".
                String name = Title.getText().toString();
                try
                {
                    File jsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JavaScript Files/" + name+ ".js");

                    if (!jsFile.exists())
                    {
                        // try-with-resources closes the stream even when write throws, and the
                        // exception then reaches the catch below.
                        try (FileOutputStream fos = new FileOutputStream(jsFile)) {
                            // getBytes() encodes in the platform default charset, not in a fixed
                            // one.
                            fos.write(edit_code.getText().toString().getBytes());
                        }
                        // getInstance() must return a live fragment here, since Refresh is called
                        // on its result without a null check.
                        Saved_File_Fragment.getInstance().Refresh();
                        Toast.makeText(getContext(), "JavaScript File Saved Successfully!", Toast.LENGTH_SHORT).show();

                        // Both branches replace the ad object with a newly loaded one; the only
                        // difference is that a ready ad is shown first.
                        if (interstitialAd.isReady())
                        {
                            interstitialAd.showAd();

                            interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", getActivity());
                            interstitialAd.loadAd();
                        }else {

                            interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", getActivity());
                            interstitialAd.loadAd();
                        }


                    } else {

                        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle("Create JS File");
                        alert.setMessage("Please enter file name.");

                        final EditText Title = new EditText(getContext());
                        Title.setText("File Name");
                        alert.setView(Title);
                        alert.setCancelable(true);
                        alert.setPositiveButton("Create", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                String name = Title.getText().toString();
                                try
                                {
                                    File jsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JavaScript Files/" + name + ".js");

                                    if (!jsFile.exists())
                                    {
                                        try (FileOutputStream fos = new FileOutputStream(jsFile)) {
                                            fos.write(edit_code.getText().toString().getBytes());
                                        }
                                        Saved_File_Fragment.getInstance().Refresh();
                                        Toast.makeText(getContext(), "JavaScript File Saved Successfully!", Toast.LENGTH_SHORT).show();

                                        if (interstitialAd.isReady())
                                        {
                                            interstitialAd.showAd();

                                            interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", getActivity());
                                            interstitialAd.loadAd();
                                        }else {

                                            interstitialAd =new MaxInterstitialAd("YOUR_AD_UNIT_ID", getActivity());
                                            interstitialAd.loadAd();
                                        }

                                    } else {
                                        Toast.makeText(getContext(), "Name already exist, Try another name", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "JavaScript File not saved!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "JavaScript File not saved!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * Runs the editor text: the done action hides the soft keyboard, clearing focus lets the focus
     * listener fire, old console output is wiped, and then the page is loaded.
     */
    public void runjavaScript() {

        String code;

        edit_code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        edit_code.clearFocus();
        webview.setVisibility(View.VISIBLE);
        out_console.setVisibility(View.VISIBLE);
        out_console.setText("");
        code= edit_code.getText().toString();

        // Text starting with "<" is taken as a complete HTML document and loaded unchanged, so
        // console lines need no shift; anything else, including text with leading whitespace, is
        // wrapped.
        if (code.startsWith("<")) {
            addedHTML = false;
        } else {
            addedHTML = true;
            code = "<html>\n<body>\n</body>\n<script>\n" + code + "\n</script>\n</html>";
        }

        // Given as text in its charset: loadData would read it as URL data, where "%" and "#" break it.
        webview.loadDataWithBaseURL(null, code, "text/html", "UTF-8", null);
    }


    /**
     * Each handler returns true, which makes the WebView wait for the JsResult instead of showing
     * its own dialog. resultOk is reset at the start of each call and records whether a button
     * already settled the result, so the dismiss listener cancels only dialogs that were closed
     * without one.
     */
    public class WCClient extends WebChromeClient {

        boolean resultOk = false;

        WCClient() {}

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {

            resultOk = false;
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
            alert.setMessage(message);
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultOk = true;
                    dialog.dismiss();
                    // confirm() lets the script continue past alert(); the dismiss listener runs
                    // afterwards with resultOk true, so no cancel follows.
                    jsResult.confirm();
                }
            });
            final android.app.AlertDialog alertDialog = alert.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!resultOk) {
                        // Reached when the dialog closes some other way, such as back or an
                        // outside touch, so the waiting script is still released.
                        jsResult.cancel();
                    }
                }
            });
            alertDialog.show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {

            resultOk = false;
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
            alert.setMessage(message);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultOk = true;
                    // confirm() makes the page's confirm() return true; cancel() makes it return
                    // false.
                    jsResult.confirm();
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.cancel();
                }
            });

            final android.app.AlertDialog alertDialog = alert.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!resultOk) {
                        jsResult.cancel();
                    }
                }
            });

            // Outside touches do not close it; back still can, and the dismiss listener then
            // cancels the result.
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, final String defaultValue, final JsPromptResult jsPromptResult) {

            resultOk = false;
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getContext());
            alert.setMessage(message);

            final EditText editText = new EditText(getContext());
            editText.setText(defaultValue);
            alert.setView(editText);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultOk = true;
                    // The page's prompt() returns the edited text; Cancel or any other dismissal
                    // makes it return null.
                    jsPromptResult.confirm(editText.getText().toString());
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jsPromptResult.cancel();
                }
            });

            final android.app.AlertDialog alertDialog = alert.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!resultOk)
                    {
                        jsPromptResult.cancel();
                    }
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            return true;
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {

            int lineNumber = cm.lineNumber();

            // the wrapping HTML adds four lines before the user's code
            if (addedHTML)
                lineNumber -= 4;

            String message = "Line " + lineNumber + ": " + cm.message();

            addMessage(message);

            return true;
        }


        /**
         * Appends a line, then scrolls so the newest line sits at the bottom: the top of the line
         * after the last one, minus the view height, is how far the text overflows. For 30 lines
         * of 40 px in a 600 px view that is 1200 - 600 = 600, so it scrolls 600 px; when the text
         * fits, it resets to the top.
         */
        private void addMessage(String str) {
            out_console.append(str + "\n");

            final int scrollAmount = out_console.getLayout().getLineTop(out_console.getLineCount()) - out_console.getHeight();

            if (scrollAmount > 0)
                out_console.scrollTo(0, scrollAmount);
            else
                out_console.scrollTo(0,0);
        }
    }


    //-----------file writer and reader helpers --------

    public static String readInputStreamToString(InputStream in, String encoding) throws IOException {
        // Decodes the whole stream with the named charset; an unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        return readerToString(new InputStreamReader(in, encoding));
    }

    /**
     * Reads 4096-char chunks until read returns -1 at end of stream, then closes the reader it was
     * given, so the caller must not use that reader again.
     */
    public static String readerToString(Reader reader) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        char[] chars = new char[4096];
        int readLen;
        while ((readLen = reader.read(chars)) > 0) {
            buffer.append(chars, 0, readLen);
        }
        reader.close();
        return buffer.toString();
    }

    /**
     * Creates or truncates outputFile and writes content in the given charset; close flushes the
     * writer, so the file holds the full content once this returns.
     */
    public static void writeStringToFile(File outputFile, String content, String charset)
            throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputFile), charset);
        writer.write(content);
        writer.close();
    }
}
