/*
 * Builds the form and JSON fields for image uploads. Every map starts from commonParams, which
 * holds the stored token and the app type, both read at call time. The packet variant adds
 * reimbursementId and a list with one map per image. The single-image variant adds uploadType and
 * merges that image's fields flat into the top level.
 */
package com.velbevio.weinicaishuicommonbusiness.common.api.delegate;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiDelegateImpl implements ApiDelegate {

    @Override
    public Map<String, Object> getPacketJsonUpParam(List<ImageEven> bpoUploadImages, String reimbursementId) {
        Map<String, Object> params = commonParams();
        params.put("reimbursementId", reimbursementId);
        List<Map<String, Object>> images = new ArrayList<>();
        // A null list still yields an empty images entry.
        if (bpoUploadImages != null) {
            for (ImageEven imageEven : bpoUploadImages) {
                images.add(imageParams(imageEven));
            }
        }
        params.put("images", images);
        return params;
    }

    @Override
    public Map<String, Object> getPacketJsonUpParam(ImageEven imageEven, int uploadType) {
        Map<String, Object> params = commonParams();
        params.put("uploadType", uploadType);
        if (imageEven != null) {
            // The image keys (id, fileName, remark) do not clash with token, appType or
            // uploadType, so putAll adds to the map without overwriting them.
            params.putAll(imageParams(imageEven));
        }
        return params;
    }

    private Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SPUtils.getInstance().getString("token"));
        params.put("appType", VelbevioConfig.getAppType());
        return params;
    }

    private Map<String, Object> imageParams(ImageEven imageEven) {
        Map<String, Object> image = new HashMap<>();
        image.put("id", imageEven.id);
        image.put("fileName", imageEven.imageName);
        image.put("remark", imageEven.remark);
        return image;
    }
}
