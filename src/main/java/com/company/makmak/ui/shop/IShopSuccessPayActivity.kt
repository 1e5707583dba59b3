/*
 * Shows the payment result screen with its title set and the cart icon hidden. The back icon and
 * the back-to-mall button only close this screen, returning to whatever lies below it. The
 * view-order button closes it and then opens the order list through AppUtils.
 */
package com.company.makmak.ui.shop

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.company.makmak.R
import com.company.makmak.util.AppUtils

class IShopSuccessPayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_view_pay_success)
        findViewById<TextView>(R.id.goods_title).text = application.getString(R.string.payment_results)
        findViewById<RelativeLayout>(R.id.ic_car).visibility=View.GONE
        findViewById<ImageView>(R.id.ic_ret).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.back_to_the_mall).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.view_order).setOnClickListener {
            // finish() only marks the activity to close, so this is still a valid context for the
            // jump on the next line.
            finish()
            AppUtils().jumpMyOrderList(this)
        }
    }
}
