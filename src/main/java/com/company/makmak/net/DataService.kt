/*
 * Declares the backend API as a Retrofit interface. Each method maps to one relative path. Calling
 * a method returns an RxJava Observable; once subscribed, it sends the request, and Gson turns the
 * JSON reply into the bean named in the return type. Most arguments go into the URL query string,
 * even on POST. Only the methods marked @FormUrlEncoded send their @Field values, such as
 * passwords, in a form body. Shared reply types such as EmptyBean, HomeBean and ShopBean serve
 * many endpoints, so callers must know which fields a given path fills. Kotlin default values,
 * like mobile = 3 on getSms, are supplied by the calling side and are sent unless overridden.
 */
package com.company.makmak.net

import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.bean.ArticleBean
import com.company.makmak.module.bean.FileUpload
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.module.bean.MineArticleBean
import com.company.makmak.module.bean.MyCollectionBean
import com.company.makmak.module.bean.ReleaseBean
import com.company.makmak.module.bean.SpotsBean
import com.company.makmak.module.bean.SpotsClassBean
import com.company.makmak.module.bean.SpotsPhotoBean
import com.company.makmak.module.bean.UserBean
import com.company.makmak.module.center.mCenter
import com.company.makmak.module.routebean.RouteBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.ShopBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface DataService {

    /**
     * The type value travels as a query parameter with an empty POST body. The reply is parsed as
     * HomeBean, the same shape that getHome, getSearch and getArticleList use. Like every method
     * here, it sends nothing until the Observable is subscribed, and each new subscription issues
     * the request again.
     */
    @POST("adv")
    fun getAdvBanner(@Query("type") type: Int): Observable<HomeBean>

    // 获取手机验证码
    @POST("send-single-sms")
    fun getSms(
        @Query("areaCode") areaCode: String?, @Query("phone") phone: String?
        , @Query("mobile") mobile: Int? = 3
    ): Observable<EmptyBean>

    // 登录
    @FormUrlEncoded
    @POST("account-login")
    fun getLogin(
        @Query("phone") phone: String?, @Field("password") password: String?
    ): Observable<UserBean>

    // 用户注册
    @FormUrlEncoded
    @POST("account-registration")
    fun getRegister(
        @Query("areaCode") areaCode: String?, @Query("verificationCode") verificationCode: String?
        , @Query("phone") phone: String?, @Field("password") password: String?
        , @Field("password_confirmation") password_confirmation: String?
        , @Query("mobile") mobile: String = "4"
    ): Observable<UserBean>

    // 上传文件
    @POST("upload-image-file")
    fun uploadImgFile(
        @Body body: RequestBody?, @QueryMap params: Map<String, String>?
    ): Observable<FileUpload>

    // 修改用户信息
    @POST("user-update")
    fun getUserUpdate(
        @Query("image_id") image_id: Int?, @Query("nickname") nickname: String?
        , @Query("introduction") introduction: String?, @Query("birthday") birthday: String?
        , @Query("gender") gender: String?, @Query("areaCode") areaCode: String?
        , @Query("verificationCode") verificationCode: String?, @Query("phone") phone: String?
    ): Observable<EmptyBean>

    // 用户详情
    @POST("user-detail")
    fun getUserDetail(): Observable<UserBean>

    // 修改密码
    @FormUrlEncoded
    @POST("account-reset-password")
    fun getAccountResetPassword(@FieldMap params: Map<String, String>?): Observable<EmptyBean>

    // 文章标签-获取列表
    @POST("article-tagname")
    fun getArticleTagName(@QueryMap params: Map<String, String>?): Observable<ReleaseBean>

    // 文章优物-获取列表
    @POST("article-shopname")
    fun getArticleShopName(@QueryMap params: Map<String, String>?): Observable<ReleaseBean>

    // 发表文章
    @POST("article-add")
    fun getArticleAdd(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 我的-我的内容-列表
    @POST("article-my-list")
    fun getArticleMyList(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 访客查看的文章列表
    @POST("article-visitor-list")
    fun getArticleVisitorList(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 首页
    @POST("home")
    fun getHome(): Observable<HomeBean>

    // 我的关注-操作-添加删除
    @POST("user-attention-addordelete")
    fun getUserAttentionAddordelete(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 我的关注-查看
    @POST("user-attention-list")
    fun getUserAttentionList(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 我的粉丝-查看
    @POST("user-fans-list")
    fun getUserFansList(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 获取所有分类详情
    @POST("travel-category-all-detail")
    fun getTravelCategoryAllDetail(@QueryMap params: Map<String, String>?): Observable<SpotsClassBean>

    // 获取某个分类详情
    @POST("travel-category-detail")
    fun getTravelCategoryDetail(@QueryMap params: Map<String, String>?): Observable<SpotsBean>

    // 获取详情
    @POST("travel-detail")
    fun getTravelDetail(@QueryMap params: Map<String, String>?): Observable<SpotsBean>

    // 获取详情图片
    @POST("travel-detail-picture")
    fun getTravelDetailPicture(@QueryMap params: Map<String, String>?): Observable<SpotsPhotoBean>

    // 保存
    @POST("travel-save")
    fun getTravelSave(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 我的收藏-操作-添加删除
    @POST("collect-addordelete")
    fun getCollectAddordelete(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 评论详情
    @POST("article-comment-detail")
    fun getArticleCommentDetail(@QueryMap params: Map<String, String>?): Observable<ArticleBean>

    // 评论列表
    @POST("article-comment-all")
    fun getArticleCommentAll(@QueryMap params: Map<String, String>?): Observable<ArticleBean>

    // 文章评论
    @POST("article-comment-add")
    fun getArticleCommentAdd(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 文章评论回复
    @POST("article-comment-repliy-add")
    fun getArticleCommentRepliyAdd(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 文章点赞-添加删除
    @POST("article-like-addordelete")
    fun getArticleLikeAddordelete(@QueryMap params: Map<String, String>?): Observable<MineArticleBean>

    // 我的收藏-查看
    @POST("collect-my-list")
    fun getCollectMyList(@QueryMap params: Map<String, String>?): Observable<MyCollectionBean>

    // 我的收藏-访客查看
    @POST("collect-visitor-list")
    fun getCollectVisitorList(@QueryMap params: Map<String, String>?): Observable<MyCollectionBean>

    // 访客查看用户首页
    @POST("visitor-user-home")
    fun getVisitorUserHome(@QueryMap params: Map<String, String>?): Observable<UserBean>

    // 查看文章详情
    @POST("article-detail")
    fun getArticleDetail(@QueryMap params: Map<String, String>?): Observable<ArticleBean>

    // 搜索
    @POST("search")
    fun getSearch(@QueryMap params: Map<String, String>?): Observable<HomeBean>

    // 文章列表
    @POST("article-list")
    fun getArticleList(
        @Query("page") page: Int?,
        @Query("travel_guide_ids") travel_guide_ids: String,
        @Query("introduction") introduction: Int?
    ): Observable<HomeBean>

    // 商品列表
    @POST("item-category-list")
    fun getShopCategoryList(
        @Query("search") search: String,
        @Query("cat_id") cat_id: String,
        @Query("page") page: Int?
    ): Observable<ShopBean>

    // 系统消息
    @GET("sys-message")
    fun getSysMessage(
        @Query("category") category: String,
        @Query("page") page: Int = 1
    ): Observable<EmptyBean>

    // 系统消息中心(通知)
    @GET("sys-message-center")
    fun getSysMessageCenter(): Observable<mCenter>

    // 用户平台公告
    @GET("sys-notice-list")
    fun getSysNoticeList(@Query("page") page: Int = 1): Observable<EmptyBean>

    // IMEmotion
    @POST("im-emotion-list")
    fun getEmotion(): Observable<EmptyBean>

    // 商品分类
    @GET("item-category")
    fun getShopCategory(): Observable<ShopBean>

    // 商品查看
    @POST("item-detail")
    fun getItemDetail(@Query("item_id") item_id: Int): Observable<ShopBean>

    // 添加购物车
    @POST("cart-add")
    fun addCar(@Query("goods_num") goods_num: Int, @Query("item_sku_id") item_sku_id: String): Observable<ShopBean>

    // 购物车列表
    @GET("cart-index")
    fun getCartList(): Observable<ShopBean>

    // cart-update
    @POST("cart-update")
    fun carUpdate(@Query("item_sku_id") item_sku_id: String, @Query("goods_num") goods_num: Int): Observable<EmptyBean>

    // cart-delete
    @POST("cart-delete")
    fun carDel(@Query("item_sku_id") item_sku_id: String): Observable<EmptyBean>

    // goodscount
    @GET("cart-goodscount")
    fun getCarGoodsCount(): Observable<ShopBean>

    // 获取商品列表
    @POST("item-filter")
    fun getShopFilter(
        @Query("field") field: String,
        @Query("showPage") showPage: Int?,
        @Query("page") page: Int?
    ): Observable<ShopBean>

    // 地区列表
    @GET("region-list")
    fun getSxq(): Observable<EmptyBean>

    // addAddress
    @POST("address-add")
    fun addAddress(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 地址详情
    @POST("address-detail")
    fun getAddressDetail(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 编辑地址
    @POST("address-edit")
    fun saveAddress(@QueryMap params: Map<String, String>?): Observable<EmptyBean>

    // 删除地址
    @POST("address-delete")
    fun setAddressDel(@Query("address_id") address_id: Int): Observable<EmptyBean>

    // 设置为默认地址
    @POST("address-setdefault")
    fun setDefaultAddress(@Query("address_id") address_id: Int): Observable<EmptyBean>

    // 地址列表
    @GET("address-lists")
    fun getAddressList(): Observable<AddressBean>

    // 下单
    @GET("order-car")
    fun getOrderCar(
        @Query("cart_ids") cart_ids: String, @Query("remark") remark: String,
        @Query("address_id") address_id: Int, @Query("payment_method") payment_method: String = "APP",
        @Query("payment_device") payment_device: String = "Android"
    ): Observable<ShopBean>

    // 下单
    @POST("order-car")
    fun postOrderCar(
        @QueryMap map: Map<String, String>?, @Query("payment_method") payment_method: String = "APP",
        @Query("payment_device") payment_device: Int = 3
    ): Observable<ShopBean>

    // 下单
    @GET("order-buynow")
    fun getOrderBuynow(
        @Query("item_sku_id") item_sku_id: String, @Query("remark") remark: String,
        @Query("address_id") address_id: Int, @Query("item_num") item_num: Int = 1,
        @Query("payment_method") payment_method: String = "APP", @Query("payment_device") payment_device: String = "Android"
    ): Observable<ShopBean>

    // 下单
    @POST("order-buynow")
    fun postOrderBuynow(
        @Query("item_sku_id") item_sku_id: String, @Query("remark") remark: String,
        @Query("address_id") address_id: Int, @Query("item_num") item_num: Int = 1,
        @Query("payment_method") payment_method: String = "APP", @Query("payment_device") payment_device: Int = 3
    ): Observable<ShopBean>

    // 获取购买的订单信息
    @GET("order-list")
    fun getOrderList(@Query("dataType") dataType: String, @Query("page") page: Int = 1): Observable<OrderListBean>

    // 订单支付
    @POST("order-pay")
    fun orderPay(
        @Query("order_id") order_id: Int,
        @Query("payment_method") payment_method: String = "APP", @Query("payment_device") payment_device: Int = 3
    ): Observable<ShopBean>

    // orderRefund
    @POST("order-apply-for-refund")
    fun orderRefund(@QueryMap map: Map<String, String>?): Observable<EmptyBean>

    // 路线资讯-列表
    @GET("itinerary-list")
    fun getRouteList(@Query("field") field: String, @Query("page") page: Int = 1): Observable<RouteBean>

    // 路线资讯-详情
    @POST("itinerary-detail")
    fun getRouteDetail(@Query("id") id: Int): Observable<RouteBean>

    // 获取订单快递(物流信息)
    @POST("order-express")
    fun getOrderExpress(@Query("order_id") order_id: Int): Observable<ShopBean>

    // order-receipt
    @POST("order-receipt")
    fun orderReceipt(@Query("order_id") order_id: Int): Observable<EmptyBean>

    // 获取订单详情
    @POST("order-detail")
    fun getOrderDetail(@Query("order_id") order_id: Int): Observable<ShopBean>

    // 保存订单评价
    @POST("order-evaluate")
    fun saveEvaluateList(
        @Query("order_id") order_id: Int, @Query("formData") formData: String
    ): Observable<EmptyBean>

    // 订单  评价
    @GET("order-evaluate")
    fun getEvaluateList(@Query("order_id") order_id: Int): Observable<ShopBean>

    // 微信登录
    @POST("app-wechat-login")
    fun getWechatLogin(@QueryMap params: Map<String, String>?): Observable<UserBean>
}
