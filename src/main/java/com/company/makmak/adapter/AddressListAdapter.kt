/*
 * Binds a list of AddressList entries into rows with name, phone, address and a default-address
 * radio button, and wires each row's edit, pick, delete and set-default clicks. The clicks work
 * through static activity instances: the address list screen gives navigation, loading and the
 * presenter task that deletes or sets the default, and the order screen receives a picked address
 * id. lastCheckedRB remembers the radio button of the current default row, so the next successful
 * set-default can untick it. After a delete or set-default reply, the list data is changed in
 * place and the whole list is bound again.
 */
package com.company.makmak.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.company.makmak.R
import com.company.makmak.module.bean.AddressList
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.net.Rcb
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.shop.IShopAddressListActivity
import com.company.makmak.ui.shop.IShopOrderActivity
import com.company.makmak.util.AppUtils
import com.company.makmak.widget.MultipleStatusView

class AddressListAdapter(layoutResId: Int, data: List<AddressList>) :
    BaseQuickAdapter<AddressList, BaseViewHolder>(layoutResId, data) {

    /**
     * Set when a default row is bound and when set-default succeeds; it stays null until either
     * happens.
     */
    var lastCheckedRB: CompoundButton? = null

    override fun convert(helper: BaseViewHolder, item: AddressList) {
        helper.setText(R.id.text_name, item.name)
        // With an area code the number gets a prefix, e.g. area_code 852 and phone 12345678 show
        // +852 12345678.
        if (item.area_code == null) {
            helper.setText(R.id.text_phone, item.phone)
        } else {
            helper.setText(R.id.text_phone, "+" + item.area_code + " " + item.phone)
        }
        // Province, city, region and detail are joined by single spaces.
        helper.setText(
            R.id.text_address,
            item.region.province + " " + item.region.city + " " + item.region.region + " " + item.detail
        )
        // Both branches set the check, since a reused holder may still show the previous row's
        // state.
        if (item.default) {
            helper.setChecked(R.id.tv_item_clothselect, true)
            lastCheckedRB = helper.getView(R.id.tv_item_clothselect)
        } else {
            helper.setChecked(R.id.tv_item_clothselect, false)
        }
        helper.setOnClickListener(R.id.edit, View.OnClickListener {
            // This uses the list screen's static instance, which must be set when a row's edit is
            // clicked.
            AppUtils().jumpAddress(IShopAddressListActivity.instancet!!, item.id)
        })
        helper.setOnClickListener(R.id.shop_view_address_list_item_ret, View.OnClickListener {
            // Picking a row does something only while the order screen's instance exists: its
            // address_id takes this row's id, and then PopActivityCollector.back(1) is called.
            if (IShopOrderActivity.instancet != null) {
                IShopOrderActivity.instancet!!.address_id = item.id
                PopActivityCollector.back(1)
            }
        })
        helper.setOnClickListener(R.id.del, View.OnClickListener {
            // Deletion asks for confirmation first; cancel does nothing and submit sends the
            // delete request with this row's id.
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle(mContext.resources.getString(R.string.warm_tips))
            builder.setMessage(mContext.resources.getString(R.string.are_you_sure_you_want_to_continue))
            builder.setNegativeButton(
                mContext.resources.getString(R.string.pickerview_cancel),
                DialogInterface.OnClickListener { dialog, which ->
                })
            builder.setPositiveButton(mContext.resources.getString(R.string.pickerview_submit),
                DialogInterface.OnClickListener { dialog, which ->
                    AppUtils().showLoading(IShopAddressListActivity.instancet!!)
                    IShopAddressListActivity.instancet!!.mPresenter!!.mTask.setAddressDel(
                        object : Rcb<EmptyBean> {
                            override fun onNext(response: EmptyBean) {
                                // On success the item is removed from the adapter's own list. When
                                // that leaves the list empty and the list screen exists, its
                                // status view shows the empty state.
                                this@AddressListAdapter.data.remove(item)
                                if (this@AddressListAdapter.data.isEmpty() && IShopAddressListActivity.instancet != null) {
                                    IShopAddressListActivity.instancet!!.findViewById<MultipleStatusView>(
                                        R.id.status_view
                                    ).showEmpty()
                                }
                                notifyDataSetChanged()
                            }

                            override fun onError(msg: String) {
                            }

                        },
                        item.id
                    )
                })
            builder.create().show();
        })
        helper.setOnClickListener(R.id.tv_item_clothselect, View.OnClickListener {
            // The click acts only if the radio button is checked after the click, and the request
            // is sent with this row's id.
            if ((helper.getView(R.id.tv_item_clothselect) as RadioButton).isChecked()) {
                AppUtils().showLoading(IShopAddressListActivity.instancet!!)
                IShopAddressListActivity.instancet!!.mPresenter!!.mTask.setDefaultAddress(
                    object : Rcb<EmptyBean> {
                        override fun onNext(response: EmptyBean) {
                            // The previous default's button is unticked directly before this row's
                            // button is remembered in its place.
                            if (lastCheckedRB == null) {
                                lastCheckedRB = helper.getView(R.id.tv_item_clothselect)
                            } else {
                                lastCheckedRB?.isChecked = false
                                lastCheckedRB = helper.getView(R.id.tv_item_clothselect)
                            }
                            // The rows' default flags follow, so every row bound later shows the
                            // new default, whichever holder it gets.
                            for (address in data) address.default = address.id == item.id
                            notifyDataSetChanged()
                        }

                        // The rows are bound again from their flags, which takes the tick off the
                        // row that failed to become default.
                        override fun onError(msg: String) {
                            notifyDataSetChanged()
                        }

                    },
                    item.id
                )
            }
        })
    }
}
