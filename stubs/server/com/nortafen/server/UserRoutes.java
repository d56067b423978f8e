// Part of the replacement of the app's server: the accounts. Register, nickname check, e-mail and
// Facebook login, merging a Facebook login into an e-mail account, forgotten password, the profile of a
// token, feedback.
package com.nortafen.server;

import com.nortafen.util.PasswordEncoder;

import org.json.JSONObject;

import java.util.UUID;

class UserRoutes {

    static void install(final Server s) {
        s.route("POST", "/ares/user/login/normal", call -> {
            JSONObject account = s.find("accounts", "email", call.body.optString("email"));
            if (account == null) throw Server.error(400, 1, "帳號未註冊");
            if (!account.getString("password").equals(call.body.optString("password")))
                throw Server.error(400, 0, "密碼錯誤");
            return login(s, account);
        });
        s.route("POST", "/ares/user/check/nickname",
                call -> Server.json("exist", s.find("accounts", "name", call.body.optString("nickname")) == null ? "0" : "1"));
        s.route("POST", "/ares/user/register/normal", call -> {
            if (s.find("accounts", "email", call.body.optString("email")) != null) throw Server.error(400, 0, "此信箱已註冊");
            return login(s, create(s, call.body.getString("nickname")).put("email", call.body.getString("email"))
                    .put("password", call.body.getString("password")));
        });
        s.route("POST", "/ares/user/login/fb", call -> {
            JSONObject account = s.find("accounts", "facebook_id", call.body.optString("facebook_id"));
            if (account == null && s.find("accounts", "email", call.body.optString("email")) != null)
                throw Server.error(406, 0, "此信箱已註冊");
            if (account == null) account = create(s, call.body.getString("nickname"))
                    .put("email", call.body.getString("email")).put("facebook_id", call.body.getString("facebook_id"));
            return login(s, account);
        });
        s.route("GET", "/ares/user/information", call -> profile(s.member(call), call.token));
        s.route("POST", "/ares/user/login/merge", call -> {
            JSONObject account = s.find("accounts", "email", call.body.optString("email"));
            // The merge screen sends the password as typed; the account keeps it as login sends it.
            if (account == null || !account.getString("password").equals(PasswordEncoder.encode(call.body.optString("password"))))
                throw Server.error(400, 0, "密碼錯誤");
            return login(s, account.put("facebook_id", call.body.getString("facebook_id")));
        });
        s.route("POST", "/ares/user/forgot", call -> {
            if (s.find("accounts", "email", call.body.optString("email")) == null) throw Server.error(401, 0, "查無此帳號");
            return Server.json("status", "1");
        });
        s.route("POST", "/ares/user/feedback", call -> {
            s.data.getJSONArray("feedback").put(new JSONObject(call.body.toString())
                    .put("member_id", s.member(call).getInt("member_id")));
            return Server.json("status", 1);
        });
    }

    /** A new account from the seed's template, with the next member id. */
    static JSONObject create(Server s, String name) throws Exception {
        JSONObject account = new JSONObject(s.data.getJSONObject("new_account").toString())
                .put("member_id", s.nextId("accounts", "member_id")).put("name", name);
        s.data.getJSONArray("accounts").put(account);
        return account;
    }

    static JSONObject login(Server s, JSONObject account) throws Exception {
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, account);
        return profile(account, token);
    }

    static JSONObject profile(JSONObject account, String token) throws Exception {
        JSONObject profile = new JSONObject(account.toString()).put("token", token);
        profile.remove("password");
        return profile;
    }
}
