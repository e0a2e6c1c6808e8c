package com.velbevio.weinicaishuicommonbusiness.common.api.delegate;

import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;
import java.util.Map;

/**
 * Builds the parameters of the image uploads; an app may add its own through VelbevioConfig.
 */
public interface ApiDelegate {

    /**
     * The body of packet.json: the uploaded images that make up one reimbursement's packet.
     */
    Map<String, Object> getPacketJsonUpParam(List<ImageEven> bpoUploadImages, String reimbursementId);

    /**
     * The form fields sent with the upload of one image.
     */
    Map<String, Object> getPacketJsonUpParam(ImageEven imageEven, int uploadType);
}
