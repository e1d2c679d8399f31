/*
 * Plain event posted on EventBus by the downloader. It carries a book code, an event type, a
 * progress percentage and a success flag.
 */
package ellax.bookmanager;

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
