/*
 * Downloads one book file into the app's files folder on a worker thread and reports progress and
 * outcome as BookEvent posts on the main thread. start registers the helper in
 * BookManager.downloads. Every queued event re-checks paused, so after a pause listeners see only
 * the pause event, type -1. Progress events are type -3, failure is -4 and success is -2, and
 * success also installs the book's version.
 */
package com.ellabook.project.ellareader.book.download;

import android.os.Handler;
import android.os.Looper;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.biz.BizReader;
import com.ellabook.project.ellareader.book.BookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import ellax.bookmanager.BookEvent;
import obdeto.data.HttpPicBookInfo;

import org.greenrobot.eventbus.EventBus;

public class BookDownloadHelper {
    private final HttpPicBookInfo book;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the worker loop sees a pause set from another thread.
     */
    private volatile boolean paused;

    public BookDownloadHelper(HttpPicBookInfo book) {
        this.book = book;
    }

    public void start(Object listener, boolean silent) {
        BookManager.downloads.put(book.getBookCode(), this);
        new Thread(() -> {
            // Data goes to a .part file first and is renamed only when complete, so an incomplete
            // file never sits under the final name.
            File file = new File(ApplicationHolder.getContext().getFilesDir(), "books/" + book.getBookCode()), part = new File(file + ".part");
            file.getParentFile().mkdirs();
            try {
                URLConnection connection = new URL(BizReader.url(book.getBookCode())).openConnection();
                long length = connection.getContentLengthLong(), done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // The loop stops when paused, at end of stream where read returns -1, or on a
                    // zero-byte read.
                    for (int n; !paused && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Percent is taken against the larger of the declared length and the bytes
                        // read. For example, 200,000 of 500,000 bytes gives 40, and an unknown
                        // length of -1 gives 100 every time.
                        post(-3, (int) (done * 100 / Math.max(length, done)), false);
                    }
                }
                // The download counts as complete only when the bytes read equal the declared
                // length and the rename succeeds. A short download or a failed rename gives -4.
                boolean whole = done == length && part.renameTo(file);
                post(whole ? -2 : -4, 100, whole);
            } catch (Exception e) {
                // Any exception, such as a 404 from getInputStream or a write error, posts failure
                // with progress 0.
                post(-4, 0, false);
            }
        }).start();
    }

    public void pause() {
        paused = true;
        // The entry is removed, and -1 is posted directly on the calling thread, because post
        // would drop the event once paused is set.
        BookManager.downloads.remove(book.getBookCode());
        EventBus.getDefault().post(new BookEvent(-1, book.getBookCode(), 0, false));
    }

    private void post(int eventType, int progress, boolean success) {
        main.post(() -> {
            // Events still queued when pause runs are dropped, so no progress or result follows a
            // -1.
            if (paused) {
                return;
            }
            // Final events free the code in downloads before listeners run, so isDownloading is
            // already false for them.
            if (eventType != -3) {
                BookManager.downloads.remove(book.getBookCode());
            }
            if (success) {
                // The book is installed before the event is posted, so listeners already see the
                // book as installed.
                BookManager.install(book.getBookCode(), book.version);
            }
            EventBus.getDefault().post(new BookEvent(eventType, book.getBookCode(), progress, success));
        });
    }
}
