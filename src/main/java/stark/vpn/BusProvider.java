/*
 * Shared Otto event bus that accepts posts and registrations from any thread.
 */
package stark.vpn;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
  public static final Bus bus = new Bus(ThreadEnforcer.ANY);
}
