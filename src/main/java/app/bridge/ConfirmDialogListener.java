/*
 * Dialog click handler for a page id whose action depends on which constructor built it. The
 * (activity, id, flag) constructor sets mode 0, which asks the cache manager to download the id
 * with the flag. The (flag, activity, id) constructor sets mode 1, which opens the page only when
 * the flag is true.
 */
package app.bridge;

import android.content.DialogInterface;

import pl.velnetra.awo.offline.MainActivity;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean flag;
    public final String id;

    public ConfirmDialogListener(MainActivity mainActivity, String id, boolean flag) {
        this.mode = 0;
        this.activity = mainActivity;
        this.id = id;
        this.flag = flag;
    }

    public ConfirmDialogListener(boolean flag, MainActivity mainActivity, String id) {
        this.mode = 1;
        this.flag = flag;
        this.activity = mainActivity;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                this.activity.getCacheManager().download(this.id, this.flag);
                return;
            }
            default: {
                // When the flag is false the click only closes the dialog.
                if (this.flag) {
                    this.activity.openPage(this.id, false);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    public final int mode;
}
