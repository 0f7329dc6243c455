/*
 * Checks small rules without driving a whole flow. These cover how GLOBAL packs one state digit
 * per channel into CURRENT_STATE, how a stored server list keeps its selected flag, and how
 * WebSocketMessageManager builds and parses "name:{json}" frames. They also cover how the language
 * list and the stored locale name choose the screen language. The two locale tests change
 * process-wide settings and put them back at the end, so later tests start from the same state.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.websocketclient.WebSocketMessageManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rules the jobs rest on: the per-channel state digits, the socket message format, the
 * language choice.
 */
@RunWith(AppRunner.class)
public class RulesTest extends AppTest {

    @Test
    public void stateDigitsChangeOneChannelAtATime() {
        // Channel n is the decimal digit worth 10 to the power n−1: channel 1 set to 2 gives 2,
        // and channel 3 set to 1 adds 100, so the packed value is 102.
        GLOBAL.setCurrentState(1, 2);
        GLOBAL.setCurrentState(3, 1);
        assertEquals(102, GLOBAL.CURRENT_STATE);
        // Clearing channel 1 must leave channel 3's digit alone, and channel 2, never set, reads
        // as 0.
        GLOBAL.setCurrentState(1, 0);
        assertEquals(0, GLOBAL.getCurrentState(1));
        assertEquals(1, GLOBAL.getCurrentState(3));
        assertEquals(0, GLOBAL.getCurrentState(2));
    }

    @Test
    public void storedServerWithoutExtraKeepsItsSelection() {
        ServerAddress address = new ServerAddress();
        address.setID("1");
        address.setIPADDRESS("127.0.0.1");
        address.setPORT("8880");
        address.setSELECTED(true);
        MySharedPreference.setServerList(List.of(address), app);
        assertTrue(MySharedPreference.getServerList(app).get(0).isSELECTED());
    }

    @Test
    public void messagesAreBuiltAndParsedByName() {
        // Type 8 becomes the start_isoa frame, with the list's items under phone1 and phone2 in
        // order; type 0 builds nothing and returns null.
        assertEquals("start_isoa:{\"phone1\":\"1\",\"phone2\":\"2\"}", WebSocketMessageManager.getWebSocketMessage(8, Arrays.asList("1", "2")));
        assertNull(WebSocketMessageManager.getWebSocketMessage(0, null));
        // A parse leaves its result in static state that the two getters read back. stop_isob maps
        // to type 11, and the whole roomname value, including its own colon, becomes the single
        // parameter, so the name is split at the first colon only.
        WebSocketMessageManager.parseWebSocketMessage("stop_isob:{\"roomname\":\"r:1\"}");
        assertEquals(11, WebSocketMessageManager.getMessageType());
        assertEquals(List.of("r:1"), WebSocketMessageManager.getMessageParams());
        // A name with no known type resets the type to 0, even right after a successful parse.
        WebSocketMessageManager.parseWebSocketMessage("unknown:");
        assertEquals(0, WebSocketMessageManager.getMessageType());
    }

    @Test
    public void languageListMarksTheDeviceLanguageUntilOneIsChosen() {
        // Resources.getSystem's configuration is shared by every activity built in this process,
        // so its first locale is saved here and put back in the finally block.
        Configuration system = Resources.getSystem().getConfiguration();
        Locale before = system.getLocales().get(0);
        try {
            // With a Korean device locale and no language extra, the third entry is the marked
            // one.
            system.setLocale(Locale.KOREA);
            LanguageActivity korean = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            assertTrue(korean.languageList.get(2).isSelected());
            // A German device locale marks the second entry instead.
            system.setLocale(Locale.GERMANY);
            LanguageActivity other = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            assertTrue(other.languageList.get(1).isSelected());
            // An explicit extra wins over the device locale: value 1 marks position 0, so the
            // extra counts from one.
            LanguageActivity chosen = Robolectric.buildActivity(LanguageActivity.class, new Intent().putExtra("language", 1)).setup().get();
            assertTrue(chosen.languageList.get(0).isSelected());
        } finally {
            system.setLocale(before);
        }
    }

    @Test
    public void storedLocaleNameDecidesTheScreenLanguage() {
        // The stored name "zh_CN" must become the Simplified Chinese locale on the wrapped
        // context, and the wrapped context's strings must follow it.
        MySharedPreference.setLocaleName("zh_CN", app);
        assertEquals(Locale.SIMPLIFIED_CHINESE, LanguageUtils.wrapContext(app).getResources().getConfiguration().getLocales().get(0));
        assertEquals("登录", LanguageUtils.wrapContext(app).getString(R.string.btn_login));
        MySharedPreference.setLocaleName("ko", app);
        assertEquals("로그인", LanguageUtils.wrapContext(app).getString(R.string.btn_login));
        // Puts back the automatic choice and an English default, so later tests in the process do
        // not see the locale set here.
        MySharedPreference.setLocaleName(LanguageUtils.AUTO, app);
        Locale.setDefault(Locale.ENGLISH);
    }
}
