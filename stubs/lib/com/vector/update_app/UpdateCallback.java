// Stand-in for update-app (com.vector.update_app.UpdateCallback): reads the update answer.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);
}
