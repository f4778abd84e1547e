/*
 * On the main thread, passes the list captured by ClustersReceiver to the callback of that
 * receiver's loader; the manager's field may have changed by then.
 */
package stark.vpn.service;

import java.util.List;

//Called by ClustersReceiver
class DeliverFetchedClusters implements Runnable {
    final ClustersReceiver receiver;
    final List clusters;

    DeliverFetchedClusters(ClustersReceiver receiver, List clusters) {
        this.receiver = receiver;
        this.clusters = clusters;
    }

    @Override
    public void run() {
        receiver.loader.callback.onClustersLoaded(clusters);
    }
}
