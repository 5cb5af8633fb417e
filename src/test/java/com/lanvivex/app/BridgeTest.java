package com.lanvivex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Test
    public void getSettingsAnswersTheDefaults() throws Exception {
        JSONObject settings = new JSONObject((String) new AppHost().call("getSettings"));
        assertEquals("https://9.9.9.9/dns-query", settings.getString("upstreamDns"));
        assertFalse(settings.getBoolean("autoStart"));
    }
}
