/*
 * Robolectric tests of static helpers. They cover the signed-in user's avatar URL, the wear
 * message codec for raw bytes and image descriptors, and how the web view client turns links into
 * YouTube ids and stream URLs. Only the avatar test needs app state: it initialises MObjects and
 * then UserPreferences, and stores a user before building the URL.
 */
package pl.wm.mobilneapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.wm.coreguide.helper.SOHelper;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.controllers.web.MyWebViewClient;
import pl.wm.mobilneapi.ui.helpers.MHelper;
import pl.wm.mobilneapi.wear.helpers.MessageParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibHelpersTest {

    @Test
    public void avatarUrlIsTheSignedInUsersImageAndHasASizeSegment() {
        Context context = RuntimeEnvironment.getApplication();
        MObjects.init(context);
        UserPreferences.init(context);
        // The id 42 stored here is what the size-converted URL must end with, as users/42.jpg.
        UserPreferences.getInstance().setUser(42, "Ann", "ann@example.org", "t");
        String url = MHelper.getUserImageUrl(UserPreferences.getInstance().getId());
        assertEquals(UserPreferences.getInstance().getUserImage(), url);
        assertTrue(url.startsWith(MObjects.getConfiguration().getServerUrl()));
        // convertImageUrl is expected to put the size segment z1 directly before the users/42.jpg
        // path.
        assertTrue(SOHelper.convertImageUrl(url, "z1").endsWith("/z1/users/42.jpg"));
    }

    @Test
    public void wearMessagesKeepBinaryDataAndUrls() {
        // Holds every byte value from 0 to 255, so the string codec must carry any byte through
        // unchanged.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        // The text prefix 7: is encoded together with the payload. The round trip is compared from
        // index 2, so that prefix must come back as exactly two bytes.
        byte[] sent = MessageParser.stringToBytes("7:" + MessageParser.bytesToString(all));
        assertArrayEquals(all, java.util.Arrays.copyOfRange(sent, 2, sent.length));

        // The URL itself contains colons (scheme and port). The parser must split off only id,
        // width and height and keep the rest of the string whole.
        MessageParser.ImageInfo info = MessageParser.ImageInfoFromString("12:320:240:http://host:8080/images/n/a.jpg");
        assertEquals(12L, info.getId());
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertEquals("http://host:8080/images/n/a.jpg", info.getUrl());
    }

    @Test
    public void pageLinksAreSortedIntoVideosAndStreams() {
        // Ids come from a watch?v= query (ending at &), a youtu.be path, or an embed path (ending
        // at ?, with - and _ allowed). A non-YouTube host gives null even when it has v=.
        assertEquals("dQw4w9WgXcQ", MyWebViewClient.getYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5"));
        assertEquals("dQw4w9WgXcQ", MyWebViewClient.getYoutubeId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("abc-_1", MyWebViewClient.getYoutubeId("http://m.youtube.com/embed/abc-_1?rel=0"));
        assertNull(MyWebViewClient.getYoutubeId("https://example.org/watch?v=x"));
        // An rtsp scheme and a path ending in .m3u8 each count as a stream.
        assertTrue(MyWebViewClient.isStreamUrl("rtsp://cam/live") && MyWebViewClient.isStreamUrl("https://s/live.m3u8"));
    }
}
