package pl.wm.coreguide.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * Checkable floating button of the map screens. The checked state is shown through the selected
 * state (a selector as its image), and the button shrinks away while the details panel slides
 * over the map.
 */
public class NSFloatingButton extends FloatingActionButton {
    private boolean checked;

    public NSFloatingButton(Context context) {
        super(context);
    }

    public NSFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void changeState(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips the checked state.
     */
    public void tap() {
        changeState(!checked);
    }

    /**
     * ratio is the share of the map still shown by the panel: 1 shows the button in full, 0 hides it.
     */
    public void update(float ratio) {
        float scale = Math.max(0f, Math.min(1f, ratio));
        setScaleX(scale);
        setScaleY(scale);
    }
}
