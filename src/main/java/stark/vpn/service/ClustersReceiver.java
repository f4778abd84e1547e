/*
 * Takes the list delivered to a, turns a null into an empty list, and stores it as the manager's
 * cache. It then posts DeliverFetchedClusters so the loader's callback runs on the main thread.
 */
package stark.vpn.service;

import android.os.Handler;
import android.os.Looper;

import com.privatewifi.pwfvpnsdk.c_2;
import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.ArrayList;
import java.util.List;

class ClustersReceiver implements c_2 {
    final ClusterLoader loader;

    ClustersReceiver(ClusterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void a(List<InitResponse.Cluster> list) {
        if (null == list)
            list = new ArrayList<>();
        loader.manager.clusters = list;
        new Handler(Looper.getMainLooper()).post(new DeliverFetchedClusters(this, list));
    }
}
