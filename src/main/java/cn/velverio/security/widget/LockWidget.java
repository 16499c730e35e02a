/*
 * Builds the PIN widget by inflating its layout into itself and keeping its three child views,
 * then passes text, visibility, enable and listener calls on to them, so callers never look the
 * children up themselves.
 */
package cn.velverio.security.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velverio.core.widget.CodeEditText;

import resources.R;

/**
 * The PIN screens' widget: a description, the 4-digit code input and a warning line below it
 * (invisible until set visible).
 */
public class LockWidget extends LinearLayout {
    private final TextView descView;
    private final CodeEditText codeInput;
    private final TextView warningView;

    public LockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this LinearLayout adds the layout's views as its children, so the
        // findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.widget_lock, this, true);
        descView = findViewById(R.id.lock_desc);
        codeInput = findViewById(R.id.lock_code_input);
        warningView = findViewById(R.id.lock_warning);
    }

    public void clearInput() {
        // ProfileEditFragment calls this before attaching a new PIN presenter, so the new PIN is
        // typed into empty cells.
        codeInput.setText("");
    }

    public void setDescStr(String desc) {
        descView.setText(desc);
    }

    public void setWarningStr(String warning) {
        warningView.setText(warning);
    }

    public void setWarningVisibility(int visibility) {
        warningView.setVisibility(visibility);
    }

    /**
     * Exposes the input itself for presenters that need more than the setters here.
     */
    public CodeEditText getCodeInput() {
        return codeInput;
    }

    public void setOnInputEndListener(CodeEditText.OnInputEndListener listener) {
        codeInput.setOnInputEndListener(listener);
    }

    public void setCodeInputEnable(boolean enable) {
        codeInput.setEnabled(enable);
    }
}
