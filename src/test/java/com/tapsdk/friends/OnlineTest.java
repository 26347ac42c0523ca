package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Test
    public void onlineOpensTheLinkAndOfflineClosesIt() throws Exception {
        Host.init();
        Host.login("tap-1001");
        Host.Events events = new Host.Events();
        TDSFriendsCore.getInstance().registerFriendStatusChangedListener(events);

        assertEquals(true, Host.result(cb -> TDSFriendsCore.getInstance().online(cb)));
        events.await("connected");
        TDSFriendsCore.getInstance().offline();
        events.await("disconnected");
    }
}
