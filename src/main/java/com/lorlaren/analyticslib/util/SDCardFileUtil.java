/*
 * Reads, writes, creates and deletes text files in the root of the primary external storage
 * directory. GetInstance records the mount state, the external storage path and the app's internal
 * files path on its first call only; later calls return the same object and ignore their context.
 * Each file method joins SDPath and the given name. Writes add newline-separated entries, so a
 * read returns all entries in UTF-8.
 */
package com.lorlaren.analyticslib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 关于文件存储的工具类
 */
public class SDCardFileUtil {
    private String SDPath;
    private String filePath;
    private Context context;

    /**
     * This reflects the mount state at the first GetInstance call only, and the file methods do
     * not consult it.
     */
    private boolean hasSD = false;

    /**
     * The shared instance keeps the Context from the first call for as long as the class stays
     * loaded.
     */
    private static SDCardFileUtil fileUtil = null;

    private static String className = "com.lorlaren.analyticslib.util.SDCardFileUtil";

    private SDCardFileUtil() {
    }

    /**
     * 获得实例
     *
     * @param context
     * @return
     */
    public static SDCardFileUtil GetInstance(Context context) {
        if (fileUtil == null) {
            fileUtil = new SDCardFileUtil();
            fileUtil.context = context;

            fileUtil.hasSD = Environment
                    .getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);

            fileUtil.SDPath = Environment.getExternalStorageDirectory()
                    .getPath();

            fileUtil.filePath = context.getFilesDir().getPath();
        }

        return fileUtil;

    }

    /**
     * 创建文件
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException {
        // The doubled separator gives paths such as /storage/emulated/0//log.txt, which
        // java.io.File normalizes. createNewFile throws an IOException to the caller if the parent
        // directory is missing.
        File file = new File(SDPath + "//" + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 删除文件
     *
     * @param fileName
     * @return
     */
    public boolean deleteSDFile(String fileName) {
        // Returns false when the file is missing, is a directory, or cannot be deleted.
        File file = new File(SDPath + "//" + fileName);

        // 如果文件存在，且不是目录，删除
        if (file.exists() && !file.isDirectory()) {
            return file.delete();
        }
        return false;
    }

    public String getFILESPATH() {
        return filePath;
    }

    public String getSDPATH() {
        return SDPath;
    }

    public boolean hasSD() {
        return hasSD;
    }

    /**
     * 取文件内容
     *
     * @param fileName
     * @return
     */
    public String readSDFile(String fileName) {
        // Reads one char at a time. On any exception it logs and returns what was read so far,
        // which is "" for a missing file.
        StringBuffer sb = new StringBuffer();
        File file = new File(SDPath + "//" + fileName);
        InputStreamReader fis;
        try {
            fis = new InputStreamReader(new FileInputStream(file), "utf-8");

            int c;
            while ((c = fis.read()) != -1) {
                sb.append((char) c);
            }
            fis.close();
        } catch (Exception e) {
            Log.e(className, e.toString());
        }
        return sb.toString();
    }

    public void writeSDFile(String fileName, String write_str) {
        File file = new File(SDPath + "//" + fileName);
        FileOutputStream fos;
        OutputStreamWriter osw;
        try {
            // The first write creates the file and writes the text as is. Later writes append it
            // with a leading "\n", so writing "a" then "b" leaves "a\nb" with no trailing newline.
            if (!file.exists()) {
                file.createNewFile();

                fos = new FileOutputStream(file);
                osw = new OutputStreamWriter(fos, "utf-8");
                osw.write(write_str);
            } else {
                fos = new FileOutputStream(file, true);// true表示以追加形式写文件
                osw = new OutputStreamWriter(fos, "utf-8");
                write_str = "\n" + write_str;
                osw.write(write_str);
                osw.flush();
            }
            // Closing the writer flushes it in both branches.
            osw.close();
        } catch (Exception e) {
            Log.e(className, e.toString());
        }
    }
}
