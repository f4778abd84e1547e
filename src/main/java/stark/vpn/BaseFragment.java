/*
 * Base type for the stacked fragments; isBackPressHandled returns false unless a subclass
 * overrides it.
 */
package stark.vpn;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment    {
  private final static String TAG = BaseFragment.class.getSimpleName();

    public boolean isBackPressHandled() {
        return false;
    }
}
