package pl.wm.coreguide.modules.map;

import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;

/**
 * Interface for object details views
 */

public interface ObjectDetailsInterface {

    /**
     * Passes in the interaction interface the details view reports to.
     */
    void setInterface(IInteractionInterfaceMP interactionInterface);

    /**
     * If object is attached to activity, get scroll View
     */
    void isScrollViewAttach();

}
