/*
 * Retrofit converter factory built around one Gson instance that every converter it creates
 * shares. For responses, the declared type T is wrapped as ApiResult<T> to get a Gson adapter, and
 * the body goes to JsonResponseConverter. For requests, the adapter for the declared type goes to
 * GsonRequestConverter, which writes JSON.
 */
package com.obnolio.controller.apinew.b;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.obnolio.controller.apinew.httpresult.ApiResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory2 extends Converter.Factory {
    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory2 create(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    final private Gson gson;




    private GsonConverterFactory2(Gson gson) {
        // Rejects null at construction, so every converter made later has a usable Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // A hand-built parameterized type: a declared type User becomes ApiResult<User>, and the
        // owner is null because ApiResult is a top-level type.
        ParameterizedType myTypeParameterizedType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{type};
            }

            @Override
            public Type getRawType() {
                return ApiResult.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(myTypeParameterizedType));
        // Whatever type was declared, this converter returns a JSONObject.
        return new JsonResponseConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestConverter<>(gson, adapter);
    }

}
