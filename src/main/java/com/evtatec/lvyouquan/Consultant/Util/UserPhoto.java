/*
 * Saves the bitmap carried in a result Intent as a JPEG file in PhotoUtil.PHOTO_DIR and returns
 * its path.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserPhoto {
    /**
     * 保存裁剪结果（extra "data" 中的图片），返回文件路径；没有图片或保存失败时返回null
     */
    public static String doPickedPhoto(Intent data) {
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            return null;
        }
        PhotoUtil.PHOTO_DIR.mkdirs();
        // The current time in milliseconds in the name, as in head_<millis>.jpg, puts each save in
        // a new file.
        File file = new File(PhotoUtil.PHOTO_DIR, "head_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
