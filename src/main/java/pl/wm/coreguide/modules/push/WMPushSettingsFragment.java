/*
 * Builds the push settings screen from SODeviceSettings and the push_category table. The switch
 * and the check boxes start from the stored state. Each change writes the state back and then
 * calls MConnection.registerGCM with the stored enabled flag and category ids. Category boxes are
 * created in code inside push_categories, each tagged with its category id, and kept in
 * categoryBoxes, which saveCategories reads to rebuild the id list. Title and subtitle arrive as
 * arguments from newInstance and are read in onCreate.
 */
package pl.wm.coreguide.modules.push;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.database.push_category;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MConnection;

/**
 * Push message settings: on/off and one check box per push_category. Every change is saved in
 * SODeviceSettings and sent to the server with the device's registration.
 */
public class WMPushSettingsFragment extends SODrawerBaseFragment {

    public static final String TAG = "WMPushSettingsFragment";
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";

    private String title;
    private String subtitle;

    private SwitchCompat pushSwitch;
    private LinearLayout categoriesLayout;
    /**
     * Holds only the boxes of the current view. setupViews clears and refills it each time the
     * view is created.
     */
    private final List<CheckBox> categoryBoxes = new ArrayList<>();

    public static WMPushSettingsFragment newInstance(String title, String subtitle) {
        WMPushSettingsFragment fragment = new WMPushSettingsFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        fragment.setArguments(args);
        return fragment;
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
            // A missing key, or no arguments at all, leaves the field null, so getTitle and
            // getSubtitle then return null.
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_settings, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        pushSwitch = (SwitchCompat) view.findViewById(R.id.push_enable);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.push_categories);
    }

    private void setupViews() {
        SODeviceSettings settings = SODeviceSettings.getInstance();
        List<Long> checked = settings.getCategories();

        // Set before the listener is attached, so restoring the stored state neither saves
        // settings nor registers again.
        pushSwitch.setChecked(settings.isPushEnable());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SODeviceSettings.getInstance().setPushEnable(isChecked);
                // The flag is saved first so that register reads the new value. The category list
                // it sends is the stored one, which the switch does not change.
                updateCategoriesEnabled();
                register();
            }
        });

        CompoundButton.OnCheckedChangeListener categoryListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveCategories();
                register();
            }
        };
        // Needed because setupViews runs with each onCreateView. Without clearing, boxes from a
        // destroyed view would stay in the list and saveCategories would read them.
        categoryBoxes.clear();
        categoriesLayout.removeAllViews();
        for (push_category category : MObjects.getDaoSession().getPush_categoryDao().loadAll()) {
            CheckBox box = new CheckBox(getContext());
            box.setText(category.getName());
            // The tag holds the category id as a Long, which saveCategories casts back. contains
            // below compares Long values, so stored ids match by value.
            box.setTag(category.getId());
            // setChecked comes before setOnCheckedChangeListener, so restoring stored choices
            // triggers no save or registration.
            box.setChecked(checked.contains(category.getId()));
            box.setOnCheckedChangeListener(categoryListener);
            categoriesLayout.addView(box);
            categoryBoxes.add(box);
        }
        // Disables every box when the restored switch is off.
        updateCategoriesEnabled();
    }

    /**
     * Categories can be chosen only while push messages are on.
     */
    private void updateCategoriesEnabled() {
        for (CheckBox box : categoryBoxes) {
            box.setEnabled(pushSwitch.isChecked());
        }
    }

    private void saveCategories() {
        List<Long> ids = new ArrayList<>();
        for (CheckBox box : categoryBoxes) {
            if (box.isChecked()) {
                // Ids keep the order of the boxes, which is the order loadAll returned.
                ids.add((Long) box.getTag());
            }
        }
        SODeviceSettings.getInstance().setCategories(ids);
    }

    private void register() {
        // Reads from SODeviceSettings rather than from the views, so it sends exactly what was
        // just stored.
        MConnection.get().registerGCM(
                SODeviceSettings.getInstance().isPushEnable(),
                SODeviceSettings.getInstance().getCategories());
    }
}
