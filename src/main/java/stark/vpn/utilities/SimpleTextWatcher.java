package stark.vpn.utilities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose users override afterTextChanged only; the other two calls are not needed.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not used
    }

    @Override
    public abstract void afterTextChanged(Editable s);
}
