/*
 * Holds the two OpenType string keys, reached through HegeConstData.OpenType.
 */
package com.velbevio.guotou.common

class HegeConstData {

    interface OpenType {
        companion object {
            /**票夹*/
            val INVOICE_FOLDER = "TicketBags"
            /**图片列表*/
            val IMG_LIST = "PreviewImage"
        }
    }
}
