package pl.wm.mobilneapi.wear.helpers;

import java.nio.charset.Charset;

/**
 * Text forms of wearable messages. Bytes and strings map one to one through ISO-8859-1, so a
 * binary payload survives "prefix:" + bytesToString(data) followed by stringToBytes.
 */
public final class MessageParser {

    private static final Charset BINARY = Charset.forName("ISO-8859-1");

    private MessageParser() {
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, BINARY);
    }

    public static byte[] stringToBytes(String string) {
        return string.getBytes(BINARY);
    }

    /**
     * Parses an image request "id:width:height:url"; the url keeps its own ':' characters.
     */
    public static ImageInfo ImageInfoFromString(String message) {
        String[] parts = message.split(":", 4);
        return new ImageInfo(Long.parseLong(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3]);
    }

    public static class ImageInfo {
        private final long id;
        private final int width;
        private final int height;
        private final String url;

        public ImageInfo(long id, int width, int height, String url) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.url = url;
        }

        public long getId() {
            return id;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }
    }
}
