/*
 * Adapts the book list to rows of the item_pic_book_buy layout, one row per book. Each new holder
 * gets the shared click listener. Each bind passes the book, the adapter's imgVisiableState and
 * fixed values to the holder's bind.
 */
package obdeto.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

public class PicBookBuyItemAdapter extends RecyclerView.Adapter<PicBookBuyItemHolder> {
    public interface PicBookItemHolderListener {
        void onItemClicked(HttpPicBookInfo item);
    }

    private final List<HttpPicBookInfo> items;
    private final PicBookItemHolderListener listener;
    /**
     * Package-private so the activity can flip it. A change shows only after rows rebind.
     */
    int imgVisiableState;

    public PicBookBuyItemAdapter(List<HttpPicBookInfo> items, PicBookItemHolderListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PicBookBuyItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached, as RecyclerView requires, and the holder
        // also receives the pic_book_type string.
        PicBookBuyItemHolder holder = new PicBookBuyItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pic_book_buy, parent, false), parent.getContext().getString(R.string.pic_book_type));
        holder.setOnPicBookItemHolderListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PicBookBuyItemHolder holder, int position) {
        // The list is shared with the activity, so changes the listener makes to an item appear
        // when its row rebinds.
        holder.bind(holder.itemView.getContext(), items.get(position), imgVisiableState, 0, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
