// Stand-in for update-app (com.vector.update_app.UpdateCallback): reads the update answer and
// decides what follows; by default a new version is offered in a dialog.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog();
    }

    protected void noNewApp(String error) {
    }

    /** Before the update URL is asked. */
    protected void onBefore() {
    }

    /** After the update URL answered or failed. */
    protected void onAfter() {
    }
}
