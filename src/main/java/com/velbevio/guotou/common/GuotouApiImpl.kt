/*
 * Extends ApiDelegateImpl so both upload-parameter builders return the parent's map plus appKey
 * "gtsw".
 */
package com.velbevio.guotou.common

import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegateImpl
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven

class GuotouApiImpl : ApiDelegateImpl() {


    override fun getPacketJsonUpParam(bpoUploadImages: MutableList<ImageEven>?, reimbursementId: String?): MutableMap<String, Any> {
        // The parent's map is changed in place and returned; an appKey it already held is
        // overwritten.
        val params =super.getPacketJsonUpParam(bpoUploadImages, reimbursementId)
        params["appKey"] = "gtsw"
        return params
    }

    override fun getPacketJsonUpParam(imageEven: ImageEven?, uploadType: Int): MutableMap<String, Any> {
        val params = super.getPacketJsonUpParam(imageEven, uploadType)
        params["appKey"] = "gtsw"
        return params
    }

}
