package pl.wm.coreguide.modules.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

/**
 * Base of the list element pages. It loads the element whose id is stored under KEY_ELEMENT,
 * inflates getLayoutId(), then runs bind and setupViews; element is null for an unknown id.
 */
public abstract class WMListElementBaseFragment extends ContextFragment {

    public static final String KEY_ELEMENT = "WMListElementBaseFragment.KEY_ELEMENT";

    protected lists_elements element;

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            element = CustomMObjects.getListElement(getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bind(view);
        setupViews();
        return view;
    }

    protected void bind(View view) {
    }

    protected void setupViews() {
    }
}
