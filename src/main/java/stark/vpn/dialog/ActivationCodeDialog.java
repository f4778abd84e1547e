/*
 * Collects a 20-character code across four text fields and passes it to an ActivationListener.
 * Each of the first three fields' watchers moves focus onward once the field holds five characters
 * with no space. Every change rebuilds the joined code through updateActivateState, which enables
 * the activate button only at exactly 20 characters and otherwise sets the code to null. A paste
 * in any field calls pasteFromClipboard, which splits a dashed code into the four fields, and
 * those setText calls fire the same watchers. The static FeatureFlags.activationDialogClosed is
 * cleared on construction and set on dismissal.
 */
package stark.vpn.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import stark.vpn.FeatureFlags;
import stark.vpn.R;
import stark.vpn.utilities.CutCopyPasteEditText;
import stark.vpn.utilities.SimpleTextWatcher;
import stark.vpn.utilities.UiUtils;

/**
 * Four five-character fields form a 20-character code. Activation is enabled only at that length.
 */
public class ActivationCodeDialog extends Dialog {

    private ImageView closeButton;
    private TextView activateButton;

    private FrameLayout clickableFrame;

    private CutCopyPasteEditText codeEditText1;
    private CutCopyPasteEditText codeEditText2;
    private CutCopyPasteEditText codeEditText3;
    private CutCopyPasteEditText codeEditText4;

    /**
     * Holds the joined 20-character code while the button is enabled and null otherwise. It is
     * also null before the first edit.
     */
    private String code;

    private final Context context;
    /**
     * Set in configureWindow and read by bindViews, so configureWindow must run first.
     */
    private Window dialogWindow;

    private final ActivationListener listener;

    /**
     * Receives the joined code when activate is tapped, just before the dialog dismisses.
     */
    public interface ActivationListener {
        void onActivate(String code);
    }

    public ActivationCodeDialog(Context context, ActivationListener listener) {
        super(context);

        this.listener = listener;
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activation_code);

        // Must come before bindViews, which reads dialogWindow to get the decor view.
        configureWindow();

        bindViews();

        FeatureFlags.activationDialogClosed = false;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FeatureFlags.activationDialogClosed = true;
            }
        });
    }

    private void bindViews() {
        View decorView = dialogWindow.getDecorView();
        // dialogWindow must already be set here, otherwise getDecorView is called on null.
        UiUtils.toggleKeyboard(decorView);

        clickableFrame = findViewById(R.id.clickable_frame);
        closeButton = findViewById(R.id.close_button);
        codeEditText1 = findViewById(R.id.code_edit_text_1);
        codeEditText2 = findViewById(R.id.code_edit_text_2);
        codeEditText3 = findViewById(R.id.code_edit_text_3);
        codeEditText4 = findViewById(R.id.code_edit_text_4);
        activateButton = findViewById(R.id.button_activate);

        // The button starts disabled and gray until updateActivateState sees all 20 characters.
        activateButton.setEnabled(false);
        activateButton.setBackgroundColor(Color.GRAY);

        // Tapping the surrounding frame closes the dialog without calling the listener.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupEditTexts();

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // code is non-null here, because the button is only enabled after
                // updateActivateState has stored a 20-character code.
                listener.onActivate(code);
                dismiss();
            }
        });
    }

    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The window wraps the layout in both directions, so the dialog is only as wide as its
        // content.
        int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow = this.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        layoutParams.copyFrom(dialogWindow.getAttributes());

        layoutParams.width = dialogWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogWindow.setAttributes(layoutParams);
    }

    // Fills the four fields from a clipboard code shaped like XXXXX-XXXXX-XXXXX-XXXXX
    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Returns with no change when there is no clip, or when the clip's first item has no text.
        if (clipboard.getPrimaryClip() == null) {
            return;
        }

        CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
        if (clipText == null) {
            return;
        }

        String pastedText = clipText.toString();
        // Accepts only 23-character text, four groups of five plus three dashes, that splits on
        // dashes into exactly four parts, such as ABCDE-FGHIJ-KLMNO-PQRST. Any other clipboard
        // text leaves the fields unchanged.
        if (pastedText.length() == 5 * 4 + 3) {
            String[] splitted = pastedText.split("-");
            if (splitted.length == 4) {
                // Each setText fires that field's watcher, so focus moves along and the button
                // state is recomputed, reaching 20 characters after the fourth field is set.
                codeEditText1.setText(splitted[0]);
                codeEditText2.setText(splitted[1]);
                codeEditText3.setText(splitted[2]);
                codeEditText4.setText(splitted[3]);
            }
        }
    }

    private void setupEditTexts() {

        // Tints each field's background with the gray line color.
        codeEditText1.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText2.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText3.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText4.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);

        // Focus starts in the first field so that typing begins there.
        codeEditText1.requestFocus();

        codeEditText1.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A field holding five characters with no space moves focus to the next field. The
                // state update still runs on every change.
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText2.requestFocus();
                    }
                }

                updateActivateState();
            }
        });
        // Cut and copy are left empty. Only paste is handled, by filling all four fields from the
        // clipboard.
        codeEditText1.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });

        codeEditText2.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText3.requestFocus();
                    }
                }

                updateActivateState();
            }
        });
        codeEditText2.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });

        codeEditText3.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5) {
                        codeEditText4.requestFocus();
                    }
                }

                updateActivateState();
            }
        });
        codeEditText3.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });

        // The last field has no next field to focus, so it only refreshes the button state.
        codeEditText4.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateActivateState();
            }
        });
        codeEditText4.setOnCutCopyPasteListener(new CutCopyPasteEditText.CutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteFromClipboard();
            }
        });
    }

    private void updateActivateState() {
        code =
                codeEditText1.getText().toString() +
                        codeEditText2.getText().toString() +
                        codeEditText3.getText().toString() +
                        codeEditText4.getText().toString();

        // The joined length decides the button: 5+5+5+5 = 20 enables it, while 5+5+5+4 = 19 or any
        // other total clears code and grays the button.
        if (code.length() == 5 * 4) {
            activateButton.setEnabled(true);
            activateButton.setBackgroundColor(context.getResources().getColor(R.color.colorBlueButton));
        } else {
            this.code = null;
            activateButton.setEnabled(false);
            activateButton.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Shows a short toast when the selected context menu item is titled PASTE. Every item is
     * reported as handled by returning true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String title = item.getTitle().toString();
        switch (title) {
            case "PASTE":
                Toast.makeText(context, "Pasted", Toast.LENGTH_SHORT).show();
                break;
        }

        return true;
    }
}
