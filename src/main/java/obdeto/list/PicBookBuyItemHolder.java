/*
 * Binds one purchased picture-book entry in a RecyclerView list: cover, level, title, an off-shelf
 * marker, an edit checkbox and a download indicator. bind stores the book and the edit flag, which
 * onClick and refreshDownloadUI then read. A click either toggles selection in edit mode, starts
 * or pauses a download after a server shelf check, or opens the book or a level prompt. The holder
 * listens on the default EventBus only while its view is attached, and onDownloadEvent filters
 * events by book code before refreshing the download views.
 */
package obdeto.list;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellabook.netwrok.http.HttpServiceCallBack;
import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.img.BookDefaultDrawable;
import com.ellabook.project.base.img.ImageLoader;
import com.ellabook.project.base.user.UserInfoProvider;
import com.ellabook.project.base.util.ToastUtils;
import com.ellabook.project.ellareader.biz.BizReader;
import com.ellabook.project.ellareader.book.BookManager;
import com.ellabook.project.ellareader.book.download.BookDownloadHelper;
import com.ellabook.project.ellareader.ui.read.BookReader;

import obdeto.data.HttpPicBookInfo;
import obdeto.detail.BookLevelOverFragment;
import obdeto.picbook.R;

import ellax.bookmanager.BookEvent;
import ellax.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicBookBuyItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView picBookImageView;
    TextView picBookTextView;
    TextView picBookLevelTextView;

    ImageView picEditImageView;

    View picDownloadImageView;
    View vProgressWrapper;

    View vOffShelves;

    ViewGroup picBookLayout;
    ProgressBar vProgress;

    private HttpPicBookInfo httpPicBookInfo;

    /**
     * Edit flag copied from the adapter: 1 means edit mode, any other value means normal mode.
     * onClick reads it to choose between selecting and opening or downloading.
     */
    private int editImgVisiableState;

    private String type;
    private PicBookBuyItemAdapter.PicBookItemHolderListener listener;

    private void injectView(View view) {
        vOffShelves = view.findViewById(R.id.vOffShelves);
        vProgressWrapper = view.findViewById(R.id.vProgressWrapper);
        vProgress = view.findViewById(R.id.vProgress);

        picEditImageView = view.findViewById(R.id.picEditImageView);

        picBookLayout = view.findViewById(R.id.lldsa);
        picBookImageView = view.findViewById(R.id.picBookImageView);
        picBookLevelTextView = view.findViewById(R.id.picBookLevelImageView);
        picBookTextView = view.findViewById(R.id.picBookTextView);
        picDownloadImageView = view.findViewById(R.id.picDownloadImageView);
    }

    public PicBookBuyItemHolder(final View itemView, String type) {
        super(itemView);
        this.type = type;
        injectView(itemView);
        // Registering on attach and unregistering on detach means only holders whose views are in
        // the window receive download events.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(PicBookBuyItemHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(PicBookBuyItemHolder.this);
            }
        });
    }

    /**
     * The flag is stored even when isUpdateEdit is false, so clicks follow the new mode. The
     * checkbox view is changed only when a book is bound and isUpdateEdit is true. A selectType of
     * 0 shows it unselected; any other value shows it selected.
     */
    public void refreshWithVisibleState(int imgVisiableState, boolean isUpdateEdit) {
        editImgVisiableState = imgVisiableState;
        if (httpPicBookInfo != null && isUpdateEdit) {
            // 1 = editing state
            if (imgVisiableState == 1) {
                picEditImageView.setVisibility(View.VISIBLE);
                if (httpPicBookInfo.selectType == 0)
                    picEditImageView.setSelected(false);
                else {
                    picEditImageView.setSelected(true);
                }
            } else {
                picEditImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Must run before clicks or events have any effect, since onClick and refreshDownloadUI return
     * early while no book is bound. Click listeners are set again on every bind, and the checkbox
     * listener captures the item of this bind.
     */
    public void bind(Context context, final HttpPicBookInfo item, int imgVisiableState, int startDownload, boolean isUpdateEdit) {
        httpPicBookInfo = item;
        editImgVisiableState = imgVisiableState;

        // Only this view is null-checked; the other views bound below are used without a check.
        if (vOffShelves != null) {
            if (!item.available) {
                vOffShelves.setVisibility(View.VISIBLE);
            } else {
                vOffShelves.setVisibility(View.INVISIBLE);
            }
        }

        refreshWithVisibleState(imgVisiableState, isUpdateEdit);

        ImageLoader.getInstance().loadCircleRoundedCornersTransformation(context, item.coverUrl, picBookImageView, new BookDefaultDrawable());

        picBookLevelTextView.setText(item.lexileLevelCode);
        picBookTextView.setText(item.goodsName);

        picBookImageView.setOnClickListener(this);
        vProgressWrapper.setOnClickListener(this);
        picDownloadImageView.setOnClickListener(this);
        picEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view's own selected state before reporting. The item's selectType is
                // not changed here, so the listener is what records the choice.
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            }
        });

        // With a null event, the state comes from BookManager alone: an installed book hides both
        // views, a book being downloaded shows an empty progress bar, and otherwise the download
        // icon is shown.
        refreshDownloadUI(null);
    }

    @Override
    public void onClick(View v) {
        if (httpPicBookInfo == null) {
            return;
        }
        // In edit mode, clicks on the cover, progress area or download icon act like a checkbox
        // click, toggling it and notifying the listener.
        if (editImgVisiableState == 1) {
            //编辑状态，点击无效 进行编辑操作
            if (httpPicBookInfo != null && picEditImageView != null) {
                picEditImageView.setSelected(!picEditImageView.isSelected());
                if (listener != null) {
                    listener.onItemClicked(httpPicBookInfo);
                }
            }
        } else {
            //判断是否已下载
            boolean isBookCurrentVersionInstalled = BookManager.isBookInstalled(httpPicBookInfo.getBookCode());
            // A book counts as installed only if it is present and up to date for its version and
            // public-resource flag. An outdated install is treated as not downloaded, so the click
            // leads to a new download.
            if (!BookManager.isBookUp2Date(httpPicBookInfo.getBookCode(), httpPicBookInfo.version, httpPicBookInfo.isPublicResource())) {
                isBookCurrentVersionInstalled = false;
            }
            if (!isBookCurrentVersionInstalled) {//未下载
                // A click on a book that is already downloading pauses it instead of starting
                // another download.
                if (!BookManager.isDownloading(httpPicBookInfo)) {
                    // Copied into a final local so the callback downloads the book that was
                    // clicked, even if the holder is rebound before the response arrives.
                    final HttpPicBookInfo item = httpPicBookInfo;
                    BizReader.getInstance().bookStatus(null, httpPicBookInfo.bookCode, null, new HttpServiceCallBack<Boolean>() {

                        @Override
                        public void onHttpServiceFinished(Boolean isOnShelf) {
                            // A null response is handled the same as an off-shelf answer.
                            if (isOnShelf == null || !isOnShelf) {
                                ToastUtils.showCenterToast(ApplicationHolder.getContext().getString(R.string.book_offshelves_please_get_out));
                            } else {
                                Logger.record("ch_study_download", "1");
                                // 下载
                                new BookDownloadHelper(item).start(null, false);
                            }
                        }

                        @Override
                        public void onHttpServiceError(int code, String msg) {
                            // Falls back to a fixed message when the server supplies none.
                            ToastUtils.showCenterToast(msg == null ? "服务器返回异常" : msg);
                        }
                    });


                } else {

                    BookManager.pause(httpPicBookInfo);
                }
            } else {//已下载
                Logger.record("ch_study_look");
                // Both levels stay 0 when their strings are empty, and a user level of 0 takes the
                // first branch below.
                int lessonLevelCode = 0;
                int userLevelCode = 0;
                if (!TextUtils.isEmpty(httpPicBookInfo.levelCode)) {
                    lessonLevelCode = Integer.valueOf(httpPicBookInfo.levelCode);//当前点书本对应等级
                }
                if (!TextUtils.isEmpty(UserInfoProvider.getUserLevel())) {
                    userLevelCode = Integer.valueOf(UserInfoProvider.getUserLevel());//当前等级
                }

                FragmentActivity activity = getActivity(v.getContext());

                // Example: a user level of 0 shows the no-rank prompt while
                // isGuideAvailable("not_rank_" + bookCode) returns true. A book level of 3 with a
                // user level of 2 shows the over-rank prompt under the "over_rank_" key. Otherwise
                // the book opens.
                if (userLevelCode == 0 && UserInfoProvider.isGuideAvailable("not_rank_" + httpPicBookInfo.bookCode, true)) {
                    //没有等级
                    BookLevelOverFragment.buildInstance(httpPicBookInfo, true)
                            .show(activity.getSupportFragmentManager(), "levelOver");
                } else if (lessonLevelCode > userLevelCode && UserInfoProvider.isGuideAvailable("over_rank_" + httpPicBookInfo.bookCode, true)) {
                    //超等级
                    BookLevelOverFragment.buildInstance(httpPicBookInfo, false)
                            .show(activity.getSupportFragmentManager(), "levelOver");
                } else {
                    // isFree is true only when the pic_book_type string resource equals "LESSON".
                    boolean isFree = "LESSON".equals(ApplicationHolder.getContext().getString(R.string.pic_book_type));
                    BookReader.bookRead(v.getContext(), httpPicBookInfo, false, isFree);
                }
            }
        }
    }

    /**
     * Walks down the ContextWrapper base contexts until a FragmentActivity is found, and returns
     * null if the chain ends without one.
     */
    private FragmentActivity getActivity(Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());//递归调用
        }
        return null;
    }

    public void onDestroy() {
    }

    private void refreshDownloadUI(BookEvent bookEvent) {
        if (httpPicBookInfo == null) {
            return;
        }
        // eventType -12 is checked before the install check, so it shows the download icon even
        // for an installed book.
        if (bookEvent != null && bookEvent.eventType == -12) {
            picDownloadImageView.setVisibility(View.VISIBLE);
            vProgressWrapper.setVisibility(View.GONE);
        } else if (BookManager.isBookInstalled(httpPicBookInfo.getBookCode())) {
            picDownloadImageView.setVisibility(View.GONE);
            vProgressWrapper.setVisibility(View.GONE);
        } else if (bookEvent != null && TextUtils.equals(httpPicBookInfo.getBookCode(), bookEvent.bookCode)) {
            switch (bookEvent.eventType) {
                case -11:
                case -10:
                case -9:
                case -8:
                case -1:
                    //待下载
                    picDownloadImageView.setVisibility(View.VISIBLE);
                    vProgressWrapper.setVisibility(View.GONE);
                    break;
                case -7:
                case -6:
                case -2:
                    // There is no break here: -7, -6 and -2 set progress to 100 and fall into the
                    // in-progress case, so the bar shows full. Codes not listed leave the views as
                    // they were.
                    bookEvent.progress = 100;
                case -5:
                case -3:
                    //下载中
                    picDownloadImageView.setVisibility(View.GONE);
                    vProgressWrapper.setVisibility(View.VISIBLE);
                    vProgress.setProgress(bookEvent.progress);
                    break;
                case -4:
                    //重新下载
                    picDownloadImageView.setVisibility(View.VISIBLE);
                    vProgressWrapper.setVisibility(View.GONE);
                    break;

            }
            // A successful event overrides whatever the switch set, hiding both views and logging
            // completion.
            if (bookEvent.success) {
                Logger.record("ch_study_download", "2");
                //下载完毕
                picDownloadImageView.setVisibility(View.GONE);
                vProgressWrapper.setVisibility(View.GONE);
            }
        } else if (BookManager.isDownloading(httpPicBookInfo)) {
            picDownloadImageView.setVisibility(View.GONE);
            vProgressWrapper.setVisibility(View.VISIBLE);
            vProgress.setProgress(0);
        } else {
            picDownloadImageView.setVisibility(View.VISIBLE);
            vProgressWrapper.setVisibility(View.GONE);
        }
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(BookEvent event) {
        // Drops events that arrive before any book is bound, as well as events for other books.
        if (httpPicBookInfo == null || !TextUtils.equals(httpPicBookInfo.getBookCode(), event.bookCode)) {
            return;
        }
        refreshDownloadUI(event);
    }

    public void setOnPicBookItemHolderListener(PicBookBuyItemAdapter.PicBookItemHolderListener listener) {
        this.listener = listener;
    }
}
