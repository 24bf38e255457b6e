package unnamed;

import android.app.Fragment;

public class LifecycleReportFragment extends Fragment {
    public static final int classMarker = 0;
    public RetryPolicy initializationListener;
}
