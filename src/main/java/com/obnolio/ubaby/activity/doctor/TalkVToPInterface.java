/*
 * Callbacks for a data request's success or failure and for a message send completing.
 */
package com.obnolio.ubaby.activity.doctor;

import org.json.JSONObject;

public interface TalkVToPInterface {
    abstract void successResult(JSONObject jo);                  //请求数据成功
    abstract void errorResult(JSONObject jo);                     //请求数据失败
    abstract void messageSuccessResult(Object obj);        //发送消息成功
}
