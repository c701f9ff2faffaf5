/*
 * Sends one multipart/form-data POST over HttpURLConnection. The constructor opens the connection
 * and its output stream, so each addFormField and addFilePart call writes its part straight into
 * the request body. finish must come last: it writes the closing boundary, closes the stream,
 * checks the status and returns the answer as lines. Because finish closes the stream, no parts
 * can be added after it.
 */
package pl.wm.coreguide.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST over HttpURLConnection: add fields and files, then finish() sends
 * it and returns the answer's lines. Any status but 200 is an IOException.
 */
public class MultipartUtility {

    private static final String CRLF = "\r\n";

    /**
     * Each part starts with "--" plus this boundary, and finish ends the body with "--" plus the
     * boundary plus "--".
     */
    private final String boundary = "----" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The request properties have to be set before getOutputStream, because HttpURLConnection
        // does not accept them once it is connected.
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // A text part: its headers, an empty line, the value, then CRLF before the next boundary.
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + charset + CRLF + CRLF + value + CRLF);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + file.getName() + "\"" + CRLF + "Content-Type: application/octet-stream" + CRLF + CRLF);
        // The file is copied to the request in 8 KB chunks instead of being read whole into
        // memory.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The file is closed even when reading or writing fails.
            in.close();
        }
        // The CRLF ends the file data before the next boundary.
        write(CRLF);
    }

    public List<String> finish() throws IOException {
        // The trailing "--" marks the end of the whole body.
        write("--" + boundary + "--" + CRLF);
        out.close();
        // getResponseCode waits for the server's answer after the body has been sent.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> lines = new ArrayList<>();
        // The answer is decoded with the same charset the parts were written in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return lines;
    }

    private void write(String text) throws IOException {
        // All text of the body, headers included, is encoded in the charset given to the
        // constructor.
        out.write(text.getBytes(charset));
    }
}
