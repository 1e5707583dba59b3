/*
 * Holds the app's shared helpers, built around a login token and a user-info JSON string kept in
 * the private "file" preferences. Most navigation methods build an Intent for one screen, add an
 * id-style extra and start it. Toast, loading dialog, Handler and option lists live in the
 * companion object, so every AppUtils() instance, including those created inside these methods,
 * sees the same ones. Banner clicks flow from showAdv through onBannerListener into the jump
 * methods. saveChat uses the stored user info to turn an incoming chat message into a DataBean
 * row.
 */
package com.company.makmak.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.company.makmak.MyApp
import com.company.makmak.R
import com.company.makmak.db.bean.DataBean
import com.company.makmak.module.bean.AdvList
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.Item
import com.company.makmak.module.bean.UserInfo
import com.company.makmak.module.chat.ReceiveMsg
import com.company.makmak.mvp.MvpFragment
import com.company.makmak.ui.WebviewActivity
import com.company.makmak.ui.article.IArticleDetailsActivity
import com.company.makmak.ui.chat.ChatActivity
import com.company.makmak.ui.login.LoginActivity
import com.company.makmak.ui.login.PopActivityCollector
import com.company.makmak.ui.order.EvaluationActivity
import com.company.makmak.ui.order.ExpressActivity
import com.company.makmak.ui.order.MyListActivity
import com.company.makmak.ui.order.MyListDetailActivity
import com.company.makmak.ui.order.RefundsListActivity
import com.company.makmak.ui.route.DetailRouteActivity
import com.company.makmak.ui.route.HomeRouteActivity
import com.company.makmak.ui.route.MapRouteActivity
import com.company.makmak.ui.shop.IAreaCodeArtivity
import com.company.makmak.ui.shop.ICarShopActivity
import com.company.makmak.ui.shop.ISearchActivity
import com.company.makmak.ui.shop.IShopAddressActivity
import com.company.makmak.ui.shop.IShopAddressListActivity
import com.company.makmak.ui.shop.IShopDetailActivity
import com.company.makmak.ui.shop.IShopOrderActivity
import com.company.makmak.ui.shop.IShopSuccessPayActivity
import com.company.makmak.widget.MultipleStatusView
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.SortedMap
import java.util.regex.Pattern

class AppUtils {
    /**
     * Writes one string into the "file" preferences with commit(), so the write finishes before
     * returning, and the Boolean tells whether it reached storage.
     */
    fun setStringValue(key: String = "", value: String = ""): Boolean {
        return MyApp.getContext().getSharedPreferences("file", Context.MODE_PRIVATE).edit().putString(
            key,
            value
        ).commit()
    }

    /**
     * Checks login without side effects: true only for a stored token that is neither null nor
     * empty. Unlike getLoginState and checkLogin, it never opens LoginActivity.
     */
    fun getLoginStateNoLogin(): Boolean {
        val stringValue = this.getStringValue("token")
        return !(stringValue == null || stringValue == "")
    }

    /**
     * 判断是否已登录，未登录则跳转登录页
     */
    fun getLoginState(context: Context) : Boolean {
        // Reads through a fresh AppUtils(), which works the same because all preference access
        // goes through the application context.
        val stringValue = AppUtils().getStringValue("token")
        if (stringValue == null || stringValue == "") {
            // On a missing token this opens LoginActivity with no toast and returns false, so
            // callers should stop the guarded action when they see false.
            context.startActivity(Intent(context, LoginActivity::class.java))
            return false
        } else {
            return true
        }

    }

    /**
     * Removes one key with a synchronous commit(). After this, getStringValue for that key returns
     * null.
     */
    fun removeStringValue(key: String = ""): Boolean {
        return MyApp.getContext().getSharedPreferences("file", Context.MODE_PRIVATE).edit().remove(
            key
        ).commit()
    }

    /**
     * Returns null when the key was never written or has been removed, so callers compare against
     * both null and "".
     */
    fun getStringValue(key: String = ""): String? {
        return MyApp.getContext().getSharedPreferences("file", Context.MODE_PRIVATE).getString(
            key,
            null
        )
    }


    /**
     * 判断是否已登录，未登录则提示并跳转登录页
     */
    fun checkLogin(context: Context): Boolean {
        val token = getStringValue("token")
        if (token != null && token != "") {
            return true
        } else {
            // Differs from getLoginState only by this toast shown before LoginActivity opens.
            showToast("你還未登錄")
            context.startActivity(Intent(context, LoginActivity::class.java))
            return false
        }

    }

    fun showToast(msg: String = "") {
        //如果原本已经存在toast，先取消
        if (null != toast) {
            // Cancelling the previous toast makes rapid calls replace the message on screen
            // instead of queueing one toast after another.
            toast!!.cancel()
        }
        // Uses the application instance rather than a caller context, so the toast holds no
        // reference to an Activity.
        toast = Toast.makeText(
            MyApp.getInstance(),
            msg,
            Toast.LENGTH_SHORT
        )
        toast!!.show()
    }

    companion object {
        /**
         * Kept in the companion so showToast can cancel the toast made by any earlier AppUtils
         * instance.
         */
        var toast: Toast? = null
        /**
         * Top level of the three option lists. They are shared mutable lists that nothing in this
         * file fills.
         */
        val options1Items: MutableList<String> = ArrayList()
        //二级级联
        val options2Items: MutableList<List<String>> = ArrayList()
        //三级级联
        val options3Items: MutableList<List<List<String>>> = ArrayList()
        /**
         * Serves as the request code for jumpAreaCode and as the result code that jumpAddress sets
         * on the calling Activity.
         */
        val RESULT_CODE = 291
        /**
         * Shared between showLoading, hideLoading and mHandler. Each showLoading replaces it, so
         * only the most recent dialog can be closed through it.
         */
        var mDialog: Dialog? = null;
        /**
         * Handler() with no Looper argument binds to the looper of the thread that initialises the
         * companion, and message handling runs on that thread.
         */
        val mHandler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only what == 1 is handled; it closes whatever dialog mDialog refers to at that
                // moment, and other message codes are ignored.
                if (msg.what == 1) {
                    LoadDialogUtils().closeDialog(mDialog);
                }
            }
        }
    }


    fun getScreenWidth(context: Context): Int{
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // Reads the default display's metrics, so the result is in physical pixels for that
        // display.
        wm.getDefaultDisplay().getMetrics(outMetrics)
        return outMetrics.widthPixels
    }
    fun getScreenHight(context: Context): Int{
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * Opens the chat screen; the id, headimg and nickname extra names must match what ChatActivity
     * reads.
     */
    fun jumIm(context: Context, id: Int, headimg: String, nickname: String) {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("headimg", headimg)
        intent.putExtra("nickname", nickname)
        context.startActivity(intent)
    }

    /**
     * 跳转路线
     */
    fun jumpRouteDetail(context: Context, id: Int) {
        val intent = Intent(context, DetailRouteActivity::class.java)
        intent.putExtra("id", id)
        context.startActivity(intent)
    }


    /**
     * 跳转评价
     */
    fun jumpEvaluation(context: Context, id: Int) {
        val intent = Intent(context, EvaluationActivity::class.java)
        // Evaluation and refund screens read the id under "order_id", not "id".
        intent.putExtra("order_id", id)
        context.startActivity(intent)
    }

    /**
     * 跳转退款
     */
    fun jumpRefunds(context: Context,id: Int) {
        val intent = Intent(context, RefundsListActivity::class.java)
        intent.putExtra("order_id", id)
        context.startActivity(intent)
    }

    /**
     * 跳转结算支付成功页面
     */
    fun jumpSuccessPay(context: Activity) {
        context.startActivity(Intent(context, IShopSuccessPayActivity::class.java))
    }

    /**
     * 跳转国家区号
     */
    fun jumpAreaCode(context: Activity) {
        // RESULT_CODE (291) is the request code here, so the picked area code comes back in the
        // calling Activity's onActivityResult under 291.
        context.startActivityForResult(
            Intent(context, IAreaCodeArtivity::class.java),
            RESULT_CODE
        )
    }

    /**
     * 跳转
     * 发布或者编辑地址
     */
    fun jumpAddress(
        context: Activity,
        addressId: Int? = null,
        hasMap: HashMap<*, *>? = null
    ) {
        // With no map, opens the address editor and passes addressId, possibly null, as a
        // Serializable "id" extra.
        if (hasMap == null) {
            val intent = Intent(context, IShopAddressActivity::class.java)
            intent.putExtra("id", addressId as Serializable?)
            context.startActivity(intent)
        } else {
            // With a map, nothing is started: the Intent only carries "hasMap" as the result data
            // of the current Activity. The caller still has to finish that Activity for the result
            // to be delivered.
            val intent = Intent(context, IShopAddressActivity::class.java)
            intent.putExtra("hasMap", hasMap)
            context.setResult(RESULT_CODE, intent)
        }

    }

    /**
     * 跳转
     * 地址列表
     */
    fun jumpAddressList(context: Activity) {
        context.startActivity(Intent(context, IShopAddressListActivity::class.java))
    }

    /**
     * 跳转地图路线页面
     */
    fun jumRouteMap(context: Context) {
        context.startActivity(Intent(context, MapRouteActivity::class.java))
    }

    /**
     * 跳转我的订单列表
     */
    fun jumpMyOrderList(context: Context) {
        context.startActivity(Intent(context, MyListActivity::class.java))
    }

    /**
     * 跳转
     * 我的订单
     */
    fun jumpOrderDetail(context: Context, order_id: Int) {
        val intent = Intent(context, MyListDetailActivity::class.java)
        intent.putExtra("order_id", order_id)
        context.startActivity(intent)
    }

    /**
     * 跳转
     * 我的订单物流
     */
    fun jumpExpress(context: Context, order_id: Int) {
        val intent = Intent(context, ExpressActivity::class.java)
        intent.putExtra("order_id", order_id)
        context.startActivity(intent)
    }

    /**
     * 跳转
     * 购物车
     */
    fun jumpCarShop(context: Context) {
        context.startActivity(Intent(context, ICarShopActivity::class.java))
    }

    /**
     * 跳转
     * 商城结算
     */
    fun jumpShopOrderConfirm(context: Context, hasMap: HashMap<*, *>) {
        val intent = Intent(context, IShopOrderActivity::class.java)
        // The HashMap is passed as a Serializable extra, so both keys and values must be
        // serializable.
        intent.putExtra("hasMap", hasMap)
        context.startActivity(intent)
    }

    /**
     * 跳转分类列表页面
     */
    fun jumpShopCategory(context: Context, id: Int = 0) {
        val intent = Intent(context, ISearchActivity::class.java)
        // The default id 0 is still sent as the "id" extra.
        intent.putExtra("id", id)
        context.startActivity(intent)
    }


    /**
     * 跳转商品详情
     */
    fun jumpShopDetail(context: Context, bean: Item) {
        val intent = Intent(context, IShopDetailActivity::class.java)
        // Only the item's id is used; the rest of the Item is ignored.
        intent.putExtra("id", bean.id)
        context.startActivity(intent)
    }

    /**
     * 跳转路线更多
     */
    fun jumRouteMore(context: Context) {
        context.startActivity(Intent(context, HomeRouteActivity::class.java))
    }

    fun isInteger(str: String): Boolean {
        // Accepts an optional sign followed by zero or more digits. For example, "12" and "-3"
        // match, "1a" does not, and the empty string and a lone "+" also match. The callers below
        // check isNotEmpty first.
        val pattern = Pattern.compile("^[-\\+]?[\\d]*$")
        return pattern.matcher(str).matches()
    }

    fun onBannerListener(context: Context, data: AdvList, position: Int) {
        // category picks the target screen. 2 opens url in the web view, 4 treats url as a product
        // id, 5 treats it as a route id, and 6 as an article id. Any other value does nothing.
        if (data.category == 2) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("url", data.url)
            context.startActivity(intent)
        } else if (data.category == 3) {

        } else if (data.category == 4) {
            if (data.url.isNotEmpty() && AppUtils().isInteger(data.url)) {
                val bean = Item();
                // For example, url "57" becomes an Item with id 57, and only that id is forwarded
                // to jumpShopDetail.
                bean.id = data.url.toInt();
                AppUtils().jumpShopDetail(context, bean);
            }

        } else if (data.category == 5) {
            if (data.url.isNotEmpty() && AppUtils().isInteger(data.url)) {
                AppUtils().jumpRouteDetail(context, data.url.toInt())
            }
        } else if (data.category == 6) {
            if (data.url.isNotEmpty() && AppUtils().isInteger(data.url)) {
                val intent = Intent(context, IArticleDetailsActivity::class.java)
                // Unlike categories 4 and 5, the article id is passed as the original String, not
                // converted to Int, so the receiver must read a String extra.
                intent.putExtra("id", data.url)
                context.startActivity(intent)
            }
        }
    }



    fun showAdv(
        bean: HomeBean,
        type: String,
        fragment: MvpFragment<*, *>,
    ) {

        // fragment.view is force-unwrapped throughout, so this must only be called while the
        // fragment has a view, after onCreateView and before onDestroyView.
        fragment.view!!.findViewById<MultipleStatusView>(R.id.status_view).showContent()

        val banner: Banner<AdvList, BannerImageAdapter<AdvList>> = fragment.view!!.findViewById(R.id.banner)
        // The adapter is bound to bean.data.adv, and each page loads its picture through
        // ImageLoader. addBannerLifecycleObserver ties the banner's autoplay to the fragment's
        // lifecycle.
        banner.setAdapter(object : BannerImageAdapter<AdvList>(bean.data.adv) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: AdvList,
                position: Int,
                size: Int
            ) {
                ImageLoader.loadImageView(
                    holder.itemView.context,
                    data.picture,
                    holder.imageView
                )
            }
        }).addBannerLifecycleObserver(fragment)
            .setIndicator(CircleIndicator(banner.context))

        banner.setOnBannerListener(object : OnBannerListener<AdvList> {
            override fun OnBannerClick(data: AdvList, position: Int) {
                // Requires fragment.context to be non-null when the click arrives; position is
                // passed through without being used for routing.
                onBannerListener(
                    fragment.context!!,
                    data,
                    position
                )
            }
        })
        banner.getAdapter().notifyDataSetChanged()

        // An empty adv list hides the banner with GONE so it takes no layout space. A non-empty
        // list makes it visible again, which matters when the same view is refreshed.
        if (bean.data.adv.size == 0) {
            fragment.view!!.findViewById<Banner<*, *>>(R.id.banner).visibility = View.GONE
        } else {
            fragment.view!!.findViewById<Banner<*, *>>(R.id.banner).visibility = View.VISIBLE
        }
    }

    fun showLoading(context: Context) {
        // Stores the dialog in the shared mDialog so hideLoading or an mHandler message with what
        // 1 can close it later.
        mDialog = LoadDialogUtils().createLoadingDialog(context);
    }

    fun hideLoading() {
        LoadDialogUtils().closeDialog(mDialog);
    }

    fun isWxAppInstalled(context: Context?): Boolean {
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(context, null);
        // The API has to be registered with the app id before isWXAppInstalled is queried.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        return msgApi.isWXAppInstalled();
    }

    //参数签名：按键顺序拼接非空参数，末尾加key，MD5后转大写
    fun createSign(
        characterEncoding: String?,
        parameters: SortedMap<Any?, Any?>
    ): String? {
        // Builds "k=v&" pairs in the map's key order, which SortedMap guarantees. Entries with a
        // null or empty value are skipped, as are the keys "sign" and "key". Then the fixed key
        // pair is appended and the whole string is hashed.
        val sb = StringBuffer()
        val es: Set<*> = parameters.entries
        val it: Iterator<*> = es.iterator()
        while (it.hasNext()) {
            val entry: Map.Entry<*, *> = it.next() as Map.Entry<*, *>
            // Every key must be a String; any other key type throws ClassCastException here.
            val k = entry.key as String
            val v = entry.value
            if (null != v && "" != v
                && "sign" != k && "key" != k
            ) {
                sb.append("$k=$v&")
            }
        }
        // For example, {a=1, b="", c=3, sign=X} yields "a=1&c=3&" before this append. The final
        // text is MD5-hashed with characterEncoding and upper-cased, giving null if MD5Encode
        // returns null.
        sb.append("key=YOUR_API_KEY")
        val md5 = MD5Util()
        val sign: String? = md5.MD5Encode(sb.toString(), characterEncoding)?.toUpperCase()
        return sign
    }

    fun loginOut() {
        // Unbinds the chat service first, then clears both stored values. After this,
        // getLoginStateNoLogin is false and getUserInfo returns null, because Gson returns null
        // for a null JSON string.
        MyApp.getInstance().unbindChatService();
        removeStringValue("token");
        removeStringValue("userInfo");
    }

    /**
     * 动态申请定位权限
     */
    fun requestPoweFineLocation(context: Context?) {
        // Every request method follows the same rule. It acts only for an Activity whose
        // permission is not yet granted. When a rationale should be shown, nothing is requested.
        // Otherwise it asks with request code 1, so the answer arrives in that Activity's
        // onRequestPermissionsResult.
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
            } else {
                // Coarse location is requested together with fine, although only fine location is
                // checked.
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ), 1
                )
            }
        }
    }

    /**
     * 动态申请相机权限
     */
    fun requestCamera(context: Context?) {
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.CAMERA
                )
            ) {
            } else {
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        android.Manifest.permission.CAMERA
                    ), 1
                )
            }
        }
    }

    /**
     * 动态申请call权限
     */
    fun requestCall(context: Context?) {
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.READ_PHONE_STATE
                )
            ) {
            } else {
                // The check is on READ_PHONE_STATE alone, but CALL_PHONE is requested with it.
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.CALL_PHONE
                    ), 1
                )
            }
        }
    }

    /**
     * 动态申请读取联系人权限
     */
    private fun requestPoweReadContacts(context: Context?) {
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.READ_CONTACTS
                )
            ) {
            } else {
                // The check is on READ_CONTACTS; WRITE_CONTACTS is asked for in the same dialog.
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.WRITE_CONTACTS
                    ), 1
                )
            }
        }
    }

    /**
     * 动态申请读写权限
     */
    fun requestExternalStorage(context: Context?) {
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
            } else {
                // The check is on read access, and both read and write storage are requested
                // together.
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
            }
        }
    }

    /**
     * 动态申请系统弹窗权限
     */
    private fun requestSystemAlert(context: Context?) {
        if (context is Activity && ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.SYSTEM_ALERT_WINDOW
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    android.Manifest.permission.SYSTEM_ALERT_WINDOW
                )
            ) {
            } else {
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(android.Manifest.permission.SYSTEM_ALERT_WINDOW), 1
                )
            }
        }
    }

    /**
     * Both agreement methods only open the web view screen with a fixed "url" extra.
     */
    fun userAgreement(context: Context) {
        val intent = Intent(context, WebviewActivity::class.java)
        intent.putExtra("url", "http://app.example/service")
        context.startActivity(intent)
    }

    fun privacyAgreement(context: Context) {
        val intent = Intent(context, WebviewActivity::class.java)
        intent.putExtra("url", "http://app.example/zc")
        context.startActivity(intent)
    }

    fun getUserInfo() : UserInfo? {
        // Returns null when no user info has been stored; the stored JSON must match the UserInfo
        // fields.
        return Gson().fromJson(AppUtils().getStringValue("userInfo"), UserInfo::class.java)
    }


    /**
     * 保存聊天吧收到的信息保存到数据库
     */
    fun saveChat(chatReceive: ReceiveMsg, receive_user_id: Int) {
        // Without stored user info nothing is saved, so messages arriving while logged out are
        // dropped.
        val userInfo = getUserInfo()
        if (userInfo != null) {

            val bean = DataBean()
            var isRead = false
            // A message counts as read when the open chat screen is in the collector's list and
            // its partner matches either the message's receiver or its sender. In that case the
            // screen's own avatar and nickname are used instead of those in the message.
            if (PopActivityCollector.activities.contains<Activity?>(ChatActivity.instancet) && (ChatActivity.instancet!!.receive_user_id == chatReceive.receive_user_id || ChatActivity.instancet!!.receive_user_id == chatReceive.user.user_id)) {
                bean.user_avatarUrl = ChatActivity.instancet!!.receive_headimg
                bean.user_nickname = ChatActivity.instancet!!.receive_nickname
                isRead = true
            } else {
                bean.user_avatarUrl = chatReceive.user.avatarUrl
                bean.user_nickname= chatReceive.user.nickname
                isRead = false
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // The timestamp is the local time of saving, not a time carried by the message.
            bean.time = sdf.format(Date())
            bean.avatarUrl = userInfo.avatarUrl
            bean.mid = userInfo.id
            // The conversation key is the two ids joined as text. For example, own id 12 and
            // receive_user_id 345 give "12345".
            bean.gby = userInfo.id.toString() + receive_user_id.toString() //自己的id拼接对方的id
            bean.sentStatus = "FAILED"
            bean.nickname =
                if (chatReceive.name.length > 0) chatReceive.name else userInfo.nickname
            bean.receive_user_id = chatReceive.receive_user_id
            bean.event = chatReceive.event
            bean.msg = chatReceive.msg
            bean.isRead = isRead
            bean.type = chatReceive.type
            bean.msg_extras = chatReceive.msg_extras
            bean.upload_files_id = chatReceive.upload_files_id
            bean.sentStatus = chatReceive.sentStatus
            bean.randomId = chatReceive.randomId
            bean.user_id = chatReceive.user.user_id
            // The row is written through the app-wide DAO only after all fields are set, including
            // isRead from the check above.
            MyApp.getInstance().dataDao.add(bean)
        }
    }
}
