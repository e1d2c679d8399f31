// Stand-in for the reader engine: a toast tells which book it opens and whether it is free.
package com.ellabook.project.ellareader.ui.read;

import android.content.Context;
import android.widget.Toast;

import obdeto.data.HttpPicBookInfo;

public class BookReader {
    public static void bookRead(Context context, HttpPicBookInfo book, boolean fromDetail, boolean isFree) {
        Toast.makeText(context, "阅读《" + book.goodsName + "》" + (isFree ? "（免费）" : ""), Toast.LENGTH_SHORT).show();
    }
}
