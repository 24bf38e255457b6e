/*
 * Framework Fragment subclass holding one public RetryPolicy field and no behaviour.
 */
package unnamed;

import android.app.Fragment;

public class LifecycleReportFragment extends Fragment {
    public RetryPolicy initializationListener;
}
