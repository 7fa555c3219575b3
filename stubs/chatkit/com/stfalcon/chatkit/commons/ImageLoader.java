/*
 * Stand-in for the ChatKit UI library, which no registry here serves: only the members that the
 * SDK calls, written from its callers.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
