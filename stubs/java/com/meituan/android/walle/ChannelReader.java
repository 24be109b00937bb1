// Stand-in for walle's channel reader (com.meituan.android.walle.ChannelReader): reads the walle
// entry (id 0x71777777, a JSON object with "channel") from the APK Signing Block that sits just
// before the zip central directory. Returns null when the file cannot be read or has no such entry.
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ChannelReader {
    private static final int WALLE_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static ChannelInfo get(File apkFile) {
        try {
            String json = readWalleBlock(apkFile);
            if (json == null) {
                return null;
            }
            JSONObject info = new JSONObject(json);
            return info.has("channel") ? new ChannelInfo(info.getString("channel")) : null;
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    private static String readWalleBlock(File apkFile) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "r")) {
            // end of central directory: 22 bytes plus a comment of at most 0xffff bytes
            int tailSize = (int) Math.min(file.length(), 22 + 0xffff);
            ByteBuffer tail = read(file, file.length() - tailSize, tailSize);
            int eocd = -1;
            for (int i = tailSize - 22; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
            if (centralDirOffset < 32) {
                return null;
            }
            // the block ends with its size (8 bytes) and the 16-byte magic
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!SIG_BLOCK_MAGIC.equals(new String(magic, Charset.forName("US-ASCII")))) {
                return null;
            }
            // Unlike walle, the copy of this size at the block's start is never compared with it,
            // so a mismatch is not rejected.
            long blockSize = footer.getLong(0);
            long pairsStart = centralDirOffset - blockSize;
            if (blockSize < 24 || blockSize > Integer.MAX_VALUE || pairsStart < 0) {
                return null;
            }
            ByteBuffer pairs = read(file, pairsStart, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                if (length < 4 || length - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                if (id == WALLE_BLOCK_ID) {
                    return new String(value, Charset.forName("UTF-8"));
                }
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
