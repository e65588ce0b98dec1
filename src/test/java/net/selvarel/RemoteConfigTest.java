/*
 * Drives the gesture gate from configs served by ConfigServer. It asserts the gate's state before
 * any config arrives, after a config that opens it and after a later one that closes it.
 */
package net.selvarel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J51: the server's config builds the gesture-input gate; a new config from the server closes it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before the test, so the server is running when the test's serve calls push
        // configs.
        ConfigServer.start();
    }

    @Test
    public void serverConfigOpensThenClosesTheGestureGate() throws Exception {
        assertFalse(ConfigUtil.KeyboardGestureConfig.isEnabled());
        // The two configs differ only in countLimit, 1 here and 0 below, and the first argument
        // rises from 1 to 2 between them.
        ConfigServer.serve(1, "'rules':{'windows':[{'type':3}],'rules':[{'type':1,'countLimit':1}]}");
        assertTrue(ConfigUtil.KeyboardGestureConfig.isEnabled());
        ConfigServer.serve(2, "'rules':{'windows':[{'type':3}],'rules':[{'type':1,'countLimit':0}]}");
        assertFalse(ConfigUtil.KeyboardGestureConfig.isEnabled());
    }
}
