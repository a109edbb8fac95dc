package com.alvenex.meeting.dsbridge;

/**
 * Answers one call of the page: complete sends the value back to the page's callback.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
