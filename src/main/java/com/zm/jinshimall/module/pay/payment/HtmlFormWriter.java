package com.zm.jinshimall.module.pay.payment;

import android.content.Context;

import java.io.FileOutputStream;

public class HtmlFormWriter {

    private final static String HTML_FILENAME = "zhiFuBaoHtml.html";

    /**
     * Adds a script that submits the first form on the page as soon as it loads. The file is
     * opened in private mode, so each call replaces the previous page.
     */
    public static void writeAutoSubmitHtml(String html, Context context) {

        try {

            html += "<script language='javascript'>document.getElementsByTagName('form')[0].submit();</script>";

            FileOutputStream out = context.openFileOutput(HTML_FILENAME, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(html.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
