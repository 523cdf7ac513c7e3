package app.support;

import lang.Checks;

public final class MessageException extends Failure {
    public final String message;

    public MessageException(String message) {
        // A null message is rejected at construction.
        Checks.checkParameter(message, "message");
        this.message = message;
    }

}
