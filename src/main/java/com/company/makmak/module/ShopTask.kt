package com.company.makmak.module

import com.company.makmak.module.bean.AddressBean
import com.company.makmak.module.shopbean.EmptyBean
import com.company.makmak.module.shopbean.OrderListBean
import com.company.makmak.module.shopbean.ShopBean
import com.company.makmak.net.DataService
import com.company.makmak.net.Rcb
import com.company.makmak.net.RetrofitClient

/**
 * Each method builds a DataService request and hands it to toSubscribe with the observer. The ?.
 * means a null from createReq is passed on as null instead of throwing here.
 */
class ShopTask :BaseTask() {//shop小程序接口
    companion object{
        /**
         * This var lives in the companion, so every ShopTask and every caller that reassigns it
         * share one mutable value.
         */
        var tb :String = "items"
    }

    /**
     * @Title: getShopCategory
     * @Description: 获取 shop首页列表
     */
    fun getShopCategory(observer: Rcb<ShopBean> ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getShopCategory(),observer)
    }
    /**
     * @Title: getShopFilter
     * @Description: 获取 shop 定制化列表
     * @param field :区分显示名称，目前接口暂时支持三种 <br/>
     *legend：严选小步带   官方推荐
     *new：   带货首发
     *big：   大建严选
     * @param showPage 1 可以获取更多
     */
    fun getShopFilter(observer: Rcb<ShopBean>, field:String, showPage:Int = 0, page:Int = 1){
        // Arguments reach DataService in declared order. By default page starts at 1 and showPage
        // is 0.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getShopFilter(field, showPage, page),observer)
    }
    /**
     * @Title: getShopCategoryList
     * @Description: 条件查商品列表:   搜索还是用的这个接口
     * @param search 搜索关键字
     * @param cat_id 分类 id
     * @param page 页数
     */
    fun getShopCategoryList(observer: Rcb<ShopBean>, search:String = "", cat_id:String ="", page:Int= 1){
        // Search also goes through this call. Any argument the caller leaves out is sent with its
        // default value.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getShopCategoryList(search, cat_id, page),observer)
    }
    /**
     * @Title: getItemDetail
     * @Description: 商品详情
     * @param item_id 商品id
     */
    fun getItemDetail(observer: Rcb<ShopBean>, item_id:Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getItemDetail(item_id),observer)
    }
    /**
     * @Title: getOrderBuynow
     * @Description: ok立即购买确认订单
     * @param item_sku_id 商品sku_id
     * @param item_num 商品数量
     */
    fun getOrderBuynow(observer:Rcb<ShopBean>,item_sku_id : String,remark : String,address_id :Int, item_num:Int=1 ){
        // This takes the same arguments, in the same order, as postOrderBuynow. This one confirms
        // the order and that one submits it, so keep the two signatures in step.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getOrderBuynow(item_sku_id,remark,address_id,item_num),observer)
    }
    /**
     * @Title: postOrderBuynow
     * @Description: ok立即购买提交订单
     * @param item_sku_id 商品sku_id
     * @param item_num 商品数量
     */
    fun postOrderBuynow(observer:Rcb<ShopBean>,item_sku_id : String,remark : String,address_id :Int, item_num:Int=1 ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.postOrderBuynow(item_sku_id,remark,address_id,item_num),observer)
    }
    /**
     * @Title: getOrderCar
     * @Description: ok购物车确认订单
     * @param cart_ids 购物车id
     * @param address_id 地址id
     */
    fun getOrderCar(observer:Rcb<ShopBean>,cart_ids : String,remark : String,address_id :Int){
        // cart_ids goes out as one string, in whatever form the caller builds it.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getOrderCar(cart_ids,remark,address_id),observer)
    }
    /**
     * @Title: postOrderCar
     * @Description: ok购物车提交订单
     * @param map
     */
    fun postOrderCar(observer:Rcb<ShopBean>,map: Map<String,String>){
        // The map is forwarded unchanged. Its keys must match what DataService sends, and nothing
        // here checks them.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.postOrderCar(map),observer)
    }
    /**
     * @Title: addCar
     * @Description: 加入购物车
     * @param goods_num 商品数量
     * @param item_sku_id
     */
    fun addCar(observer:Rcb<ShopBean>,goods_num : Int ,item_sku_id :String){
        // The order is goods_num then item_sku_id, the reverse of carUpdate. Named arguments keep
        // the two from being swapped.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.addCar(goods_num,item_sku_id),observer)
   }
    /**
     * @Title: getCartList
     * @Description: 商品列表
     */
    fun getCartList(observer :Rcb<ShopBean> ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getCartList(),observer)
    }
    /**
     * @Title: carUpdate
     * @Description: 购物车数量编辑
     * @param item_sku_id sku_id
     * @param goods_num 数量
     */
    fun carUpdate(observer: Rcb<EmptyBean>,item_sku_id :String,goods_num :Int){
        // The order is item_sku_id then goods_num, the reverse of addCar.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.carUpdate(item_sku_id, goods_num),observer)
    }
    /**
     * @Title: carDel
     * @Description: 购物车删除
     * @param item_sku_id
     */
    fun carDel(observer: Rcb<EmptyBean>,item_sku_id :String){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.carDel(item_sku_id),observer)
    }
    /**
     * @Title: getAddressList
     * @Description: 收货地址列表
     */
    fun getAddressList(observer: Rcb<AddressBean> ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getAddressList(),observer)
    }
    /**
     * @Title: setDefaultAddress
     * @Description: 默认地址设置
     * @param address_id
     */
    fun setDefaultAddress(observer: Rcb<EmptyBean>,address_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.setDefaultAddress(address_id),observer)
    }
    /**
     * @Title: setAddressDel
     * @Description: 删除地址
     * @param address_id
     */
    fun setAddressDel(observer: Rcb<EmptyBean>,address_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.setAddressDel(address_id),observer)
    }
    /**
     * @Title: getSxq
     * @Description: 获取省市区列表
     */
    fun getSxq(observer: Rcb<EmptyBean> ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getSxq(),observer)
    }
    /**
     * @Title: addAddress
     * @Description: 新增收货地址
     * @param map
     */
    fun addAddress(observer: Rcb<EmptyBean>, map : Map<String,String>){
        // The map is forwarded unchanged, so it must already hold every field the address call
        // needs.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.addAddress(map),observer)
    }
    /**
     * @Title: saveAddress
     * @Description: 编辑收货地址
     * @param map
     */
    fun saveAddress(observer: Rcb<EmptyBean>, map : Map<String,String>){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.saveAddress(map),observer)
    }
    /**
     * @Title: getAddressDetail
     * @Description: 收货地址详情
     * @param map
     */
    fun getAddressDetail(observer: Rcb<EmptyBean>, map : Map<String,String>){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getAddressDetail(map),observer)
    }
    /**
     * @Title: getOrderList
     * @Description: 订单列表
     * @param dataType
     * @param page 页数
     */
    fun getOrderList(observer: Rcb<OrderListBean>,dataType :String="all", page :Int=1){
        // With no arguments, this asks for page 1 of the "all" order type.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getOrderList(dataType,page),observer)
    }
    /**
     * @Title: getOrderDetail
     * @Description: 订单详情
     * @param order_id 订单ID
     */
    fun getOrderDetail(observer: Rcb<ShopBean>,order_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getOrderDetail(order_id),observer)
    }
    /**
     * @Title: getEvaluateList
     * @Description: 评论详情
     * @param order_id
     */
    fun getEvaluateList(observer: Rcb<ShopBean>,order_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getEvaluateList(order_id),observer)
    }
    /**
     * @Title: saveEvaluateList
     * @Description: 保存评论
     * @param order_id
     * @param formData 内容
     */
    fun saveEvaluateList(observer: Rcb<EmptyBean>,order_id :Int,formData :String){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.saveEvaluateList(order_id,formData),observer)
    }
    /**
     * @Title: getOrderExpress
     * @Description: 订单物流
     * @param order_id
     */
    fun getOrderExpress(observer: Rcb<ShopBean>,order_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getOrderExpress(order_id),observer)
    }
    /**
     * @Title: orderPay
     * @Description: 订单
     * @param order_id 订单ID
     */
    fun orderPay(observer: Rcb<ShopBean>,order_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.orderPay(order_id),observer)
    }
    /**
     * @Title: orderReceipt
     * @Description: 确认收货
     * @param order_id
     */
    fun orderReceipt(observer: Rcb<EmptyBean>,order_id :Int){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.orderReceipt(order_id),observer)
    }
    /**
     * @Title: orderRefund
     * @Description: 售后
     * @param map
     */
    fun orderRefund(observer: Rcb<EmptyBean>,map :Map<String,String> ){
        // The refund map is passed through as built by the caller, with no checks or defaults
        // added.
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.orderRefund(map),observer)
    }
    /**
     * @Title: getCarGoodsCount
     * @Description: 获取购物车的商品数量
     */
    fun getCarGoodsCount(observer :Rcb<ShopBean> ){
        toSubscribe(RetrofitClient.getInstance().createReq<DataService>(DataService::class.java)?.getCarGoodsCount(),observer)
    }
}
