/*
 * Connects an UpdateFragment to its inflated layout. The constructor fills the fragment's view
 * fields and routes update button clicks to updateApp. unbind clears the fields and detaches that
 * click listener, and works once per binding.
 */
package stark.vpn.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import stark.vpn.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  private View updateButtonView;

  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
    target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
    // The button is both a field and a click target. It is looked up once as a plain View, cast
    // for the field, and kept in updateButtonView so unbind can remove its listener.
    View view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
    target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
    updateButtonView = view;
    // DebouncingOnClickListener filters out rapid repeated taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.updateApp(clicked);
      }
    });
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'progress2'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    // After the first unbind target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentAppVersion = null;
    target.appUpdateStatus = null;
    target.appUpdateButton = null;
    target.progress2 = null;

    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
  }
}
