/*
 * Downloads a URL to a given file on a shared thread pool and reports success or failure through a
 * FileDownloadCallback. A single lazily created instance makes blocking calls on the inherited
 * okHttpClient directly rather than through Retrofit. downloadFile writes the bytes, inserts the
 * file into the MediaStore images and asks the media scanner to index it; downloadFileToChache
 * only writes the bytes. Both treat a download as done only on a 2xx status with the written
 * length matching any reported content length.
 */
package com.android.jiajuol.commonlib.biz.newBiz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.jiajuol.commonlib.biz.callbacks.FileDownloadCallback;
import com.android.jiajuol.commonlib.util.ImageFileUtil;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadBiz extends BaseBiz {
    private final static String TAG = "DownloadBiz";
    private static DownloadBiz downloadBiz;

    private DownloadBiz(Context context) {
        super(context);
    }

    /**
     * Only the context from the first call is used. Later calls return the same instance and
     * ignore their argument.
     */
    public static DownloadBiz getInstance(Context context) {
        if (downloadBiz == null) {
            synchronized (DownloadBiz.class) {
                if (downloadBiz == null) {
                    downloadBiz = new DownloadBiz(context);
                }
            }
        }
        return downloadBiz;
    }

    /**
     * Blocks the calling thread until the response arrives. On an IOException it returns null,
     * which makes the caller's response.body() throw and fall into its failure path.
     */
    private Response execute(Request request){
        try {
            Response response = okHttpClient.newCall(request).execute();
            JLog.d(TAG, "execute,response##" + response);
            return response;
        } catch (IOException e) {
            JLog.e(TAG,"",e);
            return null;
        }
    }

  /**
   * Errors while writing are logged and swallowed, so the caller only learns of them through the
   * length check that follows.
   */
  private void saveFileToCache(Response response, File file) throws IOException {
    // Copies the stream in 2048-byte chunks until read returns -1 at the end of the body.
    byte[] buf = new byte[2048];
    int len = 0;
    FileOutputStream fos = null;
    InputStream is = null;
    try {
      ImageFileUtil.createNewFile(file.getAbsolutePath());
      is = response.body().byteStream();
      fos = new FileOutputStream(file);
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }
      fos.flush();
    } catch (Exception e) {
      JLog.e("DownloadBiz",e.toString());
    } finally {
      try {
        if (is != null)
          is.close();
      } catch (IOException e) { }
      try {
        if (fos != null)
          fos.close();
      } catch (IOException e) { }
    }
  }

    private String saveFile(Response response, File file) throws IOException {
        byte[] buf = new byte[2048];
        int len = 0;
        RandomAccessFile RAFile =  null;
        InputStream is = null;
        try {
            // The old file is deleted because opening a RandomAccessFile in rw mode does not
            // truncate it. A shorter new download would otherwise leave stale bytes at the end and
            // fail the length check.
            if(file.isFile()&& file.exists()) {
                file.delete();
            }
            is = response.body().byteStream();
            RAFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            RAFile.seek(0);
            while ((len = is.read(buf)) != -1) {
                RAFile.write(buf, 0, len);
            }
            // Closed before the gallery insert so that the full data is on disk when MediaStore
            // reads the file.
            RAFile.close();
            try {
                // A FileNotFoundException from the insert is printed and ignored, so the scan
                // broadcast and the returned path still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            return file.getAbsolutePath();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

        }
    }

    public void downloadFile(final String url, final File target, final FileDownloadCallback callback) {
        ThreadPool.getMultipleThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread, so onDone and onFailure are also called on that thread,
                // not on the main thread.
                Request downloadRequest = new Request.Builder().url(url).build();
                Response response = null;
                long size = 0;
                boolean result = false;
                try {
                    response = execute(downloadRequest);
                    // contentLength is -1 when the server sends no length; the size check below
                    // then accepts any copy that completed without an exception.
                    size = response.body().contentLength();
                    // Any non-2xx status, such as 404, skips saving and reports failure.
                    if (200 <= response.code() && response.code() < 300) {
                        saveFile(response,target);
                        // Success means the bytes on disk equal the reported length, e.g. 51200
                        // reported and 51200 written, or no length was reported.
                        if(size == -1 || size == target.length()) {
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(result) {
                    callback.onDone();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

  /**
   * Like downloadFile, but it saves without the gallery insert or media scan.
   */
  public void downloadFileToChache(final String url, final File target, final FileDownloadCallback callback) {
    ThreadPool.getMultipleThreadPool().execute(new Runnable() {

      @Override
      public void run() {
        Request downloadRequest = new Request.Builder().url(url).build();
        Response response = null;
        boolean result = false;
        long size = 0;
        try {
          response = execute(downloadRequest);
          size = response.body().contentLength();
          if (200 <= response.code() && response.code() < 300) {
            saveFileToCache(response, target);
            if(size == -1 || size == target.length()) {
              result = true;
            }
          }
        } catch (Exception e) {
          JLog.e("downloadBiz",e.toString());
        }
        if(result) {
          callback.onDone();
        } else {
          callback.onFailure();
        }
      }
    });
  }
}
