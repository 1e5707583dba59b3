// Stand-in for the app's backend server: accounts (SMS codes, register, login, reset password, user detail and
// update), other users' pages, follows and fans.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.Model.Act;
import standin.server.Model.User;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.now;
import static standin.server.StandInServer.obj;

final class AccountRoutes {
    private final StandInServer s;

    private AccountRoutes(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        AccountRoutes a = new AccountRoutes(s);
        s.post("send-single-sms", a::sendSms);
        s.post("account-registration", a::register);
        s.post("account-login", a::login);
        s.post("account-reset-password", a::resetPassword);
        s.post("user-detail", a::userDetail);
        s.post("user-update", a::userUpdate);
        s.post("visitor-user-home", a::visitorHome);
        s.post("user-attention-addordelete", a::follow);
        s.post("user-attention-list", a::followList);
        s.post("user-fans-list", a::fansList);
    }

    private static String area(String code) {
        return code == null ? "" : code.replace("+", "").trim();
    }

    private User byPhone(String phone) {
        for (User u : s.users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private void checkCode(Req r) {
        String phone = r.need("phone");
        String code = s.smsCodes.get(phone);
        if (code == null || !code.equals(r.need("verificationCode"))) throw fail(422, "驗證碼錯誤");
        s.smsCodes.remove(phone);
    }

    private void checkPasswords(Req r) {
        if (!r.need("password").equals(r.str("password_confirmation"))) throw fail(422, "兩次密碼不一致");
    }

    /** {token: {token, token_type, expires_at}, userInfo} for a fresh token of u. */
    private JsonObject session(User u) {
        String token = s.newToken();
        s.tokens.put(token, u.id);
        JsonObject info = own(u, token);
        return obj("token", obj("token", token, "token_type", "Bearer", "expires_at", "2099-12-31 23:59:59"),
                "userInfo", info);
    }

    /** The user's own UserInfo, carrying the token the chat socket uses. */
    private JsonObject own(User u, String token) {
        JsonObject info = s.userJson(u, u);
        info.addProperty("api_token", token);
        info.addProperty("phone", u.phone);
        info.addProperty("area_code", u.areaCode);
        return info;
    }

    private JsonElement sendSms(Req r) {
        String phone = r.need("phone");
        s.smsCodes.put(phone, s.newCode());
        return obj("phone", phone, "areaCode", area(r.str("areaCode")));
    }

    private JsonElement register(Req r) {
        String phone = r.need("phone");
        if (byPhone(phone) != null) throw fail(422, "手機號已註冊");
        checkPasswords(r);
        checkCode(r);
        User u = new User();
        u.id = s.nextId("users");
        u.phone = phone;
        u.areaCode = area(r.str("areaCode"));
        u.password = r.need("password");
        u.nickname = "user" + u.id;
        u.gender = "1";
        u.birthday = "";
        u.introduction = "";
        u.createdAt = now();
        s.users.put(u.id, u);
        return session(u);
    }

    private JsonElement login(Req r) {
        User u = byPhone(r.need("phone"));
        if (u == null || !u.password.equals(r.need("password"))) throw fail(422, "賬號或密碼錯誤");
        return session(u);
    }

    private JsonElement resetPassword(Req r) {
        User u = byPhone(r.need("phone"));
        if (u == null) throw fail(422, "手機號未註冊");
        checkPasswords(r);
        checkCode(r);
        u.password = r.need("password");
        return obj();
    }

    private JsonElement userDetail(Req r) {
        return obj("userInfo", own(r.me(), r.token));
    }

    private JsonElement userUpdate(Req r) {
        User u = r.me();
        int image = r.num("image_id", 0);
        if (image > 0) {
            if (!s.files.containsKey(image)) throw fail(422, "圖片不存在");
            u.avatar = image;
        }
        if (r.str("nickname") != null) u.nickname = r.str("nickname");
        if (r.str("introduction") != null) u.introduction = r.str("introduction");
        if (r.str("birthday") != null) u.birthday = r.str("birthday");
        if (r.str("gender") != null) u.gender = r.str("gender");
        String phone = r.str("phone");
        if (phone != null && !phone.isEmpty() && !phone.equals(u.phone)) {
            if (byPhone(phone) != null) throw fail(422, "手機號已註冊");
            checkCode(r);
            u.phone = phone;
            u.areaCode = area(r.str("areaCode"));
        }
        return obj("userInfo", own(u, r.token));
    }

    private User userParam(Req r, String key) {
        User u = s.users.get(r.needNum(key));
        if (u == null) throw fail(404, "用戶不存在");
        return u;
    }

    private JsonElement visitorHome(Req r) {
        User u = userParam(r, "user_id");
        if (r.user == null || r.user.id != u.id) u.visitors++;
        return obj("userInfo", s.userJson(u, r.user));
    }

    private JsonElement follow(Req r) {
        User me = r.me();
        User u = userParam(r, "id");
        if (u.id == me.id) throw fail(422, "不能關注自己");
        Act a = s.find(s.follows, me, "users", u.id);
        if (a != null) {
            s.follows.remove(a);
            return obj("type", "del");
        }
        s.follows.add(new Act(me.id, "users", u.id, now()));
        return obj("type", "add");
    }

    /** Rows {user: followed user} newest first; user.together tells whether they follow back. */
    private JsonElement followList(Req r) {
        User me = r.me();
        List<JsonElement> rows = new ArrayList<>();
        for (int k = s.follows.size() - 1; k >= 0; k--) {
            Act a = s.follows.get(k);
            if (a.userId == me.id) rows.add(obj("user", s.userJson(s.users.get(a.tbId), me)));
        }
        return s.page(r, rows);
    }

    /** Rows {fans: follower} newest first; fans.concern tells whether I follow them. */
    private JsonElement fansList(Req r) {
        User me = r.me();
        List<JsonElement> rows = new ArrayList<>();
        for (int k = s.follows.size() - 1; k >= 0; k--) {
            Act a = s.follows.get(k);
            if (a.tbId == me.id) rows.add(obj("fans", s.userJson(s.users.get(a.userId), me)));
        }
        return s.page(r, rows);
    }
}
