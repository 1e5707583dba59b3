// Stand-in for the app's backend server: content endpoints (home, adverts, articles, comments, replies, likes,
// collections, notes and travel stories published from the app, tags, spots and categories, photos, routes,
// search, uploads, message lists and system notices, chat emotions).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.server.Model.Act;
import standin.server.Model.Article;
import standin.server.Model.Category;
import standin.server.Model.Comment;
import standin.server.Model.FileRec;
import standin.server.Model.Goods;
import standin.server.Model.Route;
import standin.server.Model.Spot;
import standin.server.Model.User;
import standin.server.StandInServer.Part;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.i;
import static standin.server.StandInServer.now;
import static standin.server.StandInServer.obj;

final class ContentRoutes {
    static final String ARTICLES = "articles";
    static final String COMMENTS = "article_comments";
    static final String REPLIES = "article_comment_replies";
    static final String SPOTS = "travel_guides";
    static final String ROUTES = "city_guides";
    static final String ITEMS = "items";

    private final StandInServer s;

    private ContentRoutes(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        ContentRoutes c = new ContentRoutes(s);
        s.post("adv", c::adv);
        s.post("home", c::home);
        s.post("upload-image-file", c::upload);
        s.post("article-list", c::articleList);
        s.post("article-detail", c::articleDetail);
        s.post("article-comment-all", c::commentAll);
        s.post("article-comment-detail", c::commentDetail);
        s.post("article-comment-add", c::commentAdd);
        s.post("article-comment-repliy-add", c::replyAdd);
        s.post("article-like-addordelete", c::like);
        s.post("collect-addordelete", c::collect);
        s.post("collect-my-list", c::collectMyList);
        s.post("collect-visitor-list", c::collectVisitorList);
        s.post("article-my-list", c::articleMyList);
        s.post("article-visitor-list", c::articleVisitorList);
        s.post("article-tagname", c::tagNames);
        s.post("article-shopname", c::placeNames);
        s.post("article-add", c::articleAdd);
        s.post("travel-save", c::travelSave);
        s.post("travel-category-all-detail", c::categoryAllDetail);
        s.post("travel-category-detail", c::categoryDetail);
        s.post("travel-detail", c::spotDetail);
        s.post("travel-detail-picture", c::spotPictures);
        s.get("itinerary-list", c::routeList);
        s.post("itinerary-detail", c::routeDetail);
        s.post("search", c::search);
        s.get("sys-message", c::sysMessage);
        s.get("sys-notice-list", c::noticeList);
        s.get("sys-message-center", c::messageCenter);
        s.post("im-emotion-list", c::emotions);
    }

    // ---- lookups ----

    private Article article(int id) {
        Article a = s.articles.get(id);
        if (a == null) throw fail(404, "文章不存在");
        return a;
    }

    private Spot spot(int id) {
        Spot sp = s.spots.get(id);
        if (sp == null) throw fail(404, "景點不存在");
        return sp;
    }

    private Route route(int id) {
        Route rt = s.routes.get(id);
        if (rt == null) throw fail(404, "路線不存在");
        return rt;
    }

    private User userParam(Req r) {
        User u = s.users.get(r.needNum("user_id"));
        if (u == null) throw fail(404, "用戶不存在");
        return u;
    }

    /** Articles newest first. */
    private List<Article> newest() {
        List<Article> list = new ArrayList<>(s.articles.values());
        list.sort((a, b) -> b.id - a.id);
        return list;
    }

    /** The spots an article is about: a note's place, or the places tagged in a travel story. */
    private Set<Integer> spotIds(Article a) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (a.spotId != null) ids.add(a.spotId);
        if (a.blocks != null) {
            for (JsonElement e : a.blocks) {
                JsonObject p = e.getAsJsonObject().getAsJsonObject("param");
                if (p != null && p.has("id")) {
                    try {
                        ids.add(Integer.parseInt(p.get("id").getAsString()));
                    } catch (NumberFormatException ignored) {
                        // a place the server does not know
                    }
                }
            }
        }
        return ids;
    }

    private static String join(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : ",").append(id);
        return sb.toString();
    }

    private static boolean has(String text, String keyword) {
        return keyword.isEmpty() || (text != null && text.toLowerCase().contains(keyword.toLowerCase()));
    }

    // ---- views ----

    /** ArticleList (list rows). */
    JsonObject articleJson(Article a, User viewer) {
        return obj("id", a.id, "user_id", a.userId, "type", a.type, "title", a.title, "picture", s.fileUrl(a.picture),
                "created_at", a.createdAt, "updated_at", a.createdAt,
                "collect_count", s.count(s.collects, ARTICLES, a.id), "like_count", s.count(s.likes, ARTICLES, a.id),
                "isLike", s.find(s.likes, viewer, ARTICLES, a.id) != null,
                "file", s.fileJson(a.picture), "user", s.userJson(s.users.get(a.userId), viewer));
    }

    private JsonObject commentJson(Comment c, User viewer) {
        List<Comment> rs = repliesOf(c.id);
        List<JsonElement> shown = new ArrayList<>();
        for (int k = 0; k < Math.min(2, rs.size()); k++) shown.add(replyJson(rs.get(k), viewer));
        return obj("id", String.valueOf(c.id), "article_id", String.valueOf(c.articleId), "content", c.content,
                "from_uid", String.valueOf(c.userId), "comment_count", rs.size(),
                "like_count", s.count(s.likes, COMMENTS, c.id), "is_like", s.find(s.likes, viewer, COMMENTS, c.id) != null,
                "created_at", c.createdAt, "updated_at", c.createdAt,
                "user", s.userJson(s.users.get(c.userId), viewer), "reply", shown);
    }

    private JsonObject replyJson(Comment c, User viewer) {
        return obj("id", String.valueOf(c.id), "article_id", String.valueOf(c.articleId), "content", c.content,
                "from_uid", String.valueOf(c.userId), "article_comment_id", String.valueOf(c.parentId),
                "reply_id", String.valueOf(c.replyId), "reply_type", c.replyType, "to_uid", String.valueOf(c.toUid),
                "comment_count", 0, "like_count", s.count(s.likes, REPLIES, c.id),
                "is_like", s.find(s.likes, viewer, REPLIES, c.id) != null,
                "created_at", c.createdAt, "updated_at", c.createdAt,
                "user", s.userJson(s.users.get(c.userId), viewer),
                "touser", s.users.containsKey(c.toUid) ? s.userJson(s.users.get(c.toUid), viewer) : null,
                "reply", new JsonArray());
    }

    /** Replies under a comment, newest first. */
    private List<Comment> repliesOf(int commentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.replies.values()) if (c.parentId == commentId) list.add(0, c);
        return list;
    }

    /** Top-level comments of an article, newest first. */
    private List<Comment> commentsOf(int articleId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments.values()) if (c.articleId == articleId) list.add(0, c);
        return list;
    }

    /** SpotsData / SpotsGuidesDataList (list rows). */
    JsonObject spotJson(Spot sp, User viewer) {
        int articleCount = 0;
        for (Article a : s.articles.values()) if (spotIds(a).contains(sp.id)) articleCount++;
        return obj("id", sp.id, "sort", 0, "title", sp.title, "remark", sp.remark, "address", sp.address,
                "longitude", sp.longitude, "latitude", sp.latitude, "picture", s.fileUrl(sp.picture),
                "category_id", String.valueOf(sp.categoryId), "city_name", sp.cityName,
                "collect_count", String.valueOf(s.count(s.collects, SPOTS, sp.id)), "click_count", String.valueOf(sp.clicks),
                "tag", sp.tag, "is_collect", s.find(s.collects, viewer, SPOTS, sp.id) != null,
                "article_count", String.valueOf(articleCount), "updated_at", sp.updatedAt,
                "type", obj("text", sp.typeText, "value", sp.typeValue));
    }

    /** GuideData: a route as a card. */
    private JsonObject guideJson(Route rt, Spot from) {
        return obj("id", rt.id, "title", rt.title, "introduction", rt.introduction, "picture", s.fileUrl(rt.picture),
                "collect_count", String.valueOf(s.count(s.collects, ROUTES, rt.id)), "click_count", String.valueOf(rt.clicks),
                "guide_count", String.valueOf(rt.spots.size()), "updated_at", rt.updatedAt,
                "city_guide_id", String.valueOf(rt.id), "travel_guide_id", from == null ? "" : String.valueOf(from.id));
    }

    /** RouteModel. */
    private JsonObject routeJson(Route rt, User viewer) {
        List<JsonElement> location = new ArrayList<>();
        int k = 0;
        for (int spotId : rt.spots) {
            Spot sp = s.spots.get(spotId);
            location.add(obj("id", ++k, "city_guide_id", String.valueOf(rt.id), "travel_guide_id", String.valueOf(spotId),
                    "info", spotJson(sp, viewer)));
        }
        return obj("id", rt.id, "title", rt.title, "introduction", rt.introduction, "picture", s.fileUrl(rt.picture),
                "collect_count", s.count(s.collects, ROUTES, rt.id), "click_count", rt.clicks, "guide_count", rt.spots.size(),
                "is_recommend", rt.isRecommend, "is_collect", s.find(s.collects, viewer, ROUTES, rt.id) != null,
                "updated_at", rt.updatedAt, "location", location);
    }

    // ---- home, adverts, uploads ----

    private JsonElement adv(Req r) {
        int type = r.needNum("type");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject a : s.adverts) {
            if (i(a, "type") != type) continue;
            list.add(obj("title", StandInServer.s(a, "title"), "picture", s.fileUrl(i(a, "picture_id")),
                    "category", i(a, "category"), "url", StandInServer.s(a, "url")));
        }
        return obj("adv", list);
    }

    private JsonElement home(Req r) {
        List<JsonElement> trips = new ArrayList<>();
        List<Route> rs = new ArrayList<>(s.routes.values());
        rs.sort(Comparator.comparingInt((Route rt) -> -rt.isRecommend));
        for (Route rt : rs) trips.add(obj("id", rt.id, "title", rt.title, "picture", s.fileUrl(rt.picture)));
        List<JsonElement> cats = new ArrayList<>();
        for (Category c : s.categories.values())
            cats.add(obj("id", c.id, "title", c.title, "picture", s.fileUrl(c.picture)));
        List<JsonElement> items = new ArrayList<>();
        for (Goods g : s.goods.values()) if (g.isRecommend == 1) items.add(s.itemJson(g, r.user));
        return obj("Trip", trips, "Category", cats, "Item", items);
    }

    /** Multipart parts with a file name (file0..fileN), stored in order; one data[] entry each. */
    private JsonElement upload(Req r) {
        r.me();
        JsonArray out = new JsonArray();
        for (Part p : r.parts) {
            if (p.filename == null) continue;
            FileRec f = s.storeFile(p.filename, p.contentType, p.data);
            out.add(s.fileJson(f.id));
        }
        if (out.size() == 0) throw fail(422, "沒有文件");
        return out;
    }

    // ---- articles ----

    /** page absent = the hot list (most liked and collected first). travel_guide_ids filters by place. */
    private JsonElement articleList(Req r) {
        Set<Integer> wanted = new LinkedHashSet<>();
        for (String id : r.str("travel_guide_ids", "").split(",")) {
            if (!id.trim().isEmpty()) wanted.add(Integer.parseInt(id.trim()));
        }
        String intro = r.str("introduction");
        List<Article> list = newest();
        if (r.str("page") == null) {
            list.sort(Comparator.comparingInt((Article a) ->
                    -(s.count(s.likes, ARTICLES, a.id) + s.count(s.collects, ARTICLES, a.id))));
        }
        List<JsonElement> rows = new ArrayList<>();
        for (Article a : list) {
            if (intro != null && !intro.equals(a.introduction)) continue;
            if (!wanted.isEmpty() && java.util.Collections.disjoint(wanted, spotIds(a))) continue;
            rows.add(articleJson(a, r.user));
        }
        return s.page(r, rows);
    }

    private JsonElement articleDetail(Req r) {
        Article a = article(r.needNum("id"));
        a.clicks++;
        User v = r.user;
        JsonObject info;
        if (a.type == 1) {
            info = obj("content", a.text, "departure_date", null, "travel_days", null, "per_capita", null);
        } else {
            JsonArray blocks = new JsonArray();
            for (JsonElement e : a.blocks) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if ("image".equals(StandInServer.s(b, "type"))) {
                    int fid = 0;
                    try {
                        fid = Integer.parseInt(StandInServer.s(b, "f_id"));
                    } catch (NumberFormatException ignored) {
                        // no stored file
                    }
                    if (s.files.containsKey(fid)) {
                        b.addProperty("value", s.fileUrl(fid));
                        b.add("info", s.fileJson(fid));
                    }
                }
                blocks.add(b);
            }
            info = obj("content", blocks, "departure_date", a.departureDate, "travel_days", a.travelDays,
                    "per_capita", a.perCapita);
        }
        Spot place = a.spotId == null ? null : s.spots.get(a.spotId);
        List<JsonElement> images = new ArrayList<>();
        for (int fid : a.images) images.add(obj("id", fid, "item_id", a.id, "file", s.fileJson(fid)));
        List<JsonElement> shown = new ArrayList<>();
        List<Comment> cs = commentsOf(a.id);
        for (int k = 0; k < Math.min(3, cs.size()); k++) shown.add(commentJson(cs.get(k), v));
        Set<Integer> places = spotIds(a);
        JsonObject d = obj("id", a.id, "user_id", a.userId, "type", a.type, "title", a.title,
                "picture", s.fileUrl(a.picture), "introduction", a.introduction,
                "travel_guide_id", a.spotId == null ? "" : String.valueOf(a.spotId), "travel_guide_ids", join(places),
                "tag", a.tag, "like_count", s.count(s.likes, ARTICLES, a.id), "click_count", String.valueOf(a.clicks),
                "collect_count", String.valueOf(s.count(s.collects, ARTICLES, a.id)),
                "comment_count", String.valueOf(cs.size()), "created_at", a.createdAt, "updated_at", a.createdAt,
                "is_collect", s.find(s.collects, v, ARTICLES, a.id) != null,
                "is_like", s.find(s.likes, v, ARTICLES, a.id) != null,
                "spots", place == null ? null : obj("id", place.id, "title", place.title,
                        "longitude", place.longitude, "latitude", place.latitude),
                "user", s.userJson(s.users.get(a.userId), v), "info", info, "image", images, "comment", shown);
        return obj("detail", d);
    }

    private JsonElement commentAll(Req r) {
        Article a = article(r.needNum("id"));
        List<JsonElement> rows = new ArrayList<>();
        for (Comment c : commentsOf(a.id)) rows.add(commentJson(c, r.user));
        JsonObject p = s.page(r, rows);
        return obj("detail", obj("data", p.get("data"), "next_page_url", p.get("next_page_url")));
    }

    /** One comment with its replies paged under reply.data. */
    private JsonElement commentDetail(Req r) {
        Comment c = s.comments.get(r.needNum("id"));
        if (c == null) throw fail(404, "評論不存在");
        List<JsonElement> rows = new ArrayList<>();
        for (Comment rc : repliesOf(c.id)) rows.add(replyJson(rc, r.user));
        JsonObject p = s.page(r, rows);
        JsonObject d = commentJson(c, r.user);
        d.add("reply", obj("data", p.get("data")));
        d.add("next_page_url", p.get("next_page_url"));
        return obj("detail", d);
    }

    private JsonElement commentAdd(Req r) {
        User me = r.me();
        Article a = article(r.needNum("article_id"));
        Comment c = new Comment();
        c.id = s.nextId("comments");
        c.articleId = a.id;
        c.userId = me.id;
        c.content = r.need("content");
        c.createdAt = now();
        c.replyType = "0";
        s.comments.put(c.id, c);
        return commentJson(c, me);
    }

    /** reply_type "0" answers the comment itself, "1" answers reply reply_id; the created reply is returned. */
    private JsonElement replyAdd(Req r) {
        User me = r.me();
        Comment parent = s.comments.get(r.needNum("article_comment_id"));
        if (parent == null) throw fail(404, "評論不存在");
        Comment c = new Comment();
        c.replyType = "1".equals(r.str("reply_type")) ? "1" : "0";
        c.replyId = r.num("reply_id", 0);
        Comment target = parent;
        if (c.replyType.equals("1")) {
            target = s.replies.get(c.replyId);
            if (target == null || target.parentId != parent.id) throw fail(404, "回復不存在");
        }
        c.id = s.nextId("replies");
        c.articleId = parent.articleId;
        c.parentId = parent.id;
        c.userId = me.id;
        c.toUid = r.num("to_uid", target.userId);
        c.content = r.need("content");
        c.createdAt = now();
        s.replies.put(c.id, c);
        return replyJson(c, me);
    }

    private JsonElement like(Req r) {
        User me = r.me();
        String tb = r.need("tb");
        int id = r.needNum("tb_id");
        boolean exists = ARTICLES.equals(tb) ? s.articles.containsKey(id)
                : COMMENTS.equals(tb) ? s.comments.containsKey(id)
                : REPLIES.equals(tb) && s.replies.containsKey(id);
        if (!exists) throw fail(404, "內容不存在");
        return toggle(s.likes, me, tb, id);
    }

    private JsonElement toggle(List<Act> acts, User me, String tb, int id) {
        Act a = s.find(acts, me, tb, id);
        if (a != null) {
            acts.remove(a);
            return obj("type", "del");
        }
        acts.add(new Act(me.id, tb, id, now()));
        return obj("type", "add");
    }

    private JsonElement collect(Req r) {
        User me = r.me();
        String tb = r.need("tb");
        int id = r.needNum("tb_id");
        boolean exists = ARTICLES.equals(tb) ? s.articles.containsKey(id)
                : SPOTS.equals(tb) ? s.spots.containsKey(id)
                : ROUTES.equals(tb) ? s.routes.containsKey(id)
                : ITEMS.equals(tb) && s.goods.containsKey(id);
        if (!exists) throw fail(404, "內容不存在");
        return toggle(s.collects, me, tb, id);
    }

    /** ListData rows {article | guide | item | spots} of one user's collections, newest first. */
    private JsonElement collections(Req r, User owner) {
        String tb = r.str("tb", ARTICLES);
        List<JsonElement> rows = new ArrayList<>();
        for (int k = s.collects.size() - 1; k >= 0; k--) {
            Act a = s.collects.get(k);
            if (a.userId != owner.id || !a.tb.equals(tb)) continue;
            switch (tb) {
                case ARTICLES: rows.add(obj("article", articleJson(s.articles.get(a.tbId), r.user))); break;
                case ROUTES: rows.add(obj("guide", guideJson(s.routes.get(a.tbId), null))); break;
                case ITEMS: rows.add(obj("item", s.itemJson(s.goods.get(a.tbId), r.user))); break;
                case SPOTS: rows.add(obj("spots", spotJson(s.spots.get(a.tbId), r.user))); break;
                default: break;
            }
        }
        return obj("list", s.page(r, rows));
    }

    private JsonElement collectMyList(Req r) {
        return collections(r, r.me());
    }

    private JsonElement collectVisitorList(Req r) {
        return collections(r, userParam(r));
    }

    private JsonElement articlesOf(Req r, User owner) {
        int type = r.num("type", 1);
        List<JsonElement> rows = new ArrayList<>();
        for (Article a : newest()) if (a.userId == owner.id && a.type == type) rows.add(articleJson(a, r.user));
        return obj("list", s.page(r, rows));
    }

    private JsonElement articleMyList(Req r) {
        return articlesOf(r, r.me());
    }

    private JsonElement articleVisitorList(Req r) {
        return articlesOf(r, userParam(r));
    }

    // ---- publishing ----

    private List<String> allTags() {
        List<String> all = new ArrayList<>(s.tags);
        for (Article a : s.articles.values()) {
            for (String t : a.tag.split(",")) if (!t.isEmpty() && !all.contains(t)) all.add(t);
        }
        return all;
    }

    private JsonElement tagNames(Req r) {
        String kw = r.str("keyword", "");
        List<String> all = allTags();
        List<JsonElement> rows = new ArrayList<>();
        for (int k = 0; k < all.size(); k++) if (has(all.get(k), kw)) rows.add(obj("id", k + 1, "name", all.get(k)));
        return obj("data", s.page(r, rows).get("data"));
    }

    /** Spots matching keyword, nearest to latitude/longitude first, with juli = distance in metres. */
    private JsonElement placeNames(Req r) {
        String kw = r.str("keyword", "");
        double lat = Double.parseDouble(r.str("latitude", "0")), lng = Double.parseDouble(r.str("longitude", "0"));
        List<Spot> list = new ArrayList<>();
        for (Spot sp : s.spots.values()) if (has(sp.title, kw) || has(sp.address, kw)) list.add(sp);
        list.sort(Comparator.comparingDouble(sp -> metres(lat, lng, sp)));
        List<JsonElement> rows = new ArrayList<>();
        for (Spot sp : list) {
            rows.add(obj("id", sp.id, "title", sp.title, "juli", Math.round(metres(lat, lng, sp)),
                    "longitude", sp.longitude, "latitude", sp.latitude));
        }
        return obj("data", s.page(r, rows).get("data"));
    }

    private static double metres(double lat, double lng, Spot sp) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(sp.latitude));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(sp.longitude) - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private JsonArray jsonArray(Req r, String key) {
        try {
            return new JsonParser().parse(r.need(key)).getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof StandInServer.ApiError) throw e;
            throw fail(422, "參數錯誤 " + key);
        }
    }

    private int fileParam(String id) {
        int fid;
        try {
            fid = Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw fail(422, "文件不存在");
        }
        if (!s.files.containsKey(fid)) throw fail(422, "文件不存在");
        return fid;
    }

    /** A note: title, content, tag [{"value":..}], upload_files_ids ["5",..], travel_guide_id (or "null"). */
    private JsonElement articleAdd(Req r) {
        User me = r.me();
        Article a = new Article();
        a.type = 1;
        a.introduction = "";
        a.title = r.need("title");
        a.text = r.need("content");
        List<String> names = new ArrayList<>();
        for (JsonElement e : jsonArray(r, "tag")) {
            String t = e.isJsonObject() ? StandInServer.s(e.getAsJsonObject(), "value") : e.getAsString();
            if (t != null && !t.isEmpty()) names.add(t);
        }
        a.tag = String.join(",", names);
        for (JsonElement e : jsonArray(r, "upload_files_ids")) a.images.add(fileParam(e.getAsString()));
        a.picture = a.images.isEmpty() ? 0 : a.images.get(0);
        String place = r.str("travel_guide_id", "null");
        a.spotId = place.equals("null") || place.isEmpty() ? null : spot(r.needNum("travel_guide_id")).id;
        return publish(a, me);
    }

    /** A travel story: title, upload_files_id (cover), content [{type, value, f_id, param}], trip facts. */
    private JsonElement travelSave(Req r) {
        User me = r.me();
        Article a = new Article();
        a.type = 2;
        a.introduction = "";
        a.title = r.need("title");
        a.picture = fileParam(r.need("upload_files_id"));
        a.tag = "";
        a.departureDate = r.str("departure_date");
        a.travelDays = r.str("travel_days");
        a.perCapita = r.str("per_capita");
        a.blocks = new JsonArray();
        for (JsonElement e : jsonArray(r, "content")) {
            JsonObject in = e.getAsJsonObject();
            String type = StandInServer.s(in, "type");
            JsonObject b = obj("type", type, "value", StandInServer.s(in, "value"), "f_id", "");
            if ("image".equals(type)) b.addProperty("f_id", String.valueOf(fileParam(StandInServer.s(in, "f_id"))));
            if (in.has("param") && in.get("param").isJsonObject()) b.add("param", in.getAsJsonObject("param"));
            a.blocks.add(b);
        }
        return publish(a, me);
    }

    private JsonElement publish(Article a, User me) {
        a.id = s.nextId("articles");
        a.userId = me.id;
        a.createdAt = now();
        for (String t : a.tag.split(",")) if (!t.isEmpty() && !s.tags.contains(t)) s.tags.add(t);
        s.articles.put(a.id, a);
        return obj("id", a.id);
    }

    // ---- spots and routes ----

    private JsonElement categoryAllDetail(Req r) {
        String type = r.need("type");
        List<JsonElement> groups = new ArrayList<>();
        for (Category c : s.categories.values()) {
            List<JsonElement> list = new ArrayList<>();
            for (Spot sp : s.spots.values()) {
                if (sp.categoryId == c.id && type.equals(sp.typeValue)) list.add(spotJson(sp, r.user));
            }
            groups.add(obj("name", c.title, "list", list));
        }
        return StandInServer.el(groups);
    }

    private JsonElement categoryDetail(Req r) {
        Category c = s.categories.get(r.needNum("id"));
        if (c == null) throw fail(404, "分類不存在");
        List<JsonElement> rows = new ArrayList<>();
        for (Spot sp : s.spots.values()) if (sp.categoryId == c.id) rows.add(spotJson(sp, r.user));
        JsonObject p = s.page(r, rows);
        return obj("detail", obj("id", c.id, "title", c.title, "picture", s.fileUrl(c.picture),
                "app_picture", s.fileUrl(c.picture), "description", c.description,
                "guides", obj("data", p.get("data"), "next_page_url", p.get("next_page_url"))));
    }

    private JsonElement spotDetail(Req r) {
        Spot sp = spot(r.needNum("id"));
        sp.clicks++;
        JsonObject d = spotJson(sp, r.user);
        JsonObject info = sp.info.deepCopy();
        info.addProperty("id", sp.id);
        info.addProperty("travel_guide_id", String.valueOf(sp.id));
        info.addProperty("updated_at", sp.updatedAt);
        d.add("info", info);
        List<Article> hot = new ArrayList<>();
        for (Article a : newest()) if (spotIds(a).contains(sp.id)) hot.add(a);
        hot.sort(Comparator.comparingInt((Article a) -> -s.count(s.likes, ARTICLES, a.id)));
        List<JsonElement> arts = new ArrayList<>();
        for (Article a : hot.subList(0, Math.min(10, hot.size()))) arts.add(articleJson(a, r.user));
        d.add("article", StandInServer.el(arts));
        List<JsonElement> paths = new ArrayList<>();
        for (Route rt : s.routes.values()) if (rt.spots.contains(sp.id)) paths.add(guideJson(rt, sp));
        d.add("travel_correlation_path", StandInServer.el(paths));
        return d;
    }

    private JsonElement spotPictures(Req r) {
        Spot sp = spot(r.needNum("id"));
        List<JsonElement> rows = new ArrayList<>();
        for (int fid : sp.photos) rows.add(s.fileJson(fid));
        return s.page(r, rows);
    }

    /** field "is_recommend" = recommended routes only. */
    private JsonElement routeList(Req r) {
        boolean recommended = "is_recommend".equals(r.str("field", ""));
        List<JsonElement> rows = new ArrayList<>();
        for (Route rt : s.routes.values()) if (!recommended || rt.isRecommend == 1) rows.add(routeJson(rt, r.user));
        return obj("list", s.page(r, rows));
    }

    private JsonElement routeDetail(Req r) {
        Route rt = route(r.needNum("id"));
        rt.clicks++;
        return obj("detail", routeJson(rt, r.user));
    }

    // ---- search ----

    /** Every section matching keyword; the page comes from "page" or, on the first tab, "travel". */
    private JsonElement search(Req r) {
        String kw = r.str("keyword", "");
        String key = r.str("travel") != null ? "travel" : "page";
        int page = Math.max(1, r.num(key, 1));
        User v = r.user;
        List<JsonElement> spotRows = new ArrayList<>(), goodsRows = new ArrayList<>(), routeRows = new ArrayList<>();
        List<JsonElement> guideArticles = new ArrayList<>(), travelArticles = new ArrayList<>(), userRows = new ArrayList<>();
        for (Spot sp : s.spots.values()) {
            if (has(sp.title, kw) || has(sp.remark, kw) || has(sp.tag, kw)) spotRows.add(spotJson(sp, v));
        }
        for (Goods g : s.goods.values()) if (has(g.name, kw)) goodsRows.add(s.itemJson(g, v));
        for (Route rt : s.routes.values()) {
            if (has(rt.title, kw) || has(rt.introduction, kw)) routeRows.add(routeJson(rt, v));
        }
        for (Article a : newest()) {
            if (!(has(a.title, kw) || has(a.tag, kw) || has(a.text, kw) || has(a.blocks == null ? null : a.blocks.toString(), kw))) continue;
            ("1".equals(a.introduction) ? guideArticles : travelArticles).add(articleJson(a, v));
        }
        for (User u : s.users.values()) if (has(u.nickname, kw)) userRows.add(s.userJson(u, v));
        return obj("spots", s.page(r, spotRows, page, key), "goods", s.page(r, goodsRows, page, key),
                "guide", s.page(r, routeRows, page, key), "article", s.page(r, guideArticles, page, key),
                "travel", s.page(r, travelArticles, page, key), "user", s.page(r, userRows, page, key));
    }

    // ---- messages ----

    /** ArticleInfoConcern: the article a message is about. Ids are strings (the app re-parses this data). */
    private JsonObject aboutArticle(int articleId) {
        Article a = s.articles.get(articleId);
        if (a == null) return StandInServer.obj("tb", ARTICLES, "tb_id", String.valueOf(articleId), "picture", "", "title", "");
        return obj("tb", ARTICLES, "tb_id", String.valueOf(a.id), "picture", s.fileUrl(a.picture), "title", a.title);
    }

    private JsonObject message(int category, User actor, User me, JsonObject info, String content, String orig, String at) {
        return obj("category", obj("value", category), "user", s.userJson(actor, me), "info", info,
                "content", content, "orig_content", orig, "created_at", at);
    }

    /**
     * What other users did to me, newest first. category: 1 followed me, 2 commented on my article or replied to
     * me, 3 liked my article or comment, 4 collected my article (comma-separated list; default 1).
     */
    private JsonElement sysMessage(Req r) {
        User me = r.me();
        List<String> cats = Arrays.asList(r.str("category", "1").isEmpty() ? new String[]{"1"} : r.str("category").split(","));
        List<JsonObject> rows = new ArrayList<>();
        if (cats.contains("1")) {
            for (Act a : s.follows) {
                if (a.tbId == me.id) rows.add(message(1, s.users.get(a.userId), me, obj(), "", "", a.createdAt));
            }
        }
        if (cats.contains("2")) {
            for (Comment c : s.comments.values()) {
                Article a = s.articles.get(c.articleId);
                if (a != null && a.userId == me.id && c.userId != me.id) {
                    rows.add(message(2, s.users.get(c.userId), me, aboutArticle(a.id), c.content, "", c.createdAt));
                }
            }
            for (Comment c : s.replies.values()) {
                if (c.toUid != me.id || c.userId == me.id) continue;
                Comment orig = c.replyType.equals("1") ? s.replies.get(c.replyId) : s.comments.get(c.parentId);
                rows.add(message(2, s.users.get(c.userId), me, aboutArticle(c.articleId), c.content,
                        orig == null ? "" : orig.content, c.createdAt));
            }
        }
        if (cats.contains("3")) {
            for (Act l : s.likes) {
                if (l.userId == me.id) continue;
                Comment c = COMMENTS.equals(l.tb) ? s.comments.get(l.tbId) : REPLIES.equals(l.tb) ? s.replies.get(l.tbId) : null;
                Article a = ARTICLES.equals(l.tb) ? s.articles.get(l.tbId) : null;
                if (a != null && a.userId == me.id) {
                    rows.add(message(3, s.users.get(l.userId), me, aboutArticle(a.id), "", "", l.createdAt));
                } else if (c != null && c.userId == me.id) {
                    rows.add(message(3, s.users.get(l.userId), me, aboutArticle(c.articleId), "", c.content, l.createdAt));
                }
            }
        }
        if (cats.contains("4")) {
            for (Act l : s.collects) {
                Article a = ARTICLES.equals(l.tb) ? s.articles.get(l.tbId) : null;
                if (a != null && a.userId == me.id && l.userId != me.id) {
                    rows.add(message(4, s.users.get(l.userId), me, aboutArticle(a.id), "", "", l.createdAt));
                }
            }
        }
        java.util.Collections.reverse(rows);  // later events first among those of the same second
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("created_at").getAsString()).reversed());
        return s.page(r, rows);
    }

    private JsonElement noticeList(Req r) {
        List<JsonElement> rows = new ArrayList<>();
        for (int k = s.notices.size() - 1; k >= 0; k--) {
            JsonObject n = s.notices.get(k);
            rows.add(obj("id", String.valueOf(i(n, "id")), "title", StandInServer.s(n, "title"),
                    "content", StandInServer.s(n, "content"), "updated_at", StandInServer.s(n, "updated_at")));
        }
        return s.page(r, rows);
    }

    /** Nothing in the app reads this reply; it answers for a logged-in user only. */
    private JsonElement messageCenter(Req r) {
        r.me();
        return obj();
    }

    /** remark → picture URL. */
    private JsonElement emotions(Req r) {
        JsonObject o = new JsonObject();
        for (java.util.Map.Entry<String, Integer> e : s.emotions.entrySet()) o.addProperty(e.getKey(), s.fileUrl(e.getValue()));
        return o;
    }
}
