package pl.wm.coreguide.interfaces;

import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;

/**
 * The host side of a map screen with a pager of details below it: the map, the pager and the
 * details pages report to the host through this.
 */
public interface IInteractionInterfaceMP {

    /**
     * A marker on the map was tapped; position is its index in the shared list.
     */
    void onMarkerPointClicked(int position);

    /**
     * The pager settled on a page; the flag says whether the map should follow it.
     */
    void onSlidePointSelected(int position, boolean zoomIn);

    /**
     * True while the details content is scrolled to its top, so the panel may be dragged.
     */
    void onTouchModeChange(boolean touchMode);

    DragTopLayout.PanelState panelState();

    void onClickView();
}
