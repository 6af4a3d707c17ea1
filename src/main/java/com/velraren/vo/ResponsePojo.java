package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The envelope of every backend reply: {"success": ..., "result": {"response": "success" or
 * "error"}, "message": "...", "data": ...}. data is parsed as T.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePojo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed only when the caller passes a TypeReference. With the raw class Jackson reads data as
     * a map.
     */
    private T data;

    private ResultVO result;

    private String message;

    /**
     * False when the key is missing, because a primitive boolean defaults to false.
     */
    private boolean success;

    public T getData() {
        return data;
    }

    public ResultVO getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
