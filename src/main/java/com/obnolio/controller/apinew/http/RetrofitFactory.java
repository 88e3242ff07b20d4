/*
 * Builds Retrofit instances, Retrofit services and OkHttp multipart pieces. Each Retrofit builder
 * registers the RxJava call adapter, one converter chosen by the method, and the client from
 * OkHttpUtils. The part builders turn file paths, text or NetRequest items into multipart form
 * data. Each item gives the form field name through getUrl() and the file name through
 * getDescription().
 */
package com.obnolio.controller.apinew.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.controller.apinew.b.GsonConverterFactory2;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit instances and multipart pieces. Every Retrofit instance uses OkHttpUtils' shared
 * HTTP client.
 */
public class RetrofitFactory {

    private RetrofitFactory() {
    }

    public static final RetrofitFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first call to getInstance, so the single instance is
     * created lazily and without explicit locking.
     */
    private static class InstanceHolder {
        private static final RetrofitFactory INSTANCE = new RetrofitFactory();
    }

    /**
     * Uses the scalars converter, so service methods return or accept plain strings and primitives
     * and not parsed objects.
     */
    public Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(baseUrl)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .build();
    }

    public Retrofit createRetrofitWithGsonOption(String baseUrl, int gsonType) {
        Gson gson ;
        // A gsonType of 0 gives a default Gson. Any other value, 1 or -5 alike, serializes only
        // fields marked with @Expose.
        if(gsonType == 0){
            gson = new Gson();
        }else{
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory2.create(gson))
                .baseUrl(baseUrl)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .build();
    }

    /**
     * A null gson falls back to GsonConverterFactory's own default Gson and does not fail.
     */
    public Retrofit createRetrofitWithGson(Gson gson, String baseUrl) {
        if (gson != null) {
            return new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseUrl)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .build();
        } else {
            return new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .build();
        }
    }

    /**
     * Each call builds a new Retrofit instance before creating the service.
     */
    public <S> S createService(Class<S> serviceClass, String baseUrl) {
        return createRetrofit(baseUrl).create(serviceClass);
    }

    public <S> S createServiceWithGson(Class<S> serviceClass, String baseUrl, Gson gson) {
        return createRetrofitWithGson(gson, baseUrl).create(serviceClass);
    }

    /**
     * Returns null for a null or empty path. The part's file name is the last path segment, so
     * "/sdcard/a/pic.jpg" gives "pic.jpg".
     */
    public MultipartBody.Part createFilePart(String url, String paramName) {
        MultipartBody.Part file = null;
        if (!TextUtils.isEmpty(url)) {
            File f = new File(url);
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), f);
            file = MultipartBody.Part.createFormData(paramName, f.getName(), fileRequestBody);
        }

        return file;
    }

    public RequestBody createTextBody(String text) {
        RequestBody requestBody = null;
        if (!TextUtils.isEmpty(text)) {
            // A null media type means the part is sent with no Content-Type header of its own.
            requestBody = RequestBody.create(null, text);
        }

        return requestBody;
    }

    /**
     * Builds one part per item, in list order. An item with no body is read from the file path in
     * getTitle() and keeps its description as the file name. An item with a body uses its body,
     * with a cleaned-up name.
     */
    public  List<MultipartBody.Part> buildImageParts(ArrayList<NetRequest> imgList){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (imgList != null && imgList.size() > 0) {
            //添加图片或视频
            for (NetRequest item : imgList){
                RequestBody requestBody;
                if (item.getBody()==null){
                    requestBody = RequestBody.create(MediaType.parse("image/*"), new File(item.getTitle()));
                    builder.addFormDataPart(item.getUrl(), item.getDescription(), requestBody);
                }else {
                    requestBody = RequestBody.create(MediaType.parse("image/*"), item.getBody());
                    // The pattern removes all whitespace, so "my photo.png" becomes "myphoto.png".
                    String desc = item.getDescription().replaceAll("\\s*","");
                    if (StringUtils.hasMatch(desc)){
                        String fileSuffix = StringUtils.getFileExtension(desc);
                        // When StringUtils.hasMatch accepts the name, it is replaced by the
                        // current time in milliseconds, a dot and the extension. The %2s width
                        // pads a one-character extension with a leading space.
                        desc = String.format("%1s"+"."+"%2s",System.currentTimeMillis(),fileSuffix);
                    }
                    Log.e("tag_file",desc);
                    builder.addFormDataPart(item.getUrl(), desc, requestBody);
                }
            }
        }
        // With a null or empty list no part is added, and OkHttp's MultipartBody.Builder.build()
        // throws IllegalStateException when a body has no parts.
        return builder.build().parts();
    }

    /**
     * Same as buildImageParts, except that every item must carry a body, because no file-path
     * branch exists.
     */
    public  List<MultipartBody.Part> buildImagePartsWithNames(ArrayList<NetRequest> imgList){
        List<MultipartBody.Part> nameList=new ArrayList<MultipartBody.Part>();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (imgList != null && imgList.size() > 0) {
            //添加图片或视频
            for (NetRequest item : imgList){
                RequestBody requestBody;
                requestBody = RequestBody.create(MediaType.parse("image/*"), item.getBody());

                String desc = item.getDescription().replaceAll("\\s*","");
                if (StringUtils.hasMatch(desc)){
                    String fileSuffix = StringUtils.getFileExtension(desc);
                    desc = String.format("%1s"+"."+"%2s",System.currentTimeMillis(),fileSuffix);
                }
                builder.addFormDataPart(item.getUrl(), desc, requestBody);
            }
        }

        return builder.build().parts();
    }
}
