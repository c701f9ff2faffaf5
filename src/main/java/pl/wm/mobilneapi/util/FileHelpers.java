package pl.wm.mobilneapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelpers {
    private FileHelpers() {
    }

    /**
     * Copies srcPath to dstPath and, if deleteSource, removes the source afterwards. Returns false
     * when the copy failed; errors are only logged.
     */
    public static boolean copyFile(String srcPath, String dstPath, boolean deleteSource) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return !deleteSource || new File(srcPath).delete();
    }
}
