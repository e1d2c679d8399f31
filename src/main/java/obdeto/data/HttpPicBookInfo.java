/*
 * Serializable book record passed through intents and fragment arguments. Its fields are public
 * and set directly, and two of them have getters.
 */
package obdeto.data;

import java.io.Serializable;

public class HttpPicBookInfo implements Serializable {
    public String bookCode, goodsName, coverUrl, lexileLevelCode, levelCode;
    public int version, selectType;
    public boolean available, publicResource;

    public String getBookCode() {
        return bookCode;
    }

    public boolean isPublicResource() {
        return publicResource;
    }
}
