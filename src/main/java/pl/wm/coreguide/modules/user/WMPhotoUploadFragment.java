/*
 * Lets the logged-in user pick one photo, preview it and upload it as their avatar. Tapping the
 * image opens the picker activity for a result, and onActivityResult stores the returned file in
 * mFile. refreshMedia then shows a preview scaled down to at most 320 pixels wide. The upload
 * button sends mFile through MConnection, or opens the login screen when no user is stored. On
 * success the file goes to the drawer and into the image loader's disk cache under the user's
 * image URL; the screen is then left and a target fragment, if set, is told the avatar changed.
 */
package pl.wm.coreguide.modules.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import nl.changer.polypicker.Config;
import nl.changer.polypicker.ImagePickerActivity;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class WMPhotoUploadFragment extends SODrawerBaseFragment {

    public static final String TAG = "WMPhotoUploadFragment.TAG";

    /**
     * Argument keys for the toolbar title and subtitle, read in onCreate.
     */
    public static final String TITLE = "WMPhotoUploadFragment.TITLE";
    public static final String SUBTITLE = "WMPhotoUploadFragment.SUBTITLE";
    private String title;
    private String subtitle;

    private Button uploadButton;
    private ImageView avatarImageView;
    private RelativeLayout progressLayout;
    /**
     * Selection limit given to the picker, so at most one image comes back.
     */
    private static final int IMAGES_COUNT = 1;
    /**
     * Request code that onActivityResult uses to recognise the picker's reply.
     */
    private static final int PICKER_REQUEST = 666;
    /**
     * Last chosen photo, set in onActivityResult and read by uploadPhotos and the success
     * callback; it is null until a photo is picked.
     */
    private File mFile;



    public static WMPhotoUploadFragment newInstance(String title, String subtitle) {

        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        WMPhotoUploadFragment fragment = new WMPhotoUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {

            this.title = getArguments().getString(TITLE, null);
            this.subtitle = getArguments().getString(SUBTITLE, null);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_avatar, container, false);
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This screen has no toolbar actions, so any existing items are removed.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void bindViews(View rootView) {
        avatarImageView = (ImageView) rootView.findViewById(R.id.image1);
        uploadButton = (Button) rootView.findViewById(R.id.button_upload);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
    }

    private void setupViews() {


        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotos();
            }
        });
    }

    public void choosePhoto() {

        Intent intent = new Intent(getContext(), ImagePickerActivity.class);
        Config config = new Config.Builder()
                .setTabBackgroundColor(R.color.white)
                .setTabSelectionIndicatorColor(R.color.toolbar_color)
                .setCameraButtonColor(R.color.toolbar_color)
                .setSelectionLimit(IMAGES_COUNT)
                .build();
        // The config is set statically on the picker class, so it has to be in place before the
        // activity is started.
        ImagePickerActivity.setConfig(config);
        startActivityForResult(intent, PICKER_REQUEST);
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // A cancelled pick returns early, leaving mFile and the preview unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case PICKER_REQUEST: {
                // Extra under which the picker returns the selected image URIs; without it,
                // nothing changes.
                Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");

                if (parcelableUris == null) {
                    return;
                }

                // Java doesn't allow array casting, this is a little hack
                Uri[] uris = new Uri[parcelableUris.length];
                // System.arraycopy checks each element's runtime type, so it throws
                // ArrayStoreException if any element is not a Uri.
                System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

                // With the limit of one there is at most one URI. If several came back, the last
                // non-null one would win.
                for (Uri uri : uris) {
                    if (uri != null) {
                        mFile = new File(uri.getPath());
                    }
                }
                // If no non-null URI arrived, mFile keeps its earlier value and the old preview is
                // redrawn.
                refreshMedia(mFile);


                break;
            }
        }
    }

    private void refreshMedia(File mFile) {
        if (mFile != null && mFile.exists()) {

            // Caps the preview width while keeping the aspect ratio: a 1280x960 photo gets factor
            // 0.25 and becomes 320x240, while a 200-pixel-wide one keeps factor 1.
            int size = 320;
            float factor;
            Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
            if (bitmap.getWidth() > size) {
                factor = (float) size / bitmap.getWidth();
            } else {
                factor = 1f;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), true);
            avatarImageView.setImageBitmap(bitmap);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarImageView.setClickable(true);
        } else {
            // With no file, or a path that does not exist, the plus placeholder is shown instead.
            avatarImageView.setImageResource(R.drawable.plus);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    private void sendAvatar(File avatarFile) {
        // Blocks a second upload while one is pending. Both callbacks leave the screen, so the
        // button is not re-enabled. The user may leave it first: the toasts then use the
        // application context and the screen is not left again.
        final Context appContext = getContext().getApplicationContext();
        uploadButton.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);

        // The request runs asynchronously; exactly one of the two callbacks below reports the
        // result.
        MConnection.get().sendAvatar(avatarFile, new MBaseCallback<MBase>() {

            @Override
            public void onMError(String message) {
                Toast.makeText(appContext, appContext.getString(R.string.upload_failure_single), Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            protected void onMSuccess(MBase baseResponse) {
                // URL built from the stored user id. Saving the local file under this key in the
                // disk cache means later loads of that URL show the new picture without
                // downloading it.
                String imageUrl = MHelper.getUserImageUrl(UserPreferences.getInstance().getId());
                FileInputStream avatarStream = null;

                try {
                    // The drawer receives the file before the cache write, so it still gets the
                    // new avatar if the cache write throws.
                    DrawerManager.getInstance().setAvatar(mFile);
                    avatarStream = new FileInputStream(mFile);
                    ImageLoader.getInstance().getDiskCache().save(imageUrl, avatarStream, new IoUtils.CopyListener() {
                        @Override
                        public boolean onBytesCopied(int current, int total) {
                            // Returning true lets the copy run to the end instead of being
                            // cancelled.
                            return true;
                        }
                    });
                } catch (IOException e) {
                    // Drop the old cached avatar so the new one is fetched from the server.
                    ImageLoader.getInstance().getDiskCache().remove(imageUrl);
                } finally {
                    // Runs whether or not the save failed; avatarStream is still null when opening
                    // the file threw.
                    IoUtils.closeSilently(avatarStream);
                }

                Toast.makeText(appContext, appContext.getString(R.string.upload_success_single), Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

                // Assumes the target fragment, set with setTargetFragment, is a WMUserFragment;
                // the cast fails otherwise.
                if (getTargetFragment() != null) {
                    ((WMUserFragment)getTargetFragment()).onAvatarChanged();
                }
            }
        });

    }

    public void uploadPhotos() {
        // Without a stored user the login screen opens; with a user, the chosen file is uploaded,
        // or a toast asks for a photo when none was picked.
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else if (mFile != null) {
            sendAvatar(mFile);
        } else {
            Toast.makeText(getContext(), getString(R.string.upload_choose_photo), Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public String getTitle() {
        // Title and subtitle come from the arguments read in onCreate, and are null when none were
        // given.
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
