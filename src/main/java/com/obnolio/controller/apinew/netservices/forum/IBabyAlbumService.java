/*
 * Uploads baby album photos as one multipart POST whose file parts come from the caller's list,
 * with both query maps appended to the URL.
 */
package com.obnolio.controller.apinew.netservices.forum;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit skips a null part list, so the request then carries no file parts.
 */
public interface IBabyAlbumService {

    /**
     * 上传宝宝相册图片
     *
     * @param commonParams
     * @param params
     * @param partList
     * @return
     */
    @Multipart
    @POST("/babyPhotos/uploadBabyPhotos")
    Observable<String> addBabyAlbum(@QueryMap Map<String, String> commonParams,
                                    @QueryMap Map<String, String> params,
                                    @Part List<MultipartBody.Part> partList);

}
