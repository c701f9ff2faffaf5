package pl.wm.coreguide.fragments;

import de.greenrobot.event.EventBus;

/**
 * Drawer screen that receives EventBus events while it is started. Subclasses declare their
 * public onEvent(...) handlers; EventBus refuses a subscriber without one.
 */
public abstract class WMEventBusFragment extends SODrawerBaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
