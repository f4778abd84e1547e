/*
 * On the main thread, passes the manager's cluster cache to the loader's callback; the cache is
 * read when this runs, not when it is posted.
 */
package stark.vpn.service;

//Called by ClusterLoader
class DeliverCachedClusters implements Runnable {
    final ClusterLoader loader;

    DeliverCachedClusters(ClusterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.callback.onClustersLoaded(loader.manager.clusters);
    }
}
