package com.velbevio.invoicefolder.features.imgmanage.presenter;

import com.cydavio.library.mvp.RxPresenter;
import com.velbevio.invoicefolder.features.imgmanage.contract.ImageContract;

/**
 * 图片浏览页的 presenter
 */
public class ImagePresenter extends RxPresenter<ImageContract.View> implements ImageContract.Presenter {
}
