// Stand-in for the app's backend server: the records the stand-in keeps in memory (see StandInServer).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Model {
    private Model() {}

    /** A stored file: a seed picture or an upload. Served at /files/<id>/<name>. */
    static final class FileRec {
        int id;
        String name;
        String contentType;
        byte[] bytes;
        int width;
        int height;
        String createdAt;
    }

    static final class User {
        int id;
        String phone;
        String areaCode;
        String password;
        String nickname;
        int avatar;             // file id, 0 = none
        String gender;
        String birthday;
        String introduction;
        String createdAt;
        int visitors;
    }

    static final class Category {
        int id;
        String title;
        int picture;
        String description;
    }

    /** A spot ("travel_guides" in the app). */
    static final class Spot {
        int id;
        int categoryId;
        String title;
        int picture;
        List<Integer> photos = new ArrayList<>();
        String remark;
        String address;
        String latitude;
        String longitude;
        String cityName;
        String tag;
        String typeText;
        String typeValue;
        JsonObject info;        // video, open_timer, traffic, tickets, information
        int clicks;
        String updatedAt;
    }

    /** A route ("city_guides" in the app). */
    static final class Route {
        int id;
        String title;
        String introduction;
        int picture;
        int isRecommend;
        List<Integer> spots = new ArrayList<>();
        int clicks;
        String updatedAt;
    }

    /** type 1 = note (text + pictures), type 2 = travel story (blocks). */
    static final class Article {
        int id;
        int userId;
        int type;
        String introduction;    // "1" = strategy (guide) article
        String title;
        int picture;            // cover file id
        List<Integer> images = new ArrayList<>();
        String tag;             // comma-separated
        Integer spotId;         // note's place
        String text;            // note content
        JsonArray blocks;       // travel story content: {type, value, f_id, param}
        String departureDate;
        String travelDays;
        String perCapita;
        String createdAt;
        int clicks;
    }

    /** A comment on an article (parentId == 0) or a reply under comment parentId. */
    static final class Comment {
        int id;
        int articleId;
        int userId;
        String content;
        String createdAt;
        int parentId;           // article_comment_id of a reply
        int replyId;            // the reply answered (reply_type 1), else 0
        String replyType;       // "0" answers the comment, "1" answers a reply
        int toUid;
    }

    /** A like, a collection or a follow: who, what, when. */
    static final class Act {
        int userId;
        String tb;
        int tbId;
        String createdAt;
        Act(int userId, String tb, int tbId, String createdAt) {
            this.userId = userId; this.tb = tb; this.tbId = tbId; this.createdAt = createdAt;
        }
    }

    static final class Goods {
        int id;
        int catId;
        String name;
        int picture;
        String itemPrice;
        String linePrice;
        int isRecommend;
        int sales;
        JsonObject seed;        // the seed entry as written (specs, skus, delivery, ...)
    }

    /** One SKU of a goods: spec_sku_id joins the spec item ids of each group with "_" ("0" without specs). */
    static final class Sku {
        int id;
        int itemId;
        String specSkuId;
        String itemPrice;
        String linePrice;
        int stock;
        String attr;            // "group: value; ..." ("" without specs)
    }

    /** A cart line of one user: goods, SKU, quantity. */
    static final class CartLine {
        int userId;
        int itemId;
        String specSkuId;
        int num;
    }

    static final class Address {
        int id;
        int userId;
        String name;
        String areaCode;
        String phone;
        String province;
        String city;
        String region;
        String detail;
        boolean isDefault;
    }

    /** A goods review left through order evaluation; score 10 good, 20 neutral, 30 bad. */
    static final class GoodsComment {
        int itemId;
        int userId;
        String content;
        int score;
        List<Integer> images = new ArrayList<>();
        String createdAt;
    }

    /** One line of an order. refunds: null = none, 10 applied, 20 agreed, 30 rejected. */
    static final class OrderLine {
        int id;
        int itemId;
        String specSkuId;
        String name;
        int picture;
        String attr;
        String itemPrice;
        int num;
        String totalPrice;
        Integer refunds;
        Integer refundId;
    }

    /** A refund request; status 10 applying, 20 rejected, 30 agreed. type 1 refund, 2 return and refund, 3 freight. */
    static final class Refund {
        int id;
        int type;
        String remark;
        String price;
        int status;
        String createdAt;
    }

    /**
     * An order. payStatus 10 unpaid, 20 paid, 30 refunding, 40 refunded; deliveryStatus 10/20 not shipped/shipped;
     * receiptStatus 10/20 not received/received; orderStatus 10 open, 20 cancelled, 30 completed.
     */
    static final class Order {
        int id;
        String orderNo;
        int userId;
        String totalPrice;
        String expressPrice;
        String payPrice;
        String remark;
        int payStatus = 10;
        int deliveryStatus = 10;
        int receiptStatus = 10;
        int orderStatus = 10;
        int isComment;
        int refundExpress;
        String payTime = "";
        String deliveryTime = "";
        String receiptTime = "";
        String transactionId = "";
        String expressName = "";
        String expressNo = "";
        JsonArray trace = new JsonArray();   // [{time, context, status}], newest first
        Address address;                     // a copy taken when the order was placed
        List<OrderLine> lines = new ArrayList<>();
        List<Refund> refunds = new ArrayList<>();  // newest first
        String createdAt;
    }
}
