/*
 * Shows a list of server clusters in a white, undimmed dialog pinned near the top of the screen,
 * using a width and vertical offset given by the caller. Choosing an entry in the adapter stores
 * its name and icon and closes the dialog. The caller reads them through getSelectedName and
 * getSelectedIcon after dismissal.
 */
package stark.vpn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privatewifi.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import stark.vpn.R;
import stark.vpn.adapter.LocationAdapter;

public class LocationPickerDialog extends Dialog {

    private final int topMargin;
    private final int dialogWidth;

    private RecyclerView locationList;
    private LocationAdapter locationAdapter;

    private List<InitResponse.Cluster> clusters;

    private Context context;
    /**
     * The name stays empty and the icon stays null if the dialog closes without a pick.
     */
    private String selectedName = "";
    private Drawable selectedIcon;

    public LocationPickerDialog(Context context, int topMargin, int dialogWidth, List<InitResponse.Cluster> clusters) {
        super(context);

        this.context = context;

        // These fields must be set before configureWindow and setupList, which read them.
        this.topMargin = topMargin;
        this.dialogWidth = dialogWidth;
        this.clusters = clusters;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_select_vpn_location);

        configureWindow();

        setupList();

    }

    private void setupList() {
        locationList = findViewById(R.id.locations);


        locationAdapter = new LocationAdapter(context, clusters, new LocationAdapter.LocationSelectListener() {
            @Override
            public void onLocationSelected(String name, Drawable icon) {
                selectedName = name;
                selectedIcon = icon;
                dismiss();
            }
        });

        locationList.setLayoutManager(new LinearLayoutManager(context));

        locationList.setAdapter(locationAdapter);
    }

    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window dialogWindow = this.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        layoutParams.copyFrom(dialogWindow.getAttributes());

        layoutParams.width = dialogWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The dialog is anchored to the top and centered horizontally, so y acts as a downward
        // offset from the top edge.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        layoutParams.y = topMargin;

        // Clears the dim flag so the screen behind the dialog is not darkened.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        dialogWindow.setAttributes(layoutParams);
    }

    public String getSelectedName() {
        return selectedName;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }
}
