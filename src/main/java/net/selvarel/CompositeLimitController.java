/*
 * Combines several LimitControllers into one. isAllowed asks each in list order and commit
 * forwards to all of them; null entries are skipped in both.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows only when every controller allows (an empty list allows); commit goes to all of them.
 */
public class CompositeLimitController implements LimitController {

    final List<LimitController> controllers = new ArrayList<LimitController>();

    public CompositeLimitController(List<LimitController> controllers) {
        if (controllers != null) {
            // The list is copied, so later changes to the caller's list do not reach this
            // controller.
            this.controllers.addAll(controllers);
        }
    }

    public void addController(int index, LimitController controller) {
        controllers.add(index, controller);
    }

    @Override
    public void commit() {
        for (LimitController controller : controllers) {
            if (controller != null) {
                controller.commit();
            }
        }
    }

    @Override
    public boolean isAllowed() {
        for (LimitController controller : controllers) {
            // Returns at the first denial, so controllers after it are not asked; any controller
            // whose isAllowed has side effects misses that call.
            if (controller != null && !controller.isAllowed()) {
                return false;
            }
        }
        return true;
    }

}
