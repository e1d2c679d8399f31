/*
 * Dialog showing one of two messages, each formatted with the book's goods name. buildInstance
 * stores the book and the flag in the fragment arguments, so the dialog can be rebuilt after
 * recreation and read back in onCreateDialog.
 */
package obdeto.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

public class BookLevelOverFragment extends DialogFragment {
    public static BookLevelOverFragment buildInstance(HttpPicBookInfo book, boolean noLevel) {
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        args.putBoolean("noLevel", noLevel);
        BookLevelOverFragment fragment = new BookLevelOverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HttpPicBookInfo book = (HttpPicBookInfo) requireArguments().getSerializable("book");
        // noLevel true selects book_no_level, and false selects book_level_over. requireArguments
        // throws if the fragment was created without buildInstance.
        int message = requireArguments().getBoolean("noLevel") ? R.string.book_no_level : R.string.book_level_over;
        return new AlertDialog.Builder(requireContext()).setMessage(getString(message, book.goodsName)).create();
    }
}
