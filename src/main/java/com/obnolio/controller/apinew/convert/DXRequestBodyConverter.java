/*
 * Declares a Retrofit converter type that turns an OkHttp response body into a value of type T.
 */
package com.obnolio.controller.apinew.convert;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DXRequestBodyConverter<T> implements Converter<ResponseBody, T> {


    @Override
    public T convert(ResponseBody value) throws IOException {
        return null;
    }
}
