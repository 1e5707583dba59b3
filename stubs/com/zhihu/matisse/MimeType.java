// Stand-in for Matisse (com.zhihu.matisse.MimeType):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** The picture types the picker offers. */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    WEBP("image/webp");

    final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
