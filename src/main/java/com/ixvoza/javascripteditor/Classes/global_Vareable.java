package com.ixvoza.javascripteditor.Classes;

import android.app.Application;

/**
 * The application object; carries the code that Open hands to the editor.
 */
public class global_Vareable extends Application {

    private String code = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
