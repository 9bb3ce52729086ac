/*
 * Base activity that sets the content view, configures the status and navigation bars from a flag
 * word, then runs the subclass init hooks. onCreate fixes the order: layout first, bar setup
 * second, then shouldInit chooses between running initParams, initViews and onPostInit in that
 * order or finishing the activity at once. Subclasses change the bars through getStatusBarDefault
 * and configImmersionBar rather than by overriding onCreate.
 */
package com.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import callback.CallbackHolder
import com.ui.component4.R
import device.DeviceModel
import com.gyf.immersionbar.ImmersionBar

@Suppress("LeakingThis")
abstract class BaseActivity : AppCompatActivity() {

    // 沉浸式状态栏默认的Flags
    private var statusBarFlags = 0
    private var isResumed = true

    private fun initLayout() {
        val layoutId = getLayoutId()
        // No content view is set when getLayoutId returns zero or less and getLayoutView gives
        // null.
        if (layoutId > 0 || getLayoutView() != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(getLayoutView())
            }
        }
    }

    private fun initImmersionBar() {
        statusBarFlags = applyDefaultFlags(getStatusBarDefault())
        val immersionBar = ImmersionBar.with(this)
        // 沉浸式跟fitsSystemWindows有关
        val fitsSystemWindows = (statusBarFlags and STATUS_BAR_FLAGS_FIT_SYSTEM_WINDOWS) != 0
        val statusBarDarkFont = (statusBarFlags and STATUS_BAR_FLAGS_DARK_FONT) != 0
        // On Android M and later, except on Samsung devices, the status bar is made transparent;
        // otherwise a half-transparent color is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceModel.isSamsung()) {
            immersionBar.transparentStatusBar()
        } else {
            immersionBar.statusBarColor(R.color.ui_color_status_bar_half_transparent)
        }
        immersionBar.statusBarDarkFont(statusBarDarkFont)
        immersionBar.fitsSystemWindows(fitsSystemWindows)
        immersionBar.navigationBarColor(if (statusBarDarkFont) R.color.ui_color_666 else R.color.ui_color_fff)
        immersionBar.setOnKeyboardListener { isPopup, keyboardHeight -> onKeyboardChanged(isPopup, keyboardHeight) }
        // Runs after the defaults so a subclass setting wins, and before init so it is still
        // applied.
        configImmersionBar(immersionBar)
        immersionBar.init()
        CallbackHolder.getCallback()?.onImmersionBarInit()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initImmersionBar()
        if (shouldInit()) {
            initParams(savedInstanceState)
            initViews()
            onPostInit(savedInstanceState)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    // 未设置的标志组补上默认值
    private fun applyDefaultFlags(flags: Int): Int {
        // Each mask covers one flag group, and a group with no bit set gets its default: 0 becomes
        // 0x20 or 0x80 = 0xA0, while 0x100 already has its color group set and becomes 0x120,
        // leaving dark font off.
        var modifyFlags = flags
        if ((modifyFlags and STATUS_BAR_MASK_STYLE) == 0) {
            modifyFlags = modifyFlags or STATUS_BAR_FLAGS_FIT_SYSTEM_WINDOWS
        }
        if ((modifyFlags and STATUS_BAR_MASK_COLOR) == 0) {
            modifyFlags = modifyFlags or STATUS_BAR_FLAGS_DARK_FONT
        }
        return modifyFlags
    }

    ///*****************************************统一初始化方法******************************************/
    abstract fun getLayoutId(): Int

    protected open fun shouldInit() = true

    private fun getLayoutView(): View? = null

    protected open fun initParams(savedInstanceState: Bundle?) {}

    protected open fun initViews() {}

    protected open fun onPostInit(savedInstanceState: Bundle?) {}

    protected open fun configImmersionBar(immersionBar: ImmersionBar) {}

    protected open fun getStatusBarDefault() = STATUS_BAR_FLAGS_FIT_SYSTEM_WINDOWS or STATUS_BAR_FLAGS_DARK_FONT

    private fun onKeyboardChanged(isPopup: Boolean, keyboardHeight: Int) {
    }

    /**
     * Style flags sit under mask 0x60 and color flags under mask 0x180.
     */
    companion object {
        const val STATUS_BAR_FLAGS_FIT_SYSTEM_WINDOWS = 0x20
        const val STATUS_BAR_MASK_STYLE = 0x60
        const val STATUS_BAR_FLAGS_DARK_FONT = 0x80
        const val STATUS_BAR_MASK_COLOR = 0x180
    }

}
