/*
 * Plays a video from the URL passed in the arguments on a SurfaceView inside a drawer fragment.
 * onCreate reads title, subtitle and URL; onCreateView inflates the layout, builds a MediaPlayer
 * and starts preparing it in the background. Playback needs both a surface and a prepared player,
 * tracked by the created and prepared flags, so whichever of surfaceCreated or onPrepared arrives
 * second calls start. onPause and onResume pause and resume playback, and onDestroyView releases
 * the player and clears both flags.
 */
package pl.wm.coreguide.modules.stream;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;

public class WMVideoStreamFragment extends SODrawerBaseFragment implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener {

	// constants
	public final static String TAG = WMVideoStreamFragment.class.getSimpleName();
	public final static String TITLE = TAG + ".TITLE";
	public final static String SUBTITLE = TAG + ".SUBTITLE";
	public final static String URL = TAG + ".URL";
	
	// data
	private String title;
	private String subtitle;
	private String url;

	// views
	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private int videoHeight;
	private int videoWidth;
	/**
	 * Together these gate playback: start runs only once both are true, so the order in which the
	 * surface and the preparation finish does not matter.
	 */
	private boolean created;
	private boolean prepared;
	
	/**
	 * Stores the three values in the argument bundle under the keys above, and onCreate reads them
	 * back from there.
	 */
	public static WMVideoStreamFragment newInstance(String title, String subtitle, String url) {
		WMVideoStreamFragment detailsFragment = new WMVideoStreamFragment();
		Bundle args = new Bundle(3);
		args.putString(TITLE, title);
		args.putString(SUBTITLE, subtitle);
		args.putString(URL, url);
		detailsFragment.setArguments(args);
		return detailsFragment;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.title = getArguments().getString(TITLE, null);
			this.subtitle = getArguments().getString(SUBTITLE, null);
			this.url = getArguments().getString(URL, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wm_video_stream, container, false);
		bind(v);
		setupViews();
		return v;
	}

	private void bind(View v) {
        surfaceView      = (SurfaceView) v.findViewById(R.id.surfaceview);
	}

	private void setupViews() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // A new player is built with each view; onDestroyView releases it again.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
         
        try {
			// If setting the source throws, the method returns before prepareAsync, so onPrepared
			// never fires, prepared stays false and neither surfaceCreated nor onResume will start
			// playback.
			mediaPlayer.setDataSource(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

        // Preparation runs in the background and reports back through onPrepared.
        mediaPlayer.prepareAsync();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only a prepared player is restarted here; before preparation ends, onPrepared or
		// surfaceCreated makes the first start.
		if(prepared && !mediaPlayer.isPlaying()){
			mediaPlayer.start();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A released player cannot be used again; the flags are reset so the next view, with its
		// fresh player, starts from the same state as the first.
		mediaPlayer.release();
		prepared = false;
		created = false;
	}

	private void start(){
		mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached before the surface is marked created, so start never runs
		// without a display.
		mediaPlayer.setDisplay(surfaceHolder);
		created = true;
		if(prepared){
			start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// Skipped when the fragment is no longer attached, since resizeView reads resources;
		// prepared then stays false.
		if(isAdded()){
			
			videoHeight = mp.getVideoHeight();
	        videoWidth = mp.getVideoWidth();
	        
			resizeView();
			prepared = true;
	        
			if(created){
				start();
			}
			
		}
		
	}

	// scales the surface to full screen width, keeping the video's aspect ratio
	private void resizeView() {
		
        // For a 1280x720 video prop is 0.5625, so on a screen 1080 px wide the height becomes 607
        // (607.5 truncated by the int cast).
        float prop = (float)videoHeight / videoWidth;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * prop);
        
        params.height = height;
        surfaceView.setLayoutParams(params);
        
        // The surface buffer is fixed to the same size as the view, so frames are scaled to
        // exactly that area.
        surfaceHolder.setFixedSize(width, height);
        
    }
	
}
