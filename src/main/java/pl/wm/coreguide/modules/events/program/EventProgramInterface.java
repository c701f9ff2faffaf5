package pl.wm.coreguide.modules.events.program;

import android.view.View;

import pl.wm.database.events_program;

/**
 * The favourite mark of a programme row was tapped.
 */
public interface EventProgramInterface {

    void onFavClicked(View clicked, events_program element);
}
