/*
 * Chooses, when a remote GrayConfig arrives, which LimitController answers isCollecting: an empty
 * input gray value always allows, a non-empty one is judged by a GrayController, and any failure
 * while building it turns collection off. Until updateGrayController is called, collection is
 * allowed.
 */
package net.selvarel;

import com.fennotix.MainApp;

/**
 * Decides whether this install collects typing statistics (InputStatHelper), by the input gray
 * setting of the remote config; without one it collects.
 */
public class InputStatAgent {

    private static InputStatAgent instance;

    LimitController gray = new AlwaysAllowController();

    public static synchronized InputStatAgent getInstance() {
        if (instance == null) {
            instance = new InputStatAgent();
        }
        return instance;
    }

    public void updateGrayController(GrayConfig config) {
        try {
            gray = StringUtils2.isEmpty(config.getInputGray()) ? new AlwaysAllowController()
                    : new GrayController(MainApp.getInstance(), config.getInputGray());
        } catch (Exception e) {
            // This replaces whatever controller was set before, so a bad config turns collection
            // off even after a good one.
            gray = new NeverController();
        }
    }

    public boolean isCollecting() {
        return gray.isAllowed();
    }

}
