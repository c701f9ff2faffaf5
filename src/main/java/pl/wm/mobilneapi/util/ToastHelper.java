package pl.wm.mobilneapi.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {
    private ToastHelper() {
    }

    /**
     * Shows the message in the middle of the screen; longDuration picks LENGTH_LONG.
     */
    public static void showCenter(Context context, String message, boolean longDuration) {
        Toast toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
