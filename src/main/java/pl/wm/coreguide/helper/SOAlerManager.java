/*
 * Keeps at most one MaterialDialog on screen through a shared instance: each show method first
 * dismisses and forgets the current dialog, then builds and shows a new one, and hide just
 * dismisses it.
 */
package pl.wm.coreguide.helper;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class SOAlerManager {
    /**
     * Created when the class loads, so get never returns null.
     */
    private static SOAlerManager instance = new SOAlerManager();
    private MaterialDialog dialog;

    public static SOAlerManager get() {
        return instance;
    }

    public void destroy() {

    }

    private void clear() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showAlert(final Context context, int title, int subTitle, int okText) {
        // Because clear always leaves dialog null, the null check below always passes; a null
        // context still dismisses the earlier dialog but shows nothing.
        clear();
        if (context != null) {
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(context)
                        .title(title)
                        .content(subTitle)
                        .positiveText(okText)
                        .show();
            }
        }
    }

    public void showAlert(final Context context, int title, String subTitle, int okText) {
        clear();
        if (context != null) {
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(context)
                        .title(title)
                        .content(subTitle)
                        .positiveText(okText)
                        .show();
            }
        }
    }

    /**
     * Shows an indeterminate progress dialog that the user cannot cancel, so callers must end it
     * with hide or another show call.
     */
    public void showAlertSynchronize(final Context context, int title, int message) {
        clear();
        if (context != null) {
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(context)
                        .title(title)
                        .content(message)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }
        }
    }

    public void showAlertSynchronize(final Context context, String title, String message) {
        clear();
        if (context != null) {
            if (dialog == null) {
                dialog = new MaterialDialog.Builder(context)
                        .title(title)
                        .content(message)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public void hide() {
        clear();
    }
}
