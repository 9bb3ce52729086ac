// Stand-in for the in-app update module (outside code, not served): the launcher hands it the
// activity before anything else; with no update server it finds no update and leaves the activity
// as it is.
package hm.mod.update;

import android.app.Activity;

public final class up {
    private up() {
    }

    public static void process(Activity activity) {
    }
}
