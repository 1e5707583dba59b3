package com.company.makmak.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.util.AppUtils

/**
 * Base of the tab fragments: creates the presenter, inflates getLayoutResources() and calls init()
 * once the view exists.
 */
abstract class MvpFragment<V : MvpView, P : MvpPresenter<V>?> : Fragment() {

    @JvmField
    var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter

    abstract fun createPresenter(): P

    abstract fun getLayoutResources(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResources(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Fills the fragment's banner with the adverts and shows its content.
     */
    open fun setAdvData(bean: HomeBean, type: String?) {
        AppUtils().showAdv(bean, type ?: "", this)
    }
}
