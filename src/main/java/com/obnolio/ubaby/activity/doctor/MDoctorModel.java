/*
 * Holds one matched doctor's display text and ids plus per-row flags; a new row starts with its
 * animation on and no message shown.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.View;

public class MDoctorModel {
    public String docImgUrl;
    public String docName;
    public String docStatus;
    public String docId;
    public String matchId;
    public String conversationId;
    public View view;
    public boolean startAni=true;
    public boolean isShowMessage=false;
    public boolean isMessageAni=false;
}
