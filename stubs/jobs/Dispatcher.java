// Stands for kotlinx.coroutines.CoroutineDispatcher.
package jobs;

import kotlinx.coroutines.CoroutineDispatcher;

import scope.ScopeElement;

public abstract class Dispatcher extends CoroutineDispatcher implements ScopeElement {
}
