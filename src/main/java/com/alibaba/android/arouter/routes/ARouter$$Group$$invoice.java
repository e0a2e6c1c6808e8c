/*
 * Registers the invoice group's four activity routes into the caller's atlas map. Each key is a
 * mixed-case path whose RouteMeta stores the lowercased form, e.g. /invoice/addInvoice as
 * /invoice/addinvoice, with the group invoice, which ARouter$$Root$$invoiceFolder maps to this
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velbevio.invoicefolder.features.imagehandle.AddInvoiceActivity;
import com.velbevio.invoicefolder.features.imagehandle.PreviewImageActivity;
import com.velbevio.invoicefolder.features.imgmanage.ImageManagementActivity;
import com.velbevio.invoicefolder.features.invoice.MyTicketPackageActivity;

import java.util.Map;

public class ARouter$$Group$$invoice implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Not every extra key has the extra: prefix; image_select_type is stored under its bare name.
    atlas.put("/invoice/addInvoice", RouteMeta.build(RouteType.ACTIVITY, AddInvoiceActivity.class, "/invoice/addinvoice", "invoice", new java.util.HashMap<String, Integer>(){{put("extra:bill_pack_id", 8); put("extra:apply_reimb_no", 8); put("extra:reimb_id", 8); put("image_select_type", 3); put("extra:update_type", 3); }}, -1, Integer.MIN_VALUE));
    // Six extras are listed, and the key is PRE_PASS contains a space, kept exactly as written.
    atlas.put("/invoice/imageManager", RouteMeta.build(RouteType.ACTIVITY, ImageManagementActivity.class, "/invoice/imagemanager", "invoice", new java.util.HashMap<String, Integer>(){{put("extra:image_list", 9); put("extra:apply_reimb_no", 8); put("extra:reimb_id", 8); put("is PRE_PASS", 0); put("extra:select_position", 3); put("extra:reimbursement_item", 10); }}, -1, Integer.MIN_VALUE));
    // imgUrl and imgThumbUrl share code 8, and extra:image_list and extra:select_position carry
    // the same codes as in the image manager route.
    atlas.put("/invoice/imagePreview", RouteMeta.build(RouteType.ACTIVITY, PreviewImageActivity.class, "/invoice/imagepreview", "invoice", new java.util.HashMap<String, Integer>(){{put("imgUrl", 8); put("extra:image_list", 9); put("imgThumbUrl", 8); put("extra:select_position", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/invoice/invoiceFolder", RouteMeta.build(RouteType.ACTIVITY, MyTicketPackageActivity.class, "/invoice/invoicefolder", "invoice", new java.util.HashMap<String, Integer>(){{put("extra:url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
