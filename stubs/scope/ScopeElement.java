// Stands for kotlin.coroutines.CoroutineContext.Element.
package scope;

import kotlin.coroutines.CoroutineContext;

public interface ScopeElement extends CoroutineContext.Element {
}
