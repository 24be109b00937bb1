// Stand-in for the app's API server: the placeholder images it serves under /img/ (one solid
// ellipse on a pale ground, in a colour taken from the image name), encoded as PNG by hand.
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    /** A w x h RGB image of one filled ellipse whose hue follows the hash of name. */
    static byte[] placeholder(String name, int w, int h) {
        float hue = ((name.hashCode() & 0x7fffffff) % 360) / 60f;
        int[] shape = hsv(hue, 0.55f, 0.85f), ground = hsv(hue, 0.12f, 0.97f);
        byte[] raw = new byte[(w * 3 + 1) * h];
        double cx = w / 2.0, cy = h / 2.0, rx = w * 0.35, ry = h * 0.35;
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry;
                int[] c = dx * dx + dy * dy <= 1 ? shape : ground;
                raw[i++] = (byte) c[0];
                raw[i++] = (byte) c[1];
                raw[i++] = (byte) c[2];
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** hue in [0, 6) */
    private static int[] hsv(float hue, float s, float v) {
        float f = hue - (int) hue, p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        float[] c = rgb[(int) hue % 6];
        return new int[] {(int) (c[0] * 255), (int) (c[1] * 255), (int) (c[2] * 255)};
    }
}
