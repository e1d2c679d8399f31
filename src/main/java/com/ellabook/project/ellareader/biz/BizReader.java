/*
 * Checks on a worker thread whether a book exists on the book server and reports the answer on the
 * main thread. url builds the per-book address that the downloader also uses. bookStatus sends a
 * HEAD request to that address and turns the status into either a boolean result or an error.
 */
package com.ellabook.project.ellareader.biz;

import android.os.Handler;
import android.os.Looper;

import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import obdeto.picbook.R;

public class BizReader {
    public static BizReader getInstance() {
        return new BizReader();
    }

    public static String url(String bookCode) throws Exception {
        // The book code is URL-encoded, so a code such as "../../x" is sent as "..%2F..%2Fx"
        // within a single path segment.
        return ApplicationHolder.getContext().getString(R.string.book_server_url) + "books/" + URLEncoder.encode(bookCode, "UTF-8");
    }

    public void bookStatus(Object owner, String bookCode, Object extra, HttpServiceCallBack<Boolean> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url(bookCode)).openConnection();
                // HEAD asks only for the status line and headers, so no book data is transferred.
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                String message = connection.getResponseMessage();
                main.post(() -> {
                    // Status 200 gives true and 404 gives false. Any other status, such as 400,
                    // goes to onHttpServiceError with the server's reason phrase.
                    if (code == 200 || code == 404) {
                        callBack.onHttpServiceFinished(code == 200);
                    } else {
                        callBack.onHttpServiceError(code, message);
                    }
                });
            } catch (Exception e) {
                // URL or connection failures report code -1 with the exception message, also on
                // the main thread.
                main.post(() -> callBack.onHttpServiceError(-1, e.getMessage()));
            }
        }).start();
    }
}
