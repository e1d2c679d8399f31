package ellax.bookmanager;

/** eventType: -1 paused, -3 downloading, -2 done, -4 failed. */
public class BookEvent {
    public int eventType, progress;
    public String bookCode;
    public boolean success;

    public BookEvent(int eventType, String bookCode, int progress, boolean success) {
        this.eventType = eventType;
        this.bookCode = bookCode;
        this.progress = progress;
        this.success = success;
    }
}
