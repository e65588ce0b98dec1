/*
 * Deletes the old database by name through the application's Context.deleteDatabase and ignores
 * the result. A null handle is taken to mean there is nothing to remove, so the call then does
 * nothing.
 */
package net.selvarel;

import com.fennotix.MainApp;

/**
 * Finishes moving the collection out of the old "expression" database (see
 * EmotionUtil.upgradeEmotionCollectionDb): once its table is dropped the app reads nothing from
 * that database, so its file is removed. An open handle stays usable until the process ends.
 */
public final class EmotionDbMigrator {
    private EmotionDbMigrator() {
    }

    public static void migrate(Database expressionDb) {
        if (expressionDb != null) {
            MainApp.getInstance().deleteDatabase("expression");
        }
    }
}
