/*
 * Tracks installed book versions in the "books" preferences file and the downloads in progress,
 * both keyed by book code. BookDownloadHelper adds itself to downloads when it starts. It removes
 * itself on pause or on its final event, and on success records the version through install.
 */
package com.ellabook.project.ellareader.book;

import android.content.SharedPreferences;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.book.download.BookDownloadHelper;

import java.util.HashMap;
import java.util.Map;

import obdeto.data.HttpPicBookInfo;

public class BookManager {
    /**
     * Holds one helper per book code. A code is present only between its start and its pause or
     * final event.
     */
    public static final Map<String, BookDownloadHelper> downloads = new HashMap<>();

    private static SharedPreferences installed() {
        return ApplicationHolder.getContext().getSharedPreferences("books", 0);
    }

    public static void install(String bookCode, int version) {
        installed().edit().putInt(bookCode, version).apply();
    }

    public static boolean isBookInstalled(String bookCode) {
        return installed().contains(bookCode);
    }

    public static boolean isBookUp2Date(String bookCode, int version, boolean isPublicResource) {
        // A book that is not installed reads as -1, so it is never up to date for a version of 0
        // or more. For example, installed version 0 asked against version 1 gives false.
        return installed().getInt(bookCode, -1) >= version;
    }

    public static boolean isDownloading(HttpPicBookInfo book) {
        return downloads.containsKey(book.getBookCode());
    }

    public static void pause(HttpPicBookInfo book) {
        // Requires an active download for this code; otherwise get returns null and the call
        // throws NullPointerException.
        downloads.get(book.getBookCode()).pause();
    }
}
