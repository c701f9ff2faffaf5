package pl.wm.coreguide.view.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;

/**
 * ScrollView of a details page inside a DragTopLayout: on every scroll it tells the host whether
 * it is back at the top, so the panel drags only then.
 */
public class DragScrollView extends ScrollView {
    private IInteractionInterfaceMP interactionInterface;

    public DragScrollView(Context context) {
        super(context);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterface(IInteractionInterfaceMP interactionInterface) {
        this.interactionInterface = interactionInterface;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (interactionInterface != null) {
            interactionInterface.onTouchModeChange(AttachUtil.isScrollViewAttach(this));
        }
    }
}
