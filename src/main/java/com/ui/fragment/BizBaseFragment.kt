/*
 * Adapts BaseFragment's hooks. The saved-state bundle from initData is held so that initView can
 * receive it, and listener setup runs bindListeners and then initListener. Subclasses override
 * only the no-op open hooks they need.
 */
package com.ui.fragment

import android.os.Bundle
import android.view.View

/**
 * The base of the app's feature fragments: BaseFragment's hooks under the names they use, run in
 * the same order (data, then views, then listeners).
 */
abstract class BizBaseFragment : PermissionBaseFragment() {
    private var savedState: Bundle? = null

    fun getContentView(): View? = rootView

    override fun initData(savedInstanceState: Bundle?) {
        // Kept because initViews receives no bundle. The value stays until the next initData call.
        savedState = savedInstanceState
        initData()
    }

    override fun initViews() {
        initView(savedState)
    }

    override fun initListeners() {
        bindListeners()
        initListener()
    }

    open fun initData() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListeners() {}

    open fun initListener() {}
}
