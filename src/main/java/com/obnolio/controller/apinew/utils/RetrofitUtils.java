/*
 * Builds Retrofit instances and API service proxies for a base URL, and turns file paths, byte
 * contents and strings into OkHttp multipart parts or request bodies. Every Retrofit uses the
 * RxJava call adapter and the client from OkHttpUtils, and differs only in its converter. The
 * converter is scalars-only, Gson through GsonConverterFactory2, or the stock Gson factory. The
 * getAPIService overloads pick the matching builder and create the service interface from it. The
 * multipart helpers share guessMimeType to derive each part's media type from its file name.
 */
package com.obnolio.controller.apinew.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.api.builder.PostFormBuilder;
import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.controller.apinew.b.GsonConverterFactory2;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitUtils {

    /**
     * The holder class is initialized on the first call only, so every caller gets the same
     * instance.
     */
    public static final RetrofitUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitUtils() {}

    private static class SingletonHolder {
        private static final RetrofitUtils INSTANCE = new RetrofitUtils();
    }

    public Retrofit getRetrofit(String baseurl){

        // Each call builds a new Retrofit and nothing is cached; with only the scalars converter,
        // bodies map to String and primitive types, not to Gson objects.
        Retrofit mRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())//String
                .baseUrl(baseurl)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .build();

        return mRetrofit;
    }

    public Retrofit getRetrofit(String baseurl, int type){
        Gson gson;
        // 0 selects a plain Gson; any other value, such as 1, selects a Gson that keeps only
        // @Expose fields.
        if(type == 0){
            gson = new Gson();
        }else {
            gson = new GsonBuilder()
                    //通过注解的方式
                    //@Expose不需要将对象转化为Json时使用。
                    //如果将其设置为false,那么Gson序列化的时候将不会考虑这个字段。
                    //如果设置为true,那么这个字段将被序列化和反序列化。
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }

        Retrofit mRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory2.create(gson))
                .baseUrl(baseurl)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .build();

        return mRetrofit;
    }

    public Retrofit getGsonRetrofit(Gson gson, String baseurl){
        Retrofit mRetrofit;
        // A null gson falls back to the converter factory's own default Gson.
        if(gson != null){
            mRetrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseurl)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .build();
        }else{
            mRetrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseurl)
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .build();
        }
        return mRetrofit;
    }

    public <S> S getAPIService(Class<S> mservice, String baseurl){
        // Every getAPIService call builds a new Retrofit before creating the proxy, so hold on to
        // the returned service rather than calling again per request.
        Retrofit mRetrofit = getRetrofit(baseurl);

        return mRetrofit.create(mservice);
    }

    public <S> S getAPIService(Class<S> mservice, String baseurl, int type){
        Retrofit mRetrofit = getRetrofit(baseurl, type);

        return mRetrofit.create(mservice);
    }

    public <S> S getAPIService(Class<S> mservice, String baseurl, Gson gson){
        Retrofit mRetrofit = getGsonRetrofit(gson, baseurl);

        return mRetrofit.create(mservice);
    }

    public MultipartBody.Part createPicRequestBody(String picPath, String name) {
        MultipartBody.Part picbody = null;

        // A null or empty path gives a null part. The file is not checked for existence here;
        // OkHttp reads it only when the request body is written.
        if (!TextUtils.isEmpty(picPath)) {
            File picfile = new File(picPath);
            RequestBody picRequestBody = RequestBody.create(MediaType.parse("image/*"), picfile);
            picbody = MultipartBody.Part.createFormData(name, picfile.getName(), picRequestBody);
        }

        return picbody;
    }

    public MultipartBody.Part createFileRequestBody(String picPath, String name) {
        MultipartBody.Part filebody = null;

        if (!TextUtils.isEmpty(picPath)) {
            File picfile = new File(picPath);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), picfile);
            filebody = MultipartBody.Part.createFormData(name, picfile.getName(), requestFile);
        }

        return filebody;
    }

    public RequestBody createStrRequestBody(String messageContent) {
        RequestBody body = null;

        if (!TextUtils.isEmpty(messageContent)) {
            // With a null media type the body carries no content type of its own; an empty or null
            // message gives a null body.
            body = RequestBody.create(null, messageContent);
        }

        return body;
    }

    public List<MultipartBody.Part> filesToMultipartBody(ArrayList<NetRequest> fileArray) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        if(fileArray != null && fileArray.size() > 0) {
            for (NetRequest file : fileArray) {
                if (file.getContent() == null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), new File(file.getFilePath()));
                    builder.addFormDataPart(file.getType(), file.getFileName(), requestBody);
                }else {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file.getContent());

                    // All whitespace is stripped, so "my photo.png" becomes "myphoto.png". A name
                    // that still contains Chinese is replaced by the current millisecond time, a
                    // dot and the extension from getFilenameExtension.
                    String name = file.getFileName().replaceAll("\\s*", "");
                    if(StringsUtils.isContainChinese(name)){
                        String extension = StringsUtils.getFilenameExtension(name);
                        name = String.format("%1s.%2s", System.currentTimeMillis(), extension);
                    }
                    Log.e("tag_file", name);
                    builder.addFormDataPart(file.getType(), name, requestBody);
                }
            }
        } else {
            // OkHttp's build() throws IllegalStateException when no part was added, so no files
            // give no parts.
            return new ArrayList<>();
        }
        // Only the parts are returned, so the builder's default multipart type never reaches the
        // request.
        MultipartBody multipartBody = builder.build();
        return multipartBody.parts();
    }

    public List<MultipartBody.Part> filesNewToMultipartBody(ArrayList<NetRequest> fileArray){
        List<MultipartBody.Part> parts = new ArrayList<>();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if(fileArray != null && fileArray.size() > 0) {
            for (NetRequest file : fileArray) {
                // Unlike filesToMultipartBody, every item here is sent from its content and no
                // file path is read.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file.getContent());
                String name = file.getFileName().replaceAll("\\s*", "");
                if(StringsUtils.isContainChinese(name)){
                    String extension = StringsUtils.getFilenameExtension(name);
                    name = String.format("%1s.%2s", System.currentTimeMillis(), extension);
                }
                builder.addFormDataPart(file.getType(), name, requestBody);
            }
        } else {
            return parts;
        }
        MultipartBody multipartBody = builder.build();
        return multipartBody.parts();
    }

    public List<MultipartBody.Part> filesToMultipartBodyParts(List<PostFormBuilder.FileInput> files) {
        // files must not be null, because its size is read first; an empty list gives an empty
        // result.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (PostFormBuilder.FileInput file : files) {
            MediaType type = MediaType.parse(guessMimeType(file.filename));
            // isBytes chooses between the in-memory bytes and the file on disk as the part body.
            RequestBody fileBody = file.isBytes ? RequestBody.create(type, file.bytes) : RequestBody.create(type, file.file);
            MultipartBody.Part part = MultipartBody.Part.createFormData(file.key, file.filename, fileBody);
            parts.add(part);
        }
        return parts;
    }

    public MultipartBody filesToMultipartBody(List<PostFormBuilder.FileInput> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (files != null && files.size() > 0) {
            for (PostFormBuilder.FileInput file : files) {
                MediaType type = MediaType.parse(guessMimeType(file.filename));
                RequestBody fileBody = file.isBytes ? RequestBody.create(type, file.bytes) : RequestBody.create(type, file.file);
                builder.addFormDataPart(file.key, file.filename, fileBody);
            }
            // Marks the whole body as multipart/form-data.
            builder.setType(MultipartBody.FORM);
        } else {
            // OkHttp builds no multipart body without a part, so no files give no body (null).
            return null;
        }

        return builder.build();
    }

    /**
     * 根据文件的后缀名，获得文件类型
     */
    private String guessMimeType(String path) {
        // The URL-encoded name is looked up in the platform's file name map. For example, "a
        // b.png" becomes "a+b.png" and keeps its extension. A name the map does not recognise, or
        // an encoding failure, falls back to application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}
