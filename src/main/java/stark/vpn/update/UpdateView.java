/*
 * Callbacks the update presenter uses to report progress and loaded versions.
 */
package stark.vpn.update;

public interface UpdateView {
    void showProgress(int i);
    void hideProgress(int i);
    void setLatestVersion(String version);
    void setCurrentVersion(String version);
}
