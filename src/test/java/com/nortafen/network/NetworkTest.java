package com.nortafen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

import com.nortafen.MainApplication;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.user.mytopic.MyTopicContracts;
import com.nortafen.user.mytopic.api.UserApiRequests;
import com.nortafen.user.presenter.PostPresenter;
import com.nortafen.util.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static final String LIST = "/ares/search/member_article_list_include_nick/1";
    private Server server;
    private MainApplication app;
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
        app = MainApplication.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void responseReachesTheOverriddenListener() throws Exception {
        server.tokens.put("t1", server.data.getJSONArray("accounts").getJSONObject(0));
        RequestHelper.getRequestQueue().add(UserRequests.fetchProfile(new ResponseListener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                result = response;
            }
        }, "t1"));
        await();
        assertEquals(1001, ((Profile) result).memberId);
        assertEquals("3", ((Profile) result).hadReplies);
    }

    @Test
    public void deleteCarriesItsBody() throws Exception {
        app.addToRequestQueue(UserApiRequests.postCollect(1001, 5, "forum", new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result = response;
            }

            @Override
            public void onError(VolleyError error) {
                result = error;
            }
        }));
        await();
        String delete = server.log.get(0);
        assertTrue(delete, delete.startsWith("DELETE /ares/user/collect {"));
        assertEquals(5, new JSONObject(delete.substring(delete.indexOf('{'))).getInt("article_id"));
    }

    /** L6: a 401 with status_code 2 logs in again with the saved e-mail and password; the page is asked once more. */
    @Test
    public void expiredTokenLogsInAgainAndRetriesOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        app.setLoginType(1);
        app.setEmail("member@example.com");
        app.setPassword(PasswordEncoder.encode("secret123"));
        Profile stale = new Profile();
        stale.token = "expired";
        app.setProfile(stale);
        server.route("GET", LIST, call -> {
            server.member(call);
            return Server.json("page", "1", "total_page", 1, "item", new JSONArray());
        });
        PostPresenter presenter = new PostPresenter(app, new MyTopicContracts.TabView() {
            public void showPage() { result = "shown"; }
            public void hidePage() { }
        });
        presenter.setRefreshLayout(new SwipeRefreshLayout(app));
        presenter.hideLoading();
        await();
        assertEquals("shown", result);
        server.log.removeIf(call -> !call.startsWith("GET " + LIST) && !call.startsWith("POST /ares/user/login/"));
        assertEquals(3, server.log.size());
        assertTrue(server.log.get(1).startsWith("POST /ares/user/login/normal"));
        assertNotEquals("expired", app.getProfile().token);
    }
}
