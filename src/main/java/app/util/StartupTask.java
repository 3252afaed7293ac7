/*
 * A Runnable that calls AppUtils.initialize with the stored context and true each time it runs.
 */
package app.util;

import android.content.Context;

public final class StartupTask implements Runnable {
    public final Context appContext;

    public StartupTask(final Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        AppUtils.initialize(this.appContext, true);
    }
}
