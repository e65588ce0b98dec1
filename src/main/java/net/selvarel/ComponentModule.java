/*
 * Contract for named modules that receive a Context when initialized.
 */
package net.selvarel;

import android.content.Context;

public interface ComponentModule {

    public abstract String getName();

    /**
     * 初始化
     */
    public abstract void init(final Context context);
}
