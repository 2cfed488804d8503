/*
 * Fixed directory on external storage for photos, plus a check that external storage is mounted
 * before it is used.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoUtil {
    /** 拍照的照片目录，相机把 zhaopian.jpg 写在这里 */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "bodoo");

    public static boolean hasSDCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
