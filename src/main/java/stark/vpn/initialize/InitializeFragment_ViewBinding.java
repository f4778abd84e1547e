/*
 * Binds the fragment's progress bar and message views from the inflated layout and clears them on
 * unbind. findRequiredViewAsType throws when a view with that id is missing or has another type.
 * unbind may run once: a second call throws IllegalStateException.
 */
package stark.vpn.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import stark.vpn.R;

public class InitializeFragment_ViewBinding implements Unbinder {
    private InitializeFragment target;

    public InitializeFragment_ViewBinding(InitializeFragment target, View source) {
        this.target = target;

        target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        InitializeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields is what lets the fragment's delayed callbacks tell that the view is
        // gone.
        target.progress = null;
        target.message = null;
    }
}
