/*
 * Builds its screen in code: an edit button above a vertical list of the books passed in the
 * intent. Clicking an item hands it to the listener, which flips the item's selectType between 0
 * and 1. The button flips the adapter's imgVisiableState the same way and rebinds every row.
 */
package obdeto.list;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

public class PicBookBuyActivity extends FragmentActivity {
    public static final String EXTRA_BOOKS = "books";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a serializable List of HttpPicBookInfo, and the cast is unchecked. A
        // selectType other than 0, such as 2, becomes 0 on the next toggle.
        PicBookBuyItemAdapter adapter = new PicBookBuyItemAdapter((List<HttpPicBookInfo>) getIntent().getSerializableExtra(EXTRA_BOOKS),
                item -> item.selectType = item.selectType == 0 ? 1 : 0);
        Button edit = new Button(this);
        // Framework ids let other code, such as the test, find the button and the list.
        edit.setId(android.R.id.edit);
        edit.setText(R.string.edit);
        edit.setOnClickListener(v -> {
            adapter.imgVisiableState = adapter.imgVisiableState == 1 ? 0 : 1;
            // Rebinding every row is needed because imgVisiableState is read only when a row
            // binds.
            adapter.notifyDataSetChanged();
        });
        RecyclerView list = new RecyclerView(this);
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(edit);
        root.addView(list);
        setContentView(root);
    }
}
