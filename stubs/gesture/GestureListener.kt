// Stands for the library's gesture listener bound to its owner (a GestureDetector.SimpleOnGestureListener).
package gesture

import android.view.GestureDetector

class GestureListener(
    owner: Any,
) : GestureDetector.SimpleOnGestureListener()
