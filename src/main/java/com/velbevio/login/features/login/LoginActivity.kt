/*
 * Runs the login screen: it wires the username and password fields, a throttled confirm button and
 * a password visibility toggle, then on submit runs an update check before asking the presenter to
 * query the user type. Follow-up prompts arrive through event-bus subscribers and the
 * promptUserBindPhone callback; they offer phone binding or a password change, and otherwise call
 * presenter.login(). A double tap on the logo switches the stored "baseUrl" among entries saved
 * under "mapList". Every path reads the field text at call time, and checkInfo enables the confirm
 * button only while both fields are non-empty.
 */
package com.velbevio.login.features.login

import android.app.AlertDialog
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.cydavio.library.bean.VersionBean
import com.cydavio.library.mvp.BaseMvpActivity
import com.cydavio.library.utils.log.LogUtil
import com.cydavio.library.utils.update.UpdateUtils
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lzy.okgo.OkGo
import com.velbevio.login.R
import com.velbevio.login.common.ChangeBean
import com.velbevio.login.common.DoubleClickListener
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.login.features.login.presenter.LoginPresenter
import com.velbevio.login.features.other.ForgetPasswordActivity
import com.velbevio.login.features.other.RegisterActivity
import com.velbevio.login.features.other.SetPasswordActivity
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Version
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven
import com.velbevio.weinicaishuicommonbusiness.common.even.PushEven
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseMvpActivity<LoginContract.View, LoginContract.Presenter>(), View.OnClickListener,
    LoginContract.View {
    /**
     * Views are looked up in initView and used with !!, so every method below needs initView to
     * have run first.
     */
    var etUsername: EditText?= null
    private var etPassword: EditText? = null
    private var btnConfirm: Button? = null
    private var imgvLogo: ImageView? = null
    private var tvVersionType: TextView? = null
    private var imgvShowOrHide: ImageView? = null
    private var loginphoneIv: ImageView? = null
    private var loginpasswordIv: ImageView? = null
    private var imgvBg: ImageView? = null
    /**
     * Starts false, so the first tap on the visibility toggle reveals the password.
     */
    private var isShow = false
    private val mainUrl = ""
    /**
     * Holds the time in milliseconds of the previous back press; 0 means none yet, so the first
     * press always shows the exit hint.
     */
    private var mLastClickBackTime: Long = 0
    private var pushName: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initVariable() {}
    override fun initView() {
        OkGo.getInstance().okHttpClient.cache()
        loginphoneIv= findViewById<ImageView>(R.id.loginphone_iv)
        loginpasswordIv= findViewById<ImageView>(R.id.loginpassword_iv)
        imgvBg = findViewById<ImageView>(R.id.imgv_bg)
        imgvLogo = findViewById<ImageView>(R.id.imgv_logo)
        imgvLogo!!.setOnClickListener(this)
        imgvShowOrHide = findViewById<ImageView>(R.id.imgv_showOrHide)

        etUsername = findViewById<EditText>(R.id.et_username)
        etPassword = findViewById<EditText>(R.id.et_password)
        etPassword!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        btnConfirm = findViewById<Button>(R.id.btn_confirm)
        tvVersionType = findViewById<TextView>(R.id.tv_version_type)
        findViewById<View>(R.id.layou_see).setOnClickListener(this)
        findViewById<View>(R.id.tv_forget_passord).setOnClickListener(this)
        // Prefills the username saved under "login_name". An empty or missing value leaves the
        // field blank.
        val loginName = SPUtils.getInstance().getString("login_name")
        if (!TextUtils.isEmpty(loginName)) {
            etUsername!!.setText(loginName)
        }
        // skipInitialValue stops the subscription from firing for the current text (including the
        // prefilled name); the explicit checkInfo() call further down sets the button's starting
        // state instead.
        RxTextView.textChanges(etUsername!!).skipInitialValue().doOnNext {
            checkInfo()
        }.subscribe()
        RxTextView.textChanges(etPassword!!).skipInitialValue().doOnNext {
            checkInfo()
        }.subscribe()
        // throttleFirst runs loginAction for the first click and drops any further clicks for one
        // second. For example, taps at 0 ms and 600 ms start one login, while a tap at 1200 ms
        // starts another.
        RxView.clicks(btnConfirm!!).throttleFirst(1, TimeUnit.SECONDS).doOnNext {
            loginAction()
        }.subscribe()
        // Swaps the field's leading icon between its edit and idle images as focus moves in and
        // out.
        etUsername!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                loginphoneIv!!.setImageDrawable(resources.getDrawable(R.mipmap.name_edit))
            } else {
                loginphoneIv!!.setImageDrawable(resources.getDrawable(R.mipmap.name_no_edit))
            }
        }
        etPassword!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                loginpasswordIv!!.setImageDrawable(resources.getDrawable(R.mipmap.password_edit))
            } else {
                loginpasswordIv!!.setImageDrawable(resources.getDrawable(R.mipmap.password_no_edit))
            }
        }
        checkInfo()
        // Setting this listener replaces the plain click listener attached to imgvLogo earlier, so
        // onClick's imgv_logo branch no longer receives logo taps.
        imgvLogo!!.setOnClickListener(object : DoubleClickListener() {
            override fun onDoubleClick(v: View?) {
                // The saved "mapList" JSON is parsed into entries whose url and name are copied
                // into two arrays by position, so the same index picks the matching name and URL.
                val configMapBeanList: List<ChangeBean.ConfigMapBean>? = GsonUtil.parseList(SPUtils.getInstance().getString("mapList"), object : TypeToken<List<ChangeBean.ConfigMapBean>>() {}.type)
                if (configMapBeanList != null && !configMapBeanList.isEmpty()) {
                    val urlList: MutableList<String> = ArrayList()
                    val nameList: MutableList<String> = ArrayList()
                    for (bean in configMapBeanList) {
                        urlList.add(bean.url)
                        nameList.add(bean.name)
                    }
                    val urlArray = urlList.toTypedArray()
                    val nameArray = nameList.toTypedArray()
                    // Falls back to a checked index of 3 when the saved "baseUrl" matches none of
                    // the listed URLs. Otherwise the first matching position is checked.
                    var index = 3
                    val url = SPUtils.getInstance().getString("baseUrl")
                    for (i in urlArray.indices) {
                        if (url == urlArray[i]) {
                            index = i
                            break
                        }
                    }
                    // Choosing item 4 opens a text prompt instead of storing that item's URL. Any
                    // other choice stores urlArray[which] as "baseUrl" at once.
                    val builder = QMUIDialog.CheckableDialogBuilder(mContext).setCheckedIndex(index)
                        .addItems(nameArray) { dialog, which ->
                            if (which == 4) {
                                val build = QMUIDialog.EditTextDialogBuilder(mContext)
                                build.setTitle("提示").setPlaceholder("请输入本地地址")
                                    .addAction("取消") { dialog, index -> dialog.dismiss() }
                                    .addAction("确定") { dialog, index ->
                                        val text = build.editText.text.toString()
                                        // Only a non-empty entry is saved and closes the prompt.
                                        // An empty entry keeps the dialog open and shows a hint.
                                        if (ObjectUtils.isNotEmpty(text)) {
                                            SPUtils.getInstance().put("baseUrl", text)
                                            dialog.dismiss()
                                            ToastUtils.showShort("切换为本地环境")
                                        } else {
                                            ToastUtils.showShort("请输入URL")
                                        }
                                    }
                                build.create().show()
                            } else {
                                ToastUtils.showShort("切换为" + nameArray[which] + "环境")
                                SPUtils.getInstance().put("baseUrl", urlArray[which])
                            }
                        }
                    builder.create().show()
                }
            }
        })
    }

    /**
     * Both fields must have at least one character to enable the button and give it the active
     * background. If either is empty, the button is disabled and grey-styled, which is why
     * loginAction's empty checks rarely trigger from a tap.
     */
    private fun checkInfo() {
        if (etUsername!!.text.toString().length <= 0 || etPassword!!.text.toString().length <= 0) {
            val drawable = resources.getDrawable(R.drawable.regist_btn_bg)
            btnConfirm!!.background = drawable
            btnConfirm!!.isEnabled = false
        } else {
            val drawable = resources.getDrawable(R.drawable.guotou_login_btn_bg)
            btnConfirm!!.background = drawable
            btnConfirm!!.isEnabled = true
        }
    }

    /**
     * Handles the visibility toggle and the forgot-password link. The logo case does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layou_see -> passwordShowOrHide()
            R.id.imgv_logo -> {}
            R.id.tv_forget_passord -> ActivityUtils.startActivity(
                ForgetPasswordActivity::class.java
            )
        }
    }

    override fun login() {}

    /**
     * 登录验证
     */
    private fun loginAction() {
        // Checks the username before the password, so with both fields empty only the username
        // hint is shown.
        val nameLength = etUsername!!.text.toString().length
        if (nameLength == 0) {
            ToastUtils.showShort("请输入手机号/用户名！")
            return
        }
        val pswLength = etPassword!!.text.toString().length
        if (pswLength == 0) {
            ToastUtils.showShort("请输入密码！")
            return
        }
        // The loading dialog is shown before the update check, and the user-type query starts only
        // from inside the check's callbacks.
        showLoadingDialog()

        //检查更新
        UpdateUtils.getInstance().checkUpdate(
            ApiUrl.VERSION,
            "gt",
            "5",
            true,
            Function<String?, VersionBean?> { jsonData ->
                LogUtil.d(TAG, "检查更新 = $jsonData")
                // The update response is parsed as an LzyResponse wrapping a Version.
                val response: LzyResponse<Version> = GsonUtil.parse(
                    jsonData,
                    object : TypeToken<LzyResponse<Version>>() {}.type
                )
                // On success, the server version data is copied into a VersionBean and returned to
                // UpdateUtils. On failure, the raw JSON is logged, the user-type query starts
                // here, and null is returned.
                if (response.success) {
                    val version: Version = response.info
                    val versionBean = VersionBean()
                    versionBean.newVersion = version.lastVersion
                    // The update is forced when the server's minimum version is above the
                    // installed version code. For example, a minVersion of 12 against an installed
                    // code of 10 gives true, and 10 against 10 gives false.
                    versionBean.setIsForceUpdate(version.minVersion > AppUtils.getAppVersionCode())
                    versionBean.setUpdateUrl(version.updateUrl)
                    versionBean.setUpdateLog(version.updateContext)
                    return@Function versionBean
                } else {
                    LogUtil.d(TAG, jsonData)
                    presenter!!.queryUserType(
                        etUsername!!.text.toString(),
                        etPassword!!.text.toString()
                    )
                }
                null
            }, Consumer<Boolean> {
                // This Boolean consumer is passed to UpdateUtils. Whenever it is called, it starts
                // the user-type query with the current field text.
                presenter!!.queryUserType(
                    etUsername!!.text.toString(),
                    etPassword!!.text.toString()
                )
            }
        )
    }

    /**
     * Switches between plain text and password input, changes the eye icon to match, then flips
     * isShow for the next tap.
     */
    private fun passwordShowOrHide() {
        if (!isShow) {
            imgvShowOrHide!!.setImageResource(R.mipmap.hidden_press)
            etPassword!!.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            imgvShowOrHide!!.setImageResource(R.mipmap.hidden_normal)
            etPassword!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        isShow = !isShow
    }

    override fun onResume() {
        super.onResume()
        // The label is refreshed on every resume, so it reflects ApiUrl.BASE_URL after returning
        // from another screen.
        changeVersionView()
    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter()
    }

    /**
     * Compares ApiUrl.BASE_URL against fixed addresses to set a one-letter label. One of these
     * addresses gives an empty label, and any unlisted address shows "l".
     */
    private fun changeVersionView() {
        if ("http://beta.service-one.example/" == ApiUrl.BASE_URL) {
            tvVersionType!!.text = "b"
        } else if ("http://sim.service-two.example/" == ApiUrl.BASE_URL) {
            tvVersionType!!.text = "d"
        } else if ("http://test.service-one.example/" == ApiUrl.BASE_URL) {
            tvVersionType!!.text = "t"
        } else if ("http://service-three.example/" == ApiUrl.BASE_URL) {
            tvVersionType!!.text = ""
        } else {
            tvVersionType!!.text = "l"
        }
    }

    /**
     * Back has to be pressed twice within 2000 ms to exit. For example, presses at 0 and 1500 ms
     * exit the app. Presses at 0 and 2500 ms show the hint again, because the stored time is reset
     * on each press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 点击返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentClickBackTime = System.currentTimeMillis()
            if (currentClickBackTime - mLastClickBackTime < 2 * 1000) {
                super.onBackPressed()
                //退出程序
                BaseCommonApp.getInstance().exitApplication()
            } else {
                ToastUtils.showShort("再按一次退出应用")
            }
            mLastClickBackTime = currentClickBackTime
            // Returning true consumes the back key, so a single press never closes the activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {}
    override fun isBindEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isActive(registEven: RegistEven) {
        // Hides the keyboard before a dialog appears over the fields.
        KeyboardUtils.hideSoftInput(etUsername!!)
        // An isActive of 1 asks only about a password change, and 0 first asks about phone
        // binding. Any other value shows nothing.
        if (registEven.isActive == 1) {
            AlertDialog.Builder(this).setTitle("是否修改密码？")
                .setNegativeButton(
                    "暂不修改"
                ) { dialog, which ->
                    dialog.dismiss()
                    // Declining the password change goes straight to presenter.login().
                    presenter.login()
                }.setPositiveButton(
                    "立即修改"
                ) { dialog, which ->
                    dialog.dismiss()
                    //设置密码
                    val list = presenter.getSites()
                    // SetPasswordActivity receives the first site's unionId from the presenter
                    // plus the typed username as "mobile". If getSites() returns null, the unionId
                    // extra is null.
                    val intent = Intent(this@LoginActivity, SetPasswordActivity::class.java)
                    intent.putExtra("unionId", list?.get(0)?.unionId)
                    intent.putExtra("mobile", etUsername!!.text.toString())
                    startActivity(intent)
                }.show().setCanceledOnTouchOutside(false)
        } else if (registEven.isActive == 0) {
            //绑定
            AlertDialog.Builder(this).setTitle("是否绑定手机号？")
                .setMessage("绑定手机号成功后：\n登录方式增加手机号登录；\n找回密码可通过手机号找回。")
                .setNegativeButton(
                    "暂不绑定"
                ) { dialog, which ->
                    dialog.dismiss()
                    // Declining to bind leads to a second prompt about changing the password,
                    // which cannot be dismissed by touching outside it.
                    AlertDialog.Builder(this@LoginActivity).setTitle("是否修改密码").setNegativeButton(
                        "暂不修改"
                    ) { dialog, which ->
                        dialog.dismiss()
                        presenter.login()
                    }.setPositiveButton(
                        "立即修改"
                    ) { dialog, which ->
                        dialog.dismiss()
                        //设置密码
                        val intent =
                            Intent(this@LoginActivity, SetPasswordActivity::class.java)
                        val list = presenter.getSites()
                        intent.putExtra("unionId", list?.get(0)?.unionId)
                        intent.putExtra("mobile", etUsername!!.text.toString())
                        startActivity(intent)
                    }.show().setCanceledOnTouchOutside(false)
                }.setPositiveButton(
                    "立即绑定"
                ) { dialog, which ->
                    dialog.dismiss()
                    // Binding goes to RegisterActivity with the first site's unionId, passing the
                    // typed username as "userName" rather than "mobile".
                    val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                    val list = presenter.getSites()
                    intent.putExtra("unionId", list?.get(0)?.unionId)
                    intent.putExtra("userName", etUsername!!.text.toString())
                    startActivity(intent)
                }.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rePassword(passWordEven: PassWordEven) {
        // Fills in the password carried by the event and reruns the whole login flow, including
        // another update check.
        etPassword!!.setText(passWordEven.password)
        loginAction()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pushEven(pushEven: PushEven) {
        //接收推送事件中的用户名
        pushName = pushEven.userName
    }

    /**
     * Shows the same bind-then-change-password prompts as the isActive 0 case. It uses the passed
     * sites instead of presenter.getSites(), and sites[0] requires the list to have at least one
     * entry.
     */
    override fun promptUserBindPhone(sites: List<SiteBean>) {
        AlertDialog.Builder(this).setTitle("是否绑定手机号？")
            .setMessage("绑定手机号成功后：\n登录方式增加手机号登录；\n找回密码可通过手机号找回。")
            .setNegativeButton(
                "暂不绑定"
            ) { dialog, which ->
                dialog.dismiss()
                // Reached only after declining to bind. Declining here calls presenter.login(),
                // and accepting opens SetPasswordActivity.
                AlertDialog.Builder(this@LoginActivity).setTitle("是否修改密码？").setNegativeButton(
                    "暂不修改"
                ) { dialog, which ->
                    dialog.dismiss()
                    presenter.login()
                }.setPositiveButton(
                    "立即修改"
                ) { dialog, which ->
                    dialog.dismiss()
                    //设置密码
                    val intent = Intent(this@LoginActivity, SetPasswordActivity::class.java)
                    intent.putExtra("unionId", sites[0].unionId)
                    intent.putExtra("mobile", etUsername!!.text.toString())
                    startActivity(intent)
                }.show().setCanceledOnTouchOutside(false)
            }.setPositiveButton(
                "立即绑定"
            ) { dialog, which ->
                dialog.dismiss()
                // The registration screen gets the first site's unionId and the typed username.
                val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                intent.putExtra("unionId", sites[0].unionId)
                intent.putExtra("userName", etUsername!!.text.toString())
                startActivity(intent)
            }.show()
    }
}
