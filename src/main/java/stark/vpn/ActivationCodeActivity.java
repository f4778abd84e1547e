package stark.vpn;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import stark.vpn.dialog.ActivationCodeDialog;
import stark.vpn.retrofit.ApiClient;

/**
 * Opened for a user with no licence, a locked state or a trial: it offers the activation code
 * entry. ApiClient.registerCode and a finished purchase close it through NavigationManager, and
 * closing the entry closes it too.
 */
public class ActivationCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationManager.getInstance().setActivationCodeActivity(this);

        new ActivationCodeDialog(this, new ActivationCodeDialog.ActivationListener() {
            @Override
            public void onActivate(String code) {
                // registerCode casts its context to MainActivity.
                new ApiClient(NavigationManager.getInstance().getMainActivity())
                        .registerCode(code.toUpperCase(), PSApplication.readDeviceId());
            }
        }) {
            @Override
            public void dismiss() {
                super.dismiss();
                finish();
            }
        }.show();
    }
}
