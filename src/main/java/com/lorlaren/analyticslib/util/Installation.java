/*
 * Returns a per-installation id. The first call ever writes a random UUID into a file in the app's
 * private files directory. The first call in each process reads that file and caches its text in
 * sID, which every later call returns. The method is synchronized, so concurrent first calls
 * cannot both create the file.
 */
package com.lorlaren.analyticslib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装标识：首次调用时生成随机id，保存在应用私有文件中，卸载前保持不变
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes, "UTF-8");
            } catch (IOException e) {
                // I/O failures surface as an unchecked RuntimeException; sID stays null, so the
                // next call tries the file again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
