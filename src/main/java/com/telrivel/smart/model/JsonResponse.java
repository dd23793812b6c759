/*
 * Generic envelope that the xUtils HTTP layer fills through JsonResponseParser; callers check code
 * before using response.
 */
package com.telrivel.smart.model;

import com.telrivel.smart.utils.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply of the web API: {"code":0,"response":...}. Code 0 means success.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class JsonResponse<T> {
    private int code;
    /**
     * Its type comes from the callback's declared type T.
     */
    private T response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
