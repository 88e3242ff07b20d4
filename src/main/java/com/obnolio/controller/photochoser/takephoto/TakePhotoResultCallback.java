/*
 * Receives the outcome of a pick, capture or crop: success, failure with a message, or
 * cancellation.
 */
package com.obnolio.controller.photochoser.takephoto;

import com.obnolio.controller.photochoser.model.ImgSelectorResult;

public interface TakePhotoResultCallback {
    void takeSuccess(ImgSelectorResult result);
    void takeFail(ImgSelectorResult result, String msg);
    void takeCancel();
}
