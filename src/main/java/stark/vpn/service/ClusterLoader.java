/*
 * Polls every 500 ms on the thread fetchClusters starts until the manager's apiService is bound.
 * It then posts the manager's cached clusters to the main thread, or asks the service for the list
 * through a ClustersReceiver tied to this loader.
 */
package stark.vpn.service;

import android.os.Handler;
import android.os.Looper;

class ClusterLoader implements Runnable {
    final PwfVpnManager manager;
    final VpnManager.ClusterListCallback callback;

    ClusterLoader(PwfVpnManager manager, VpnManager.ClusterListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Wait until the VPN service is bound
        while (null == manager.apiService) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null or empty cache goes to the service, so an empty result is fetched again on every
        // call.
        if (null != manager.clusters && manager.clusters.size() > 0) {
            new Handler(Looper.getMainLooper()).post(new DeliverCachedClusters(this));
        } else
            manager.apiService.getClustersList(new ClustersReceiver(this));
    }
}
