package com.obnolio.controller.photochoser.exception;

import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exceptions.PhotoException;

/**
 * A failure of the camera or of reading a picked file (a PhotoException).
 */
@SuppressWarnings("serial")
public class CameraException extends PhotoException {

    public CameraException(PhotoExceptionType type) {
        super(type);
    }
}
