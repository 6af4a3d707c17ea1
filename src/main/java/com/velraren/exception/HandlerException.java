/*
 * Defines an IOException subtype for request-handling failures, plus two nested subclasses that
 * differ only by type, so callers can catch the no-profile and unauthorized cases separately. Each
 * class offers the same three constructors, and all three share the parent's toString.
 */
package com.velraren.exception;

import java.io.IOException;

public class HandlerException extends IOException {
    public HandlerException() {
        super();
    }
    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(String message, Throwable cause) {
        super(message);
        // The cause is attached with initCause after the message-only super call. initCause can
        // only succeed once, so a later initCause on this object throws IllegalStateException.
        initCause(cause);
    }
    /**
     * The class name that Throwable's default toString adds is left out. With message "denied" and
     * a cause, the result is "denied: " followed by the cause's toString. With neither message nor
     * cause, it returns null.
     */
    public String toString() {
        if(getCause() != null) {
            return getLocalizedMessage() + ": " + getCause();
        }
        else {
            return getLocalizedMessage();
        }
    }
    public static class NoDevsiteProfileException extends HandlerException {
        public NoDevsiteProfileException() {
            super();
        }

        public NoDevsiteProfileException(String message) {
            super(message);
        }

        public NoDevsiteProfileException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class UnauthorizedException extends HandlerException {
        public UnauthorizedException() {
            super();
        }

        public UnauthorizedException(String message) {
            super(message);
        }

        public UnauthorizedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
