/*
 * Inflates the layout once and keeps the root view across view destruction, returning the same
 * view on later onCreateView calls. Each new view creation runs initData, initViews and
 * initListeners in order, so they can run again on the reused view.
 */
package com.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

@Suppress("LeakingThis")
abstract class BaseFragment : Fragment() {

    var rootView: View? = null
        private set

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        } else {
            // A view still attached to its old container must be detached first, since Android
            // refuses to add a view that already has a parent.
            if (rootView?.parent != null) {
                (rootView?.parent as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
        initViews()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    protected open fun initData(savedInstanceState: Bundle?) {}

    protected open fun initViews() {}

    protected open fun initListeners() {}

}
