/*
 * Shows text cut to a configurable length with a gray, tappable " ...More" suffix, and shows the
 * full text once the suffix is tapped. Each call to setText stores the full text, builds the
 * trimmed version, then displays one of them depending on the trim flag. The flag starts true and
 * a tap sets it false, after which every later setText also shows the full text.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veltedor.MyAppUI.R;

public class ExpandableTextView extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LENGTH = 150;
    private static final String ELLIPSIS = " ...More";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType bufferType;
    private boolean trim = true;
    /**
     * Read from the trimLength styleable attribute, defaulting to 150, which is also what the
     * context-only constructor gets because it passes null attributes.
     */
    private int trimLength;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableTextView);
        this.trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        a.recycle();
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Must be stored before getTrimmedText runs, because that method reads this field rather
        // than its parameter.
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            // Keeps trimLength + 1 characters: with trimLength 150 and a 200-character text,
            // indices 0 to 150 are kept and the 8-character suffix then fills 151 to 158.
            SpannableStringBuilder trimmedText = new SpannableStringBuilder(originalText, 0, trimLength + 1);
            trimmedText.append(ELLIPSIS);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    trim = false;
                    setText();
                }
            };
            // The span covers only the appended suffix, so only " ...More" responds to taps; in
            // the 150 example it runs from 151 up to 159, exclusive.
            trimmedText.setSpan(clickableSpan, trimLength + 1, trimLength + ELLIPSIS.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
            trimmedText.setSpan(colorSpan, trimLength + 1, trimLength + ELLIPSIS.length() + 1, 0);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            setMovementMethod(LinkMovementMethod.getInstance());
            return trimmedText;
        }
        return originalText;
    }
}
