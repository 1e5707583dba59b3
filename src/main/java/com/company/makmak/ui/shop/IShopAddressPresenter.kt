/*
 * Loads and submits a shop address form. start fetches region data and AddressDetail fetches one
 * saved address; both hand their result to the IShopAddressView, and on failure both put the
 * status view into its no-network state with a retry. AddAddress and SaveAddress read the form
 * widgets into a string map and send it through ShopTask, and they finish the activity on success.
 * Results travel only through Rcb callbacks, so each handler looks the activity up again when the
 * reply arrives.
 */
package com.company.makmak.ui.shop

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.company.makmak.module.ShopTask
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.mvp.MvpBasePresenter
import com.company.makmak.mvp.MvpView
import com.company.makmak.net.Rcb
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView

/**
 * Every method reads and drives widgets through the static IShopAddressActivity.instancet and
 * throws if it is null, so these calls are only valid while that activity exists. A region or
 * detail reply that comes after it is gone switches no status view.
 */
class IShopAddressPresenter<V:MvpView>(view: IShopAddressView) : MvpBasePresenter<V>()  {
    /**
     * Set once from the constructor and never cleared here; callbacks still reach it with safe
     * calls.
     */
    var mView: IShopAddressView? = null
    /**
     * Created on first use and shared by all four requests.
     */
    val mTask by lazy { ShopTask() }
    init {
        mView = view
    }

    override fun start() {
        val instance = IShopAddressActivity.instancet
        val statusView = instance!!.findViewById<MultipleStatusView>(com.company.makmak.R.id.status_view)
        // Loading is shown before the request so the screen stays covered until onNext or onError
        // switches it.
        statusView.showLoading()
        mTask.getSxq(object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                // Region data reaches the view before the status view switches to content, so the
                // form is filled when it appears.
                mView?.setRegion(t)
                // The activity is looked up again at callback time, not captured when the request
                // started; once it is gone there is no status view to switch.
                val instance = IShopAddressActivity.instancet
                val statusView = instance?.findViewById<MultipleStatusView>(com.company.makmak.R.id.status_view)
                statusView?.showContent()
            }

            // A failure shows the retry view; retry reruns initData, as the detail's retry does.
            override fun onError(msg: String) {
                val statusView = IShopAddressActivity.instancet?.findViewById<MultipleStatusView>(com.company.makmak.R.id.status_view) ?: return
                statusView.setOnRetryClickListener(View.OnClickListener { v ->
                    statusView.showLoading()
                    IShopAddressActivity.instancet!!.initData()
                })
                statusView.showNoNetwork()
            }
        })
    }

    /**
     * Builds a new address from the form and finishes the activity once the server accepts it.
     */
    fun AddAddress(){
        val instance = IShopAddressActivity.instancet
        // A loading indicator covers the form while the request runs; only a success ends the
        // screen.
        AppUtils().showLoading(instance!!)
        val callback = object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                val instance = IShopAddressActivity.instancet
                instance!!.finish()
            }

            override fun onError(msg: String) {

            }
        }
        val name_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.name_txt)
        val area_code = instance!!.findViewById<TextView>(com.company.makmak.R.id.area_code)
        val phone_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.phone_txt)
        val region_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.region_txt)
        val region = instance!!.findViewById<TextView>(com.company.makmak.R.id.region)
        val select = instance!!.findViewById<CheckBox>(com.company.makmak.R.id.tv_item_clothselect)
        // area_code is read from the TextView's tag, not its text. Spaces in the region become
        // commas, so a region shown as "A B C" is sent as "A,B,C". default is "1" when the
        // checkbox is checked and "0" otherwise.
        val params = mapOf(
                "name" to name_txt.text.toString(),
                "area_code" to area_code.tag.toString(),
                "phone" to phone_txt.text.toString(),
                "detail" to region_txt.text.toString(),
                "region" to region.text.toString().replace(" ", ","),
                "default" to if (select.isChecked) "1" else "0"
        )
        mTask.addAddress(callback,params)
    }

    /**
     * Sends the same form fields as AddAddress plus the address id taken from the activity's
     * intent, then finishes on success.
     */
    fun SaveAddress(){
        val instance = IShopAddressActivity.instancet
        AppUtils().showLoading(instance!!)
        val callback = object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                val instance = IShopAddressActivity.instancet
                instance!!.finish()
            }

            override fun onError(msg: String) {

            }
        }
        val name_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.name_txt)
        val area_code = instance!!.findViewById<TextView>(com.company.makmak.R.id.area_code)
        val phone_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.phone_txt)
        val region_txt = instance!!.findViewById<EditText>(com.company.makmak.R.id.region_txt)
        // If there are no extras or no "id" key, Kotlin turns the null into the string "null", and
        // that string is sent as address_id.
        val id = IShopAddressActivity.instancet!!.intent.extras?.get("id").toString()
        val region = instance!!.findViewById<TextView>(com.company.makmak.R.id.region)
        val select = instance!!.findViewById<CheckBox>(com.company.makmak.R.id.tv_item_clothselect)

        // Only address_id sets this map apart from the one AddAddress builds.
        val params = mapOf(
                "name" to name_txt.text.toString(),
                "area_code" to area_code.tag.toString(),
                "phone" to phone_txt.text.toString(),
                "detail" to region_txt.text.toString(),
                "region" to region.text.toString().replace(" ", ","),
                "address_id" to id,
                "default" to if (select.isChecked) "1" else "0"
        )
        mTask.saveAddress(callback,params)
    }

    /**
     * Fetches one saved address by id so the form can be prefilled through the view's getAddress.
     */
    fun AddressDetail(id: String){
        val instance = IShopAddressActivity.instancet
        AppUtils().showLoading(instance!!)
        val callback = object : Rcb<EmptyBean>{
            override fun onNext(t: EmptyBean) {
                mView?.getAddress(t)
            }

            // Every error gets the retry view, so an edit never starts from an empty form; its
            // retry shows loading and reruns initData on whichever activity instance is current
            // then.
            override fun onError(msg: String) {
                val instance = IShopAddressActivity.instancet
                val statusView = instance?.findViewById<MultipleStatusView>(com.company.makmak.R.id.status_view) ?: return
                statusView.setOnRetryClickListener(View.OnClickListener { v ->
                    statusView.showLoading()
                    val instance = IShopAddressActivity.instancet
                    instance!!.initData()
                })
                statusView.showNoNetwork()
            }
        }
        // The id is the only parameter, under the same address_id key that SaveAddress uses.
        val params = mapOf("address_id" to id)
        mTask.getAddressDetail(callback,params)
    }
}
