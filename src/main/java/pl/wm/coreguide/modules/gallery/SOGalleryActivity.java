/*
 * Full-screen image viewer that shows either one image URL or a list of URLs in a ViewPager with a
 * circle indicator. The static start methods put the subtitle, the URL or list and a start index
 * into the intent. onCreate reads them back from saved state or the intent, and setupGallery
 * builds the pager. If the subtitle equals the stored user name, a menu action opens a one-image
 * picker. The picked file is uploaded through MConnection. On success the drawer avatar and the
 * image disk cache are updated, and the gallery is rebuilt around the stored user image.
 */
package pl.wm.coreguide.modules.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class SOGalleryActivity extends SOBaseActivity {

    /**
     * The same keys serve as intent extras and as saved-state keys, so onCreate can read either
     * source with them.
     */
    private static final String SUBTITLE = "SOGalleryActivity.SUBTITLE";
    private static final String INDEX = "SOGalleryActivity.INDEX";
    private static final String IMAGE_URL = "SOGalleryActivity.IMAGE_URL";
    private static final String IMAGE_URLS = "SOGalleryActivity.IMAGE_URLS";
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private static final int PICKER_REQUEST = 666;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ViewPager viewPagger;
    private CircleIndicator circleIndicator;
    private String imageUrl;
    private String subtitle;
    private ArrayList<String> images;
    private WebView webView;
    private static final int IMAGES_COUNT = 1;
    private int index;
    private File mFile;
    private static final int CHANGEAVATAR = 14;


    /**
     * Single-image entry point; the fade pair is applied right after startActivity so that it
     * replaces the default transition.
     */
    public static void start(Activity activity, String subtitle, String imageUrl) {
        Intent intent = new Intent(activity, SOGalleryActivity.class);
        intent.putExtra(SUBTITLE, subtitle);
        intent.putExtra(IMAGE_URL, imageUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);

    }

    public static void start(Activity activity, String subtitle, ArrayList<String> gallery) {
        start(activity, subtitle, gallery, 0);
    }

    /**
     * List entry point; index becomes the page selected in setupGallery, and the list is shown
     * only when no single URL was given.
     */
    public static void start(Activity activity, String subtitle, ArrayList<String> gallery, int index) {
        Intent intent = new Intent(activity, SOGalleryActivity.class);
        intent.putExtra(SUBTITLE, subtitle);
        intent.putStringArrayListExtra(IMAGE_URLS, gallery);
        intent.putExtra(INDEX, index);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity activity, View view, String subtitle, String imageUrl) {
        start(activity, subtitle, imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        bind();
        setupStatusBarColor();
        setupBackArrow();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_gallery), true, true));
        }
        // Saved state wins over the intent for all four values; subtitle and imageUrl then fall
        // back to the intent if the bundle held null for them, while images and index do not.
        if (savedInstanceState != null) {
            subtitle = savedInstanceState.getString(SUBTITLE, null);
            imageUrl = savedInstanceState.getString(IMAGE_URL, null);
            images = savedInstanceState.getStringArrayList(IMAGE_URLS);
            index = savedInstanceState.getInt(INDEX, 0);
        } else {
            images = getIntent().getStringArrayListExtra(IMAGE_URLS);
            index = getIntent().getIntExtra(INDEX, 0);
        }
        if (subtitle == null) {
            subtitle = getIntent().getStringExtra(SUBTITLE);
        }
        if (imageUrl == null) {
            imageUrl = getIntent().getStringExtra(IMAGE_URL);
        }


        // Runs last because it needs every field set above to decide between finishing and
        // building the pager.
        setupGallery();
    }

    /**
     * Closes with the same fade pair used on opening and on back press.
     */
    private void customFinish() {
        finish();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The change-avatar menu is inflated only when the subtitle equals the name in
        // UserPreferences; returning true still shows an empty menu otherwise.
        if (subtitle != null && subtitle.equals(UserPreferences.getInstance().getName())) {
            getMenuInflater().inflate(R.menu.gallery_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is also passed to super, so any base-class handling still runs.
        if (item.getItemId() == R.id.change_avatar) {
            choosePhoto();
        }
        return super.onOptionsItemSelected(item);

    }


    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        viewPagger = (ViewPager) findViewById(R.id.pagerGallery);
        circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
    }

    public void setupStatusBarColor() {
        // On KitKat and later the toolbar is padded down by the status bar height from
        // getStatusBarHeight, which gives 0 when the platform dimen is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.gallery_toolbar_color));
    }

    public void choosePhoto() {
        Intent intent = new Intent(this, ImagePickerActivity.class);

        // The config is set statically on the picker before it starts, with a selection limit of
        // IMAGES_COUNT (1), so normally one URI comes back.
        Config config = new Config.Builder()
                .setTabBackgroundColor(R.color.white)
                .setTabSelectionIndicatorColor(R.color.toolbar_color)
                .setCameraButtonColor(R.color.toolbar_color)
                .setSelectionLimit(IMAGES_COUNT)
                .build();
        ImagePickerActivity.setConfig(config);

        startActivityForResult(intent, PICKER_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results for other requests fall through with no effect.
        if (resultCode == Activity.RESULT_OK && requestCode == PICKER_REQUEST) {
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");

            if (parcelableUris == null) {
                return;
            }

            // Java doesn't allow array casting, this is a little hack
            Uri[] uris = new Uri[parcelableUris.length];
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

            // mFile takes the path of each non-null URI in turn, so it ends as the last one, which
            // with a limit of one is the only one.
            for (Uri uri : uris) {
                if (uri != null) {
                    mFile = new File(uri.getPath());
                }
            }
            // The progress bar stays visible until either callback in sendAvatar hides it.
            sendAvatar(mFile);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void sendAvatar(File file) {
        // On success the new file is pushed to the drawer and the disk cache, then the gallery is
        // rebuilt; on error only a toast is shown.
        MConnection.get().sendAvatar(file, new MBaseCallback<MBase>() {
            @Override
            protected void onMSuccess(MBase base) {
                String userImageUrl = MHelper.getUserImageUrl(UserPreferences.getInstance().getId());
                FileInputStream avatarStream = null;
                try {
                    // The file is saved into the disk cache under the user image URL, so later
                    // loads of that URL get the new picture without a download; returning true
                    // from the listener lets the copy run to the end.
                    DrawerManager.getInstance().setAvatar(mFile);
                    avatarStream = new FileInputStream(mFile);
                    ImageLoader.getInstance().getDiskCache().save(userImageUrl, avatarStream, new IoUtils.CopyListener() {
                        @Override
                        public boolean onBytesCopied(int current, int total) {
                            return true;
                        }
                    });
                } catch (IOException e) {
                    // Drop the old cached avatar so the new one is fetched from the server.
                    ImageLoader.getInstance().getDiskCache().remove(userImageUrl);
                } finally {
                    IoUtils.closeSilently(avatarStream);
                }
                // The pager is rebuilt in single-URL mode from the user image stored in
                // UserPreferences, which replaces any list that was shown before.
                imageUrl = UserPreferences.getInstance().getUserImage();
                setupGallery();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onMError(String message) {
                Toast.makeText(getApplicationContext(), getString(R.string.upload_failure_single), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupBackArrow() {
        setSupportActionBar(toolbar);
        // The thin X icon acts as the close button and routes through customFinish, so the fade
        // pair is applied.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, getResources().getColor(R.color.toolbar_menu_special), MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFinish();
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setupGallery() {
        // The activity finishes when neither source has anything to show; a non-null imageUrl
        // takes priority, so imageUrl "a" with images ["b","c"] gives one page for "a".
        if (imageUrl == null && (images == null || images.size() == 0)) {
            customFinish();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(subtitle == null ? null : SOHelper.actionBarText(this, subtitle, true, false));
            }
            SOGalleryPagerAdapter pagerAdapter = new SOGalleryPagerAdapter(getSupportFragmentManager(), imageUrl == null ? images : Arrays.asList(imageUrl));
            viewPagger.setAdapter(pagerAdapter);
            circleIndicator.setViewPager(viewPagger);
            // Called again after an avatar upload, so the saved index is reapplied to the new
            // adapter.
            viewPagger.setCurrentItem(index);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These four values are the ones onCreate restores before it falls back to the intent.
        outState.putString(SUBTITLE, subtitle);
        outState.putString(IMAGE_URL, imageUrl);
        outState.putStringArrayList(IMAGE_URLS, images);
        outState.putInt(INDEX, index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the fade pair after the default back handling, which finishes the activity.
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }
}
