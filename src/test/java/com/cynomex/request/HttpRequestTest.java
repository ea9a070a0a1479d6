package com.cynomex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private int heardStatus;
    private String heardBody;

    /**
     * Gives a request with device and key parameters on the pref/set URL, so callers can add a
     * parameter or a method before run.
     */
    private HttpRequest optOut(String appKey) {
        return new HttpRequest(RuntimeEnvironment.getApplication(), System.getProperty("cynomex.user.base") + "pref/set")
                .addParam("device_id", "test-device").addParam("app_key", appKey);
    }

    @Test
    public void sendsItsParametersByPostOrGetAndReportsTheAnswer() {
        StandInServer.start();
        // With parameters, AUTO posts them as a form.
        HttpRequest post = optOut("demo-key").addParam("opt_out", "1").setListener(new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                heardStatus = statusCode;
                heardBody = response;
            }
        });
        post.run();
        assertEquals(200, heardStatus);
        // The GET sends no opt_out, yet it sees the same "off" text that the earlier post set.
        assertTrue(heardBody.contains("this device: off"));

        HttpRequest get = optOut("demo-key");
        get.setMethod(HttpMethod.GET);
        get.run();
        assertEquals(200, get.getStatusCode());
        assertFalse(get.isFailed());
        assertTrue(get.getResponse().contains("this device: off"));

        HttpRequest refused = optOut("unknown-key");
        refused.setMethod(HttpMethod.GET);
        refused.run();
        assertEquals(403, refused.getStatusCode());
        assertTrue(refused.isFailed());
        // With a 403 the body is not kept, so getResponse is null.
        assertNull(refused.getResponse());
    }
}
