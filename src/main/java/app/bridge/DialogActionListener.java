/*
 * Dialog click handler tied to one PackRequest. Mode 0 opens the item in the activity, and any
 * other mode asks the cache manager to download the item's id with the flag false.
 */
package app.bridge;

import android.content.DialogInterface;

import app.support.PackRequest;
import pl.velnetra.awo.offline.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final PackRequest item;

    public DialogActionListener(MainActivity mainActivity, PackRequest pageItem, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.item = pageItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0: {
                this.activity.openItem(this.item);
                return;
            }
            default: {
                this.activity.getCacheManager().download(this.item.id, false);
                return;
            }
        }
    }

    /**
     * Any value except 0 takes the download branch.
     */
    public final int mode;
}
