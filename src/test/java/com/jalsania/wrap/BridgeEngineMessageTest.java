/*
 * Checks that a key-up sent through OneSDKWrap reaches the engine as exactly one JSON message. A
 * listener set on NativeManager collects each message text, and the test parses that text for its
 * message key and key code.
 */
package com.jalsania.wrap;

import static org.junit.Assert.assertEquals;

import com.jalsania.bridge.NativeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages to the engine leave through NativeManager.sendMessage as JSON text.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeEngineMessageTest {

    @Test
    public void aKeyUpReachesTheEngineAsJson() throws Exception {
        final List<String> sent = new ArrayList<>();
        NativeManager.setMessageListener(new NativeManager.MessageListener() {
            @Override
            public void onMessage(String message) {
                sent.add(message);
            }
        });

        OneSDKWrap.sendKeyUpMessage(4);

        assertEquals(1, sent.size());
        JSONObject message = new JSONObject(sent.get(0));
        assertEquals("key_on_key_up", message.getString("msgkey"));
        assertEquals(4, message.getInt("keyCode"));
        // The listener is static on NativeManager, so it is cleared to stop later tests appending
        // to this list. A failing assertion above skips this reset.
        NativeManager.setMessageListener(null);
    }
}
