/*
 * Connects a SettingsFragment to its inflated layout. The constructor looks up each view by id and
 * stores it in the fragment's fields. unbind sets those fields back to null so the fragment stops
 * holding the views.
 */
package stark.vpn.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import stark.vpn.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.checkBoxAdBlocking = Utils.findRequiredViewAsType(source, R.id.checkbox_ad_blocking, "field 'checkBoxAdBlocking'", CheckBox.class);
    target.checkBoxDataCompression = Utils.findRequiredViewAsType(source, R.id.checkbox_data_compression, "field 'checkBoxDataCompression'", CheckBox.class);
    target.checkBoxAutoReconnect = Utils.findRequiredViewAsType(source, R.id.checkbox_auto_reconnect, "field 'checkBoxAutoReconnect'", CheckBox.class);
    target.languagesSpinner = Utils.findRequiredViewAsType(source, R.id.languages_dropdown, "field 'languagesSpinner'", Spinner.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // target doubles as the bound flag: after the first unbind it is null, so any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxAdBlocking = null;
    target.checkBoxDataCompression = null;
    target.checkBoxAutoReconnect = null;
    target.languagesSpinner = null;
    target.progress = null;
  }
}
