/*
 * Serves as an xUtils response parser that turns raw response text into the requested result type
 * with fastjson. The before and after request hooks do nothing.
 */
package com.telrivel.smart.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 网络通信的自定义响应解析类
 */
public class JsonResponseParser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {

        // For a List result, the element type is read from the first type argument, so
        // List<GoodEntity> is parsed as an array of GoodEntity. That argument is cast to Class, so
        // it must be a plain class.
        if (resultClass == List.class) {
            Type t = ParameterizedTypeUtil.getParameterizedType(resultType, List.class, 0);
            return JSON.parseArray(result, (Class<?>) t);
        } else {
            return JSON.parseObject(result, resultType);
        }
    }
}
