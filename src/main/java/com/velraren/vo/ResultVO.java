package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The result object of a reply: {"response": "success"} or {"response": "error"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the reply has no response key. Any other text is kept as sent.
     */
    private String response;

    public String getResponse() {
        return response;
    }
}
