package stark.vpn.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the text context menu cuts, copies or pastes.
 */
public class CutCopyPasteEditText extends AppCompatEditText {

    public interface CutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    private CutCopyPasteListener listener;

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutCopyPasteListener(CutCopyPasteListener listener) {
        this.listener = listener;
    }

    /**
     * The menu item runs first, so the listener sees the text it left behind.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (listener != null) {
            if (id == android.R.id.cut) {
                listener.onCut();
            } else if (id == android.R.id.copy) {
                listener.onCopy();
            } else if (id == android.R.id.paste) {
                listener.onPaste();
            }
        }
        return consumed;
    }
}
