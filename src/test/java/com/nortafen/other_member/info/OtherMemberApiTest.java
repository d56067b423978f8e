/*
 * Builds the main activity, adds OtherMemberApi's request for member 1002 to the app's
 * RequestHelper queue, waits for the listener to store the parsed MemberInfo, and checks its id,
 * nickname, level and seniority.
 */
package com.nortafen.other_member.info;

import static org.junit.Assert.assertEquals;

import com.nortafen.Await;
import com.nortafen.main.MainActivity;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another member's public info through OtherMemberApi on the app's queue. */
@RunWith(RobolectricTestRunner.class)
public class OtherMemberApiTest {

    @Rule
    public final TestRule serving = Await.serving();

    /**
     * Stays null until the listener runs, and Await.until polls it.
     */
    private MemberInfo result;

    @Test
    public void fetchesAnotherMembersPublicInfo() throws Exception {
        // Only the activity's setup is needed here, so the controller is dropped.
        Robolectric.buildActivity(MainActivity.class).setup();
        RequestHelper.getRequestQueue().add(OtherMemberApi.fetchOtherMember(1002, new ResponseListener<MemberInfo>() {
            @Override
            public void onResponse(MemberInfo info) {
                result = info;
            }
        }));
        // The request completes asynchronously, so the assertions wait for the listener's result.
        Await.until(() -> result != null);
        assertEquals(1002, result.memberId);
        assertEquals("小華", result.nickname);
        assertEquals(2, result.level);
        assertEquals(60, result.seniority);
    }
}
