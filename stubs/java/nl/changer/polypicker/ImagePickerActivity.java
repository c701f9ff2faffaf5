// Stand-in for poly-picker's ImagePickerActivity (poly-picker is not served on Maven Central). The choosing
// is left to the system's image picker (ACTION_GET_CONTENT, several allowed); the images chosen there, at most
// the configured selection limit, come back as a Uri[] under EXTRA_IMAGE_URIS, each one a local file path (as
// poly-picker gives them): a content URI's image is copied into the cache first.
package nl.changer.polypicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {
    public static final String EXTRA_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";
    private static final int PICK_REQUEST = 1;

    private static Config config = new Config.Builder().build();

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config == null ? new Config.Builder().build() : config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getSelectionLimit() > 1);
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        while (uris.size() > config.getSelectionLimit()) {
            uris.remove(uris.size() - 1);
        }
        for (int i = 0; i < uris.size(); i++) {
            uris.set(i, Uri.parse(localPath(uris.get(i), i)));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, uris.toArray(new Uri[uris.size()])));
        finish();
    }

    private String localPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File copy = new File(getCacheDir(), "picked-" + System.currentTimeMillis() + "-" + index);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return uri.getPath();
        }
        return copy.getPath();
    }
}
