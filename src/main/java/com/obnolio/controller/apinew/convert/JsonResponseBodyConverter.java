/*
 * Parses a Retrofit response body into an org.json JSONObject and maps the server's errno field
 * onto the result. Zero yields the parsed object, the token codes from ErrorCode become unchecked
 * exceptions, and anything else yields null. The body is closed in the finally block, so it is
 * closed whether convert returns or throws.
 */
package com.obnolio.controller.apinew.convert;

import com.google.gson.TypeAdapter;
import com.obnolio.controller.apinew.exception.ErrorCode;
import com.obnolio.controller.apinew.exception.TokenInvalidException;
import com.obnolio.controller.apinew.exception.TokenNotExistException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, JSONObject> {

    private final TypeAdapter<T> adapter;

    JsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
        try {
            JSONObject jsonObject = new JSONObject(value.string());
            if (jsonObject != null) {
                // For example, {"errno":10012} throws TokenInvalidException(10012), while
                // {"errno":5} or a body without errno falls through to return null.
                if (jsonObject.has("errno")) {
                    int errorNo = jsonObject.getInt("errno");
                    if(errorNo == ErrorCode.TOKEN_NOT_EXIST) {
                        throw new TokenNotExistException();
                    } else if (errorNo == ErrorCode.TOKEN_INVALID ||
                            errorNo == ErrorCode.TOKEN_NEED_LOGIN) {
                        throw new TokenInvalidException(errorNo);
                    } else if (errorNo == 0) {
                        return jsonObject;
                    }
                }
            }
        } catch (JSONException e) {
            // Unparseable text is only logged, so convert then returns null.
            e.printStackTrace();
        } finally {
             value.close();
        }
        return null;
    }
    private void test() {
        
    }
}
