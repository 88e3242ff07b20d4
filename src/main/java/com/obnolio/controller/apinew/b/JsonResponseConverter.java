/*
 * Turns a response body into a JSONObject, returning it only when errno is 0. Token-related codes
 * become exceptions, and anything else yields null.
 */
package com.obnolio.controller.apinew.b;

import com.google.gson.TypeAdapter;

import com.obnolio.controller.apinew.exception.ApiFailureException;
import com.obnolio.controller.apinew.exception.ErrorCode;
import com.obnolio.controller.apinew.exception.ErrorCodeException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseConverter<T> implements Converter<ResponseBody, JSONObject> {
    private final TypeAdapter<T> adapter;

    JsonResponseConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {

        try {
            // string() reads the whole body into memory at once.
            JSONObject jsonResult = new JSONObject(value.string());
            // A body without errno, or with a nonzero code not handled below, falls through to the
            // null return.
            if (jsonResult.has("errno")) {
                int errno = jsonResult.getInt("errno");
                if (errno == ErrorCode.TOKEN_NOT_EXIST) {
                    // A missing token throws ApiFailureException, while an invalid token or a
                    // required login throws ErrorCodeException carrying the code.
                    throw new ApiFailureException();
                } else if (errno == ErrorCode.TOKEN_INVALID || errno == ErrorCode.TOKEN_NEED_LOGIN) {
                    throw new ErrorCodeException(errno);
                } else if (errno == 0) {
                    return jsonResult;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The body is closed on every path, including the thrown exceptions and the early
            // return.
            value.close();
        }
        return null;
    }

}
