/*
 * Builds view models on request: kind 0 gives a ListViewModel, any other kind a RetainedViewModel
 * built with true. The requested class is ignored.
 */
package app.viewmodel;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.g0;

import models.RetainedViewModel;

public final class ViewModelFactory implements g0 {
    public final int kind;

    public ViewModelFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final e0_2 a(Class cls) {
        switch (kind) {
            case 0:
                return new ListViewModel();
            default:
                return new RetainedViewModel(true);
        }
    }
}
