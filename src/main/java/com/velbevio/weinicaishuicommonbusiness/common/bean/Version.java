package com.velbevio.weinicaishuicommonbusiness.common.bean;

import com.cydavio.library.utils.UpdateManager;

/**
 * The newest version the server offers, the same fields as UpdateManager.Version.
 */
public class Version extends UpdateManager.Version {
}
