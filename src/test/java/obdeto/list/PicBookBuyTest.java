package obdeto.list;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import bookserver.BookServer;
import com.ellabook.project.base.img.BookDefaultDrawable;
import com.ellabook.project.ellareader.book.BookManager;
import ellax.bookmanager.BookEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PicBookBuyTest {
    private PicBookBuyActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves a 500,000-byte zero-filled book A and an 8x8 cover for A. No file exists for B,
        // so the server answers 404 for B's book and cover.
        new File("target/served/books").mkdirs();
        Files.write(Paths.get("target/served/books/A"), new byte[500_000]);
        ImageIO.write(new BufferedImage(8, 8, 1), "png", new File("target/served/A.png"));
        // The server keeps running on its own threads after main returns, and serves every test in
        // the class.
        BookServer.main(new String[]{"target/served"});
    }

    private static HttpPicBookInfo book(String code, String levelCode) {
        HttpPicBookInfo book = new HttpPicBookInfo();
        book.bookCode = book.goodsName = code;
        book.levelCode = book.lexileLevelCode = levelCode;
        book.available = true;
        // The cover URL points at the local server, which holds a cover only for A.
        book.coverUrl = "http://127.0.0.1:8765/" + code + ".png";
        return book;
    }

    private PicBookBuyItemHolder launch(HttpPicBookInfo... books) {
        activity = Robolectric.buildActivity(PicBookBuyActivity.class,
                new Intent().putExtra(PicBookBuyActivity.EXTRA_BOOKS, new ArrayList<>(Arrays.asList(books)))).setup().get();
        list = activity.findViewById(android.R.id.list);
        return row(0);
    }

    private PicBookBuyItemHolder row(int position) {
        // Returns null for a position that has no bound view holder.
        return (PicBookBuyItemHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void click(int position) {
        row(position).picBookImageView.performClick();
    }

    private void toggleEdit() {
        activity.findViewById(android.R.id.edit).performClick();
        // Idling the main looper lets the rebinds from the button click finish before the
        // assertions run.
        shadowOf(getMainLooper()).idle();
    }

    private Fragment prompt() {
        shadowOf(getMainLooper()).idle();
        // The dialog is found by the tag "levelOver"; null means no prompt was shown with that
        // tag.
        return activity.getSupportFragmentManager().findFragmentByTag("levelOver");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The test fails after 9,999 sleeps. Each poll runs one queued main-thread task, so
        // results posted from worker threads get delivered.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 9999);
            Thread.sleep(1);
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    private static void assertShows(PicBookBuyItemHolder row, int download, int progress) {
        // Arguments are View visibility constants such as VISIBLE or GONE, given for the download
        // icon and the progress wrapper.
        assertEquals(download, row.picDownloadImageView.getVisibility());
        assertEquals(progress, row.vProgressWrapper.getVisibility());
    }

    @Test
    public void listsBooksAndFollowsTheirEvents() throws Exception {
        HttpPicBookInfo b = book("B", "2");
        // B is unavailable, so its row must show the off-shelf view.
        b.available = false;
        PicBookBuyItemHolder a = launch(book("A", "1"), b);
        assertEquals("A", a.picBookTextView.getText().toString());
        assertEquals(INVISIBLE, a.vOffShelves.getVisibility());
        assertEquals(VISIBLE, row(1).vOffShelves.getVisibility());
        assertEquals("1", a.picBookLevelTextView.getText().toString());
        // A's rounded cover is set only after the worker thread's post runs on the main looper,
        // hence the await.
        await(() -> a.picBookImageView.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(row(1).picBookImageView.getDrawable() instanceof BookDefaultDrawable);

        EventBus bus = EventBus.getDefault();
        // An event for another book code must leave row A unchanged.
        bus.post(new BookEvent(-3, "B", 40, false));
        assertShows(a, VISIBLE, GONE);
        // Progress event -3 for A must swap the download icon for the progress bar, set to 40.
        bus.post(new BookEvent(-3, "A", 40, false));
        assertShows(a, GONE, VISIBLE);
        assertEquals(40, a.vProgress.getProgress());
        // Failure event -4 must bring the download icon back.
        bus.post(new BookEvent(-4, "A", 0, false));
        assertShows(a, VISIBLE, GONE);
        // Event type -5 with success true must hide both views.
        bus.post(new BookEvent(-5, "A", 50, true));
        assertShows(a, GONE, GONE);
        ((ViewGroup) list.getParent()).removeView(list);
        // Detaching the list must unregister row A from EventBus, so it stops receiving events.
        assertFalse(bus.isRegistered(a));
    }

    @Test
    public void downloadsPausesRestartsAndUpdates() throws Exception {
        HttpPicBookInfo book = book("A", "1");
        PicBookBuyItemHolder a = launch(book, book("B", "1"), book("../../x", "1"));
        // B's HEAD check returns 404, which must produce the off-shelves toast.
        click(1);
        await(() -> getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.book_offshelves_please_get_out), getTextOfLatestToast());
        click(2);
        // The server decodes the path back to "../../x", which resolves outside the served folder.
        // It answers 400, and the toast shows the status message.
        await(() -> getTextOfLatestToast().equals("Bad Request"));
        click(0);
        // Rebinding the row to B while A's check is under way must not stop A's download from
        // starting.
        a.bind(activity, book("B", "1"), 0, 0, true);
        await(() -> BookManager.isDownloading(book));
        // Rebinding to A must show progress, taken from BookManager's download state.
        a.bind(activity, book, 0, 0, true);
        assertShows(a, GONE, VISIBLE);
        // A click during the download pauses it, and the directly posted -1 event must restore the
        // download icon.
        click(0);
        shadowOf(getMainLooper()).idle();
        assertShows(a, VISIBLE, GONE);
        // A third click downloads A again from the start; the loop waits until the helper installs
        // A at version 0.
        click(0);
        await(() -> BookManager.isBookInstalled("A"));
        assertShows(a, GONE, GONE);
        // Raising the version to 1 makes installed version 0 out of date, so the next click
        // downloads again and installs version 1.
        book.version = 1;
        click(0);
        await(() -> BookManager.isBookUp2Date("A", 1, false));
    }

    @Test
    public void editsOrReadsAfterLevelPromptOncePerBook() {
        // All three books are installed at version 0, matching their default version, so clicks
        // lead toward reading rather than downloading.
        Arrays.asList("R1", "R2", "R3").forEach(code -> BookManager.install(code, 0));
        HttpPicBookInfo r1 = book("R1", ""), r2 = book("R2", "3");
        r2.selectType = 1;
        launch(r1, r2, book("R3", "2"));
        // In edit mode, a click toggles selection through the activity's listener and opens
        // nothing.
        toggleEdit();
        assertTrue(row(1).picEditImageView.isSelected());
        click(0);
        assertTrue(row(0).picEditImageView.isSelected());
        assertEquals(1, r1.selectType);
        assertNull(prompt());
        toggleEdit();
        assertEquals(INVISIBLE, row(0).picEditImageView.getVisibility());
        // The first click on R1, with no user level stored yet, must open the prompt with noLevel
        // true.
        click(0);
        assertTrue(prompt().requireArguments().getBoolean("noLevel"));
        // A second click on the same book skips the prompt and opens the reader, whose toast names
        // the book.
        click(0);
        assertEquals("阅读《R1》", getTextOfLatestToast());
        // commit writes the user level synchronously, before the next click reads it.
        activity.getSharedPreferences("user", 0).edit().putString("level", "2").commit();
        click(1);
        // With level 2 stored, R2's level 3 must give the prompt with noLevel false.
        assertFalse(prompt().requireArguments().getBoolean("noLevel"));
        click(1);
        assertEquals("阅读《R2》", getTextOfLatestToast());
        // R3's level 2 matches the stored level, so the book opens on the first click with no
        // prompt.
        click(2);
        assertEquals("阅读《R3》", getTextOfLatestToast());
    }
}
