// Stand-in for the support library's AppCompatActivity, which Maven Central does not serve:
// the platform Activity, with its own action bar as the support one.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar, not the support library's own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
