// Stand-in for the PrivateWiFi VPN SDK (not served): a VPN server (cluster) of the SDK's list.
package com.privatewifi.pwfvpnsdk.services.pojo;

public class InitResponse {
    public static class Cluster {
        private final String name;

        public Cluster(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
