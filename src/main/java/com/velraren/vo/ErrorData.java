package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The data object of an error reply: {"message": "..."}, the same text as the top-level
 * message. Unknown keys are ignored, so success replies with other data keys parse too.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the data object has no message key.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
