// Stands for androidx.appcompat.view.SupportActionModeWrapper; compatMode is its package-private mWrappedObject.
package actionmode

import android.content.Context
import androidx.appcompat.view.SupportActionModeWrapper

class ActionModeAdapter(
    context: Context,
    @JvmField val compatMode: CompatActionMode,
) : SupportActionModeWrapper(context, compatMode)
