/*
 * A Failure holding a message that the constructor rejects when it is null.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;

public final class MessageException extends Failure {
    public final String message;

    public MessageException(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

}
