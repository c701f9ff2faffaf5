/*
 * Shows a full-screen camera QR scanner and checks each scanned code against a quest point. Title,
 * subtitle and the quest and point ids arrive as arguments, and onCreate resolves the ids to
 * objects, with Long.MIN_VALUE meaning no id was given. The camera runs between onResume and
 * onPause. A matching scan saves the code and leaves the screen, opening the point's details when
 * the scan itself found the point. Any other scan shows a toast and resumes scanning two seconds
 * later.
 */
package pl.wm.coreguide.modules.quests;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.database.quests;
import pl.wm.database.quests_points;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

public class SOQuestPointScanner extends SODrawerBaseFragment implements ZXingScannerView.ResultHandler {
	public static final String TAG = "SOQuestPointScanner";
	public static final String TITLE = "SOQuestPointScanner.TITLE";
	public static final String SUBTITLE = "SOQuestPointScanner.SUBTITLE";
	public static final String QUEST = "SOQuestPointScanner.QUEST";
	public static final String POINT = "SOQuestPointScanner.POINT";
	private ZXingScannerView mScannerView;
	private String title;
	private String subtitle;

	private quests quest;
	private quests_points point;
	/**
	 * Long.MIN_VALUE marks a missing id; the three-argument newInstance passes it for the point.
	 */
	private long pointId = Long.MIN_VALUE;
	private long questId = Long.MIN_VALUE;

	public static SOQuestPointScanner newInstance(String title, String subtitle, long questId, long pointId) {
		SOQuestPointScanner result = new SOQuestPointScanner();

		Bundle bundle = new Bundle(4);
		bundle.putString(TITLE, title);
		bundle.putString(SUBTITLE, subtitle);
		bundle.putLong(QUEST, questId);
		bundle.putLong(POINT, pointId);
		result.setArguments(bundle);
		return result;
	}

	public static SOQuestPointScanner newInstance(String title, String subtitle, long questId) {
		return newInstance(title, subtitle, questId, Long.MIN_VALUE);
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
			title = getArguments().getString(TITLE, null);
			subtitle = getArguments().getString(SUBTITLE, null);
			questId = getArguments().getLong(QUEST, Long.MIN_VALUE);
			pointId = getArguments().getLong(POINT, Long.MIN_VALUE);
		}
		if (questId != Long.MIN_VALUE) {
			quest = MObjects.getQuest(questId);
		}
		if (pointId != Long.MIN_VALUE) {
			point = CustomMObjects.getQuestPoint(pointId);
		}
		setHasOptionsMenu(true);
		// Created once here and returned by every onCreateView, so the same scanner view is reused
		// when the fragment's view is rebuilt.
		mScannerView = new ZXingScannerView(getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing before the base call removes items already in the menu, leaving only what the
		// base class adds.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		// The raw text is hashed first; both the lookup and the match below use the hash, not the
		// text.
		String hash = quests_points.getHash(rawResult.getText());
		Log.v(TAG, rawResult.getText());
		// Without a point, the scan itself must identify one. Once found, the point stays in the
		// field, so later scans take the second branch even if this one did not match.
		if (point == null) {
			point = CustomMObjects.getQuestPointByQrHash(hash);
			if (point != null) {
				if (point.isQrRequired() && point.equalsQR(hash)) {
					UserDatabaseObjects.saveQr(hash);
					BaseActivity activity = (BaseActivity) getActivity();
					// The scanner is popped off the back stack before the details screen is set
					// up, so going back from details skips the scanner.
					activity.getSupportFragmentManager().popBackStack();
					activity.setupQuestPointDetailsView(quest, point);
					return;
				}
			}
		} else if (point.isQrRequired() && point.equalsQR(hash)) {
			UserDatabaseObjects.saveQr(hash);
			getActivity().onBackPressed();
			return;
		}
		Toast toast = Toast.makeText(getContext(), getString(R.string.quest_qr_wrong_code), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// The scanner takes no further result until resumeCameraPreview is called; the 2000 ms
		// delay keeps the toast readable before scanning resumes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mScannerView != null) {
					mScannerView.resumeCameraPreview(SOQuestPointScanner.this);
				}
			}
		}, 2000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mScannerView;
	}
}
