// Stands for androidx.fragment.app.FragmentManagerViewModel (package-private there).
package models;

import androidx.lifecycle.e0_2;

public final class RetainedViewModel extends e0_2 {
    private final boolean stateAutomaticallySaved;

    public RetainedViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
