/*
 * Loads images through java.net.URL and encodes bitmaps as Base64 JPEG text.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PictureUtil {
    /** 读取本地（file://）或网络（http://）图片，失败时返回null */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        // try-with-resources closes the stream even when decoding fails; any exception, including
        // a malformed URL, becomes null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 图片的JPEG数据，Base64编码（上传的FileStreamData） */
    public static String getImgData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
