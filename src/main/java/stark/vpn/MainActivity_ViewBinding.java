/*
 * Connects a MainActivity's view fields to views found by id under a source view, and wires two
 * clicks: the upgrade button calls goToUpgrade and the close-trial icon calls closeTrialDialog.
 * The constructor does all binding in one pass, and unbind reverses it once. The binding keeps the
 * target and the two clickable views so that unbind can clear the fields and detach the listeners.
 */
package stark.vpn;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View upgradeButtonView;

  private View closeTrialDialogView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is missing or the view has
    // another type, so layout mismatches show up at bind time.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.navigationViewList = Utils.findRequiredViewAsType(source, R.id.lst_menu_items, "field 'navigationViewList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
    target.trialView = Utils.findRequiredViewAsType(source, R.id.trial_view, "field 'trialView'", LinearLayout.class);
    target.trialViewMessage = Utils.findRequiredViewAsType(source, R.id.trial_view_message, "field 'trialViewMessage'", TextView.class);
    target.remainingDaysView = Utils.findRequiredViewAsType(source, R.id.days_remaining_view, "field 'remainingDaysView'", TextView.class);
    // The view is found once as a plain View, so the same object serves as the field after the
    // cast and as the listener host kept for unbind.
    view = Utils.findRequiredView(source, R.id.upgrade_button, "field 'upgradeButton' and method 'goToUpgrade'");
    target.upgradeButton = Utils.castView(view, R.id.upgrade_button, "field 'upgradeButton'", TextView.class);
    upgradeButtonView = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one is
    // handled, so a double tap calls goToUpgrade once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
          target.goToUpgrade(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_trial_dialog, "field 'closeTrialDialog' and method 'closeTrialDialog'");
    target.closeTrialDialog = Utils.castView(view, R.id.close_trial_dialog, "field 'closeTrialDialog'", ImageView.class);
    closeTrialDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
          target.closeTrialDialog(v);
      }
    });
    target.appFrame = Utils.findRequiredViewAsType(source, R.id.app_frame, "field 'appFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of touching an
    // activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the old views so they can be
    // collected.
    target.drawer = null;
    target.navigationView = null;
    target.navigationViewList = null;
    target.toolbar = null;
    target.contentFrame = null;
    target.trialView = null;
    target.trialViewMessage = null;
    target.remainingDaysView = null;
    target.upgradeButton = null;
    target.closeTrialDialog = null;
    target.appFrame = null;

    // The listeners capture target, so they are detached to stop the views from keeping the
    // activity reachable.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    closeTrialDialogView.setOnClickListener(null);
    closeTrialDialogView = null;
  }
}
