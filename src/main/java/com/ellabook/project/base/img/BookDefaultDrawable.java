/*
 * Solid, fully opaque grey colour drawable with no other behaviour.
 */
package com.ellabook.project.base.img;

import android.graphics.drawable.ColorDrawable;

public class BookDefaultDrawable extends ColorDrawable {
    public BookDefaultDrawable() {
        super(0xFF9E9E9E);
    }
}
