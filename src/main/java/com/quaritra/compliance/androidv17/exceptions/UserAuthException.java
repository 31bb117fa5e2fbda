package com.quaritra.compliance.androidv17.exceptions;

import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;

/**
 * The server refused the login or the token request. parsedResponse holds the server's error
 * when its reply could be read as one, otherwise null.
 */
public class UserAuthException extends RuntimeException {
    public final ServerErrorResponse parsedResponse;

    public UserAuthException(String message) {
        super(message);
        parsedResponse = null;
    }

    public UserAuthException(String message, Throwable cause) {
        super(message, cause);
        parsedResponse = null;
    }

    public UserAuthException(String message, ServerErrorResponse parsedResponse) {
        super(message + ": " + parsedResponse.message);
        this.parsedResponse = parsedResponse;
    }
}
