/*
 * Lets a signed-in user attach photos, a title and text to an item, then sends them to the server
 * as a multipart form. The item id comes from saved state or the intent extra; without an id, or
 * with no stored item for it, the activity finishes. The picker's results in onActivityResult are
 * added to mMedia, and refreshMedia shows them in three thumbnail slots and rebuilds mFile with
 * one resized PNG per photo in the cache directory. The upload button starts SendRaportTask, which
 * sends the fields and mFile in the background, shows the result in a toast and closes the
 * activity.
 */
package pl.wm.coreguide.modules.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.helper.MultipartUtility;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.database.objects;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class SOSendPhotoActivity extends SOBaseActivity {
    /**
     * Key for the item id in both the intent extras and the saved state.
     */
    private static final String OBJECT = "SOSendPhotoActivity.OBJECT";
    /**
     * Request code that onActivityResult matches to pick out the picker's result.
     */
    private static final int IMAGE_CHOOSER = 666;

    private Toolbar toolbar;
    private EditText title;
    private EditText content;
    private Button upload;

    private RelativeLayout progressLayout;

    private ImageView[] images = new ImageView[3];

    private long idRestaurant = -1;

    /**
     * Picked image URIs in selection order; mFile holds the upload files built from them, without
     * the ones that failed to decode.
     */
    private ArrayList<Uri> mMedia = new ArrayList<Uri>();
    private ArrayList<File> mFile = new ArrayList<File>();


    public static void start(Context context, long id) {
        Intent intent = new Intent(context, SOSendPhotoActivity.class);
        intent.putExtra(OBJECT, id);
        context.startActivity(intent);
    }

    public void choosePhoto(View view) {
        Intent intent = new Intent(this, ImagePickerActivity.class);

        // The limit is what is left of three slots, e.g. 1 picked allows 2 more; with all three
        // filled it goes back to 3, because onActivityResult then replaces the whole set.
        int size = 3 - mMedia.size();
        if (mMedia.size() == 3) {
            size = 3;
        }

        Config config = new Config.Builder()
                .setTabBackgroundColor(R.color.white)
                .setTabSelectionIndicatorColor(R.color.toolbar_color)
                .setCameraButtonColor(R.color.toolbar_color)
                .setSelectionLimit(size)
                .build();
        // The picker reads its configuration from this static setter, so it is set before the
        // picker starts.
        ImagePickerActivity.setConfig(config);

        startActivityForResult(intent, IMAGE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_CHOOSER) {

            // With no URIs in the result, the current selection and files stay unchanged.
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");

            if (parcelableUris == null) {
                return;
            }

            // Java doesn't allow array casting, this is a little hack
            Uri[] uris = new Uri[parcelableUris.length];
            // arraycopy checks each element as it stores it, so every returned element must be a
            // Uri.
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

            // A full set of three is replaced by the new pick rather than added to.
            if (mMedia.size() == 3) {
                mMedia.clear();
                mFile.clear();
            }

            for (Uri uri : uris) {
                Log.i("log", " uri: " + uri);
                mMedia.add(uri);
            }

            if ( mMedia.size() > 0 ) {
                refreshMedia();
            }
        }
    }

    private void refreshMedia() {
        // Slots with a picked image show the full-size decoded bitmap, cropped to fill the slot,
        // and the rest show the plus drawable; a URI past the third is not shown but still gets an
        // upload file below.
        for (int i = 0; i < images.length; i++) {

            if (i < mMedia.size()) {
                try {
                    InputStream streamBackground = getContentResolver().openInputStream(Uri.parse("file://" + mMedia.get(i)));
                    Bitmap background = BitmapFactory.decodeStream(streamBackground);
                    streamBackground.close();
                    images[i].setImageBitmap(background);
                    images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    images[i].setClickable(true);
                } catch (FileNotFoundException e) {
                    Log.e("log", "_" + e.toString());
                } catch (IOException e) {
                    Log.e("log", "_" + e.toString());
                }
            } else {
                images[i].setImageResource(R.drawable.plus);
                images[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        // the upload files are rebuilt from all selected media
        mFile.clear();
        for (Uri uri : mMedia) {
            Bitmap bitmap = null;
            try {

                if ( bitmap != null ) {
                    bitmap.recycle();
                }

                // The resized PNG is written to a file in the cache directory, and that same
                // file is uploaded.
                File uploadFile = new File(getCacheDir(), "upload_" + mFile.size() + ".png");

                // The name above uses the count of files written so far, so names stay in sequence
                // (upload_0, upload_1, ...) even when a photo fails to decode, and each rebuild
                // overwrites the files of the last one.
                InputStream stream = getContentResolver().openInputStream(Uri.parse("file://" + uri));
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();

                if (bitmap != null) {
                    // The width becomes 500 pixels with the aspect ratio kept, e.g. 2000x1000
                    // becomes 500x250.
                    bitmap = getResizedBitmap(bitmap, 500);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 does not lower image quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

                    byte[] bitMapData = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(uploadFile);
                    fos.write(bitMapData);
                    fos.flush();
                    fos.close();

                    // Only decoded images get a file, so mFile can be shorter than mMedia.
                    mFile.add(uploadFile);
                }
            } catch (IOException e) {
                Log.e("log", "_" + e.toString());
            }
        }
    }

    /**
     * Sets the width to maxSize and gets the height by dividing it by the width/height ratio,
     * truncated; e.g. 1000x500 with 500 gives 500x250, and smaller images are scaled up, so
     * 250x100 becomes 500x200.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();

            float bitmapRatio = (float) width / (float) height;
            if (bitmapRatio > 0) {
                width = maxSize;
                height = (int) (width / bitmapRatio);
            } else {
                height = maxSize;
                width = (int) (height * bitmapRatio);
            }
            image = Bitmap.createScaledBitmap(image, width, height, true);
        }
        return image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_media);

        bind();

        // Slots are filled in this order, matching the order of mMedia.
        images[0] = (ImageView) findViewById(R.id.image1);
        images[1] = (ImageView) findViewById(R.id.image2);
        images[2] = (ImageView) findViewById(R.id.image3);

        setupStatusBarColor();
        setupBackArrow();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_upload_media), false, true));
        }

        // The saved id takes precedence over the intent extra; -1 means neither source had one.
        if (savedInstanceState != null) {
            idRestaurant = savedInstanceState.getLong(OBJECT, -1);
        }

        if (idRestaurant == -1) {
            idRestaurant = getIntent().getLongExtra(OBJECT, -1);
        }

        if (idRestaurant == -1) {
            finish();
            return;
        } else {
            setupViews();
        }

    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        upload = (Button) findViewById(R.id.button_upload);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotos();
            }
        });
    }

    public void setupStatusBarColor() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
    }

    private void setupBackArrow() {
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard of the focused field before the activity is paused.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    private void setupViews() {
        objects obj = MObjects.getObject(idRestaurant);
        // An id with no stored item also closes the activity; otherwise the item name fills the
        // title, which is enough on its own to pass the check in uploadPhotos.
        if (obj == null) {
            finish();
        } else {
            title.setText(obj.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(OBJECT, idRestaurant);
        super.onSaveInstanceState(outState);
    }


    public void uploadPhotos() {
        // With no signed-in user the login screen opens and nothing is sent; otherwise a send
        // needs at least one prepared file or a non-empty title, while the content may be empty.
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(this, null);
            return;
        } else if ( mFile.size() > 0 || title.getText().length() != 0 ) {
            // The string given to execute is not read by doInBackground.
            new SendRaportTask(this, title.getText().toString(), content.getText().toString(), idRestaurant).execute("");
        } else {
            Toast.makeText(this, getString(R.string.upload_no_title_or_photo), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner class that reads the enclosing activity's mFile and changes its upload button and
     * progress layout.
     */
    class SendRaportTask extends AsyncTask<String, Void, Boolean> {
        private Context context;

        private String title;
        private String text;
        private long id;

        SendRaportTask(Context context, String title, String text, long id) {
            this.context = context;
            this.title = title;
            this.text = text;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is not made clickable again because onPostExecute finishes the activity
            // on both success and failure.
            upload.setClickable(false);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String charset = "UTF-8";
            Configuration configuration = new Configuration.Builder(context).create();

            // The endpoint is the configured server URL followed by the contact path and the app
            // id.
            String requestURL = configuration.getServerUrl() + "api/user/contact/app/" + configuration.getAppId();

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("author", UserPreferences.getInstance().getName());
                multipart.addFormField("title", title);
                multipart.addFormField("text", text);
                multipart.addFormField("item", "object");
                multipart.addFormField("item_id", "" + id);
                Log.e("log id", "" + id);

                int i = 0;
                // Files are sent as image_0, image_1, ... in mFile order.
                for (File file : mFile) {
                    multipart.addFilePart("image_" + i, file);
                    Log.e("log", "i_" + i);
                    i++;
                }

                List<String> response = multipart.finish();

                // The reply lines are only logged; success means the request finished without an
                // IOException, whatever the reply says.
                Log.e("log", "SERVER REPLIED:");
                text = null;
                for (String line : response) {
                    Log.e("log", "_" + line);
                    text = text + line;
                }

                return true;

            } catch (IOException ex) {
                Log.e("log", "_" + ex);
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Shows the success or failure message, then closes the activity in either case.
            String s = success ? getString(R.string.upload_success) : getString(R.string.upload_failure);
            Toast.makeText(SOSendPhotoActivity.this, s, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
