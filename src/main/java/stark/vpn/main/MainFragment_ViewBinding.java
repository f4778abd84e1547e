/*
 * Connects MainFragment's view fields and click handlers to an inflated layout. The constructor
 * finds each id in the source view, checks its type, assigns the field, and wires the connect
 * button and location selector to connect() and openSelectLocationDialog(). MainFragment keeps
 * this object as the Unbinder returned by ButterKnife.bind and calls unbind from onDestroyView.
 * unbind nulls every field and removes both listeners, and works only once.
 */
package stark.vpn.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.droidsonroids.gif.GifImageView;

import stark.vpn.R;
import stark.vpn.views.AnimatedImageView;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its already-cleared marker.
   */
  private MainFragment target;

  /**
   * Kept so unbind can still remove the click listener after the fragment's own field has been
   * nulled.
   */
  private View viewButtonConnectVpn;

  private View viewSelectVpnLocation;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the error raised for a missing view
    // identifies what needed it.
    view = Utils.findRequiredView(source, R.id.button_connect_vpn, "field 'buttonConnectVPN' and method 'connect'");
    target.buttonConnectVPN = Utils.castView(view, R.id.button_connect_vpn, "field 'buttonConnectVPN'", TextView.class);
    viewButtonConnectVpn = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a rapid
    // double tap does not start and then stop the VPN.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connect();
      }
    });
    // Views without click handlers use the combined lookup-and-cast call instead of
    // findRequiredView followed by castView.
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_vpn_location, "field 'selectVpnLocation' and method 'openSelectLocationDialog'");
    target.selectVpnLocation = Utils.castView(view, R.id.select_vpn_location, "field 'selectVpnLocation'", FrameLayout.class);
    viewSelectVpnLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSelectLocationDialog();
      }
    });
    target.locationGif = Utils.findRequiredViewAsType(source, R.id.location_gif, "field 'locationGif'", GifImageView.class);
    target.selectedLocationName = Utils.findRequiredViewAsType(source, R.id.selected_location_name, "field 'selectedLocationName'", TextView.class);
    target.selectedLocationFlag = Utils.findRequiredViewAsType(source, R.id.selected_location_flag, "field 'selectedLocationFlag'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.ipTextView = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ipTextView'", TextView.class);
    target.realLocationTextView = Utils.findRequiredViewAsType(source, R.id.real_location, "field 'realLocationTextView'", TextView.class);
    target.virtualIPTextView = Utils.findRequiredViewAsType(source, R.id.virtual_ip, "field 'virtualIPTextView'", TextView.class);
    target.virtualLocationTextView = Utils.findRequiredViewAsType(source, R.id.virtual_location, "field 'virtualLocationTextView'", TextView.class);
    target.realLocationFlag = Utils.findRequiredViewAsType(source, R.id.real_location_flag, "field 'realLocationFlag'", ImageView.class);
    target.virtualLocationFlag = Utils.findRequiredViewAsType(source, R.id.virtual_location_flag, "field 'virtualLocationFlag'", ImageView.class);
    target.connectionTime = Utils.findRequiredViewAsType(source, R.id.connection_time, "field 'connectionTime'", TextView.class);
    target.locationEurope = Utils.findRequiredViewAsType(source, R.id.location_europe, "field 'locationEurope'", AnimatedImageView.class);
    target.locationMiddleEast = Utils.findRequiredViewAsType(source, R.id.location_middle_east, "field 'locationMiddleEast'", AnimatedImageView.class);
    target.locationAfrica = Utils.findRequiredViewAsType(source, R.id.location_africa, "field 'locationAfrica'", AnimatedImageView.class);
    target.locationNorthAmerica = Utils.findRequiredViewAsType(source, R.id.location_north_america, "field 'locationNorthAmerica'", AnimatedImageView.class);
    target.locationSouthAmerica = Utils.findRequiredViewAsType(source, R.id.location_south_america, "field 'locationSouthAmerica'", AnimatedImageView.class);
    target.locationAsiaSouth = Utils.findRequiredViewAsType(source, R.id.location_asia_south, "field 'locationAsiaSouth'", AnimatedImageView.class);
    target.locationAsiaEast = Utils.findRequiredViewAsType(source, R.id.location_asia_east, "field 'locationAsiaEast'", AnimatedImageView.class);
    target.locationAustralia = Utils.findRequiredViewAsType(source, R.id.location_australia, "field 'locationAustralia'", AnimatedImageView.class);
  }

  /**
   * A second call throws IllegalStateException because target is already null. Clearing the fields
   * leaves the fragment holding no views once its view is destroyed.
   */
  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonConnectVPN = null;
    target.location = null;
    target.selectVpnLocation = null;
    target.locationGif = null;
    target.selectedLocationName = null;
    target.selectedLocationFlag = null;
    target.progressBar = null;
    target.ipTextView = null;
    target.realLocationTextView = null;
    target.virtualIPTextView = null;
    target.virtualLocationTextView = null;
    target.realLocationFlag = null;
    target.virtualLocationFlag = null;
    target.connectionTime = null;
    target.locationEurope = null;
    target.locationMiddleEast = null;
    target.locationAfrica = null;
    target.locationNorthAmerica = null;
    target.locationSouthAmerica = null;
    target.locationAsiaSouth = null;
    target.locationAsiaEast = null;
    target.locationAustralia = null;

    // The listeners are removed through the saved views, since the fragment's fields no longer
    // reach them.
    viewButtonConnectVpn.setOnClickListener(null);
    viewButtonConnectVpn = null;
    viewSelectVpnLocation.setOnClickListener(null);
    viewSelectVpnLocation = null;
  }
}
