package pl.wm.coreguide.modules.newmap;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.modules.map.BaseMapHelper;

/**
 * A drawer screen with a Google map under its own layout (one object's map). map is set when the
 * map is ready; subclasses call super.onMapReady first.
 */
public abstract class BaseMapFragment extends SODrawerBaseFragment implements OnMapReadyCallback {

    protected GoogleMap map;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseMapHelper.attachMap(this, view, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    protected int dpToPx(int dp) {
        return BaseMapHelper.dpToPx(getContext(), dp);
    }
}
