package com.velraren.vo;

/**
 * What a task hands back to its screen: the raw reply body, or the exception text when hasError is
 * set. Not parsed from JSON.
 */
public class TResponse<T> {

    private T responseContent;

    /**
     * False by default, so a new instance reads as a success until setHasError(true) is called.
     */
    private boolean hasError;

    public T getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(T responseContent) {
        this.responseContent = responseContent;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }
}
