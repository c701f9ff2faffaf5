/*
 * Plain ViewPager subclass that adds only the constructor needed to inflate it from XML
 * attributes.
 */
package pl.wm.mobilneapi.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for layouts (the gallery pager).
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
