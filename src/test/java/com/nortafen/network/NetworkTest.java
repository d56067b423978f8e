package com.nortafen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortafen.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Server server;
    private RequestQueue queue;
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
        queue = RequestHelper.getRequestQueue();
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
        queue.add(new JsonBodyRequest<String>(Request.Method.POST, "https://api.app.example/ares/user/check/nickname",
                Collections.<String, Object>singletonMap("nickname", "小明"), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                result = response;
            }
        }));
        await();
        assertEquals("1", new JSONObject((String) result).getString("exist"));
    }

    @Test
    public void deleteCarriesItsBody() throws Exception {
        queue.add(new JsonObjectRequest(Request.Method.DELETE, "https://api.example/ares/draft",
                new JSONObject("{\"draft_id\":7}"), r -> result = r, e -> result = e));
        await();
        assertTrue(server.log.toString(), server.log.contains("DELETE /ares/draft {\"draft_id\":7}"));
    }
}
