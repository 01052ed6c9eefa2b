package com.obdavex.redpacket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavex.redpacket.R;
import com.obdavex.redpacket.utils.DensityUtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows boxCount boxes for a numeric code. Typing goes into one transparent EditText, and each
 * keystroke is copied into the matching box.
 */
public class PasswordEditText extends RelativeLayout {

    private int boxCount = 4;
    private int textSize = 24;
    private boolean showPassword = true;
    private int normalBackground = R.drawable.shape_et_bg_normal;
    private int selectedBackground = R.drawable.shape_et_bg_select;
    private int boxHeight, boxWidth;

    private Context context;
    private EditText hiddenInput; // The hidden input used to track the text
    private List<EditText> editTexts; // The EditTexts used to show each character
    private PasswordEditText.OnCompleteListener completeListener;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAttributes(attrs, defStyle);
        initViews();
        addTextWatcher();
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText,
                defStyle, 0);

        // boxCount must be at least 1, because initViews always uses editTexts.get(0).
        boxCount = typedArray.getInt(R.styleable.PasswordEditText_pet_digit_count, 4);
        textSize = typedArray.getInt(R.styleable.PasswordEditText_pet_input_text_size, 24);
        showPassword = typedArray.getBoolean(R.styleable.PasswordEditText_pet_show_password, true);
        normalBackground = typedArray.getResourceId(R.styleable.PasswordEditText_pet_bg_normal, R.drawable.shape_et_bg_normal);
        selectedBackground = typedArray.getResourceId(R.styleable.PasswordEditText_pet_bg_focused, R.drawable.shape_et_bg_select);
        // Box sizes are read in dp and converted with dpToPx in initViews. For example, 36 at
        // density 3 gives 108px.
        boxWidth = typedArray.getInt(R.styleable.PasswordEditText_pet_box_width, 36);
        boxHeight = typedArray.getInt(R.styleable.PasswordEditText_pet_box_height, 36);
        typedArray.recycle();

    }

    /**
     * Initializes the EditTexts and the hidden input
     */
    private void initViews() {

        // Create the linear layout used to house each independent EditText
        LinearLayout entireContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        entireContainer.setLayoutParams(containerParams);
        entireContainer.setGravity(Gravity.CENTER);
        entireContainer.setOrientation(LinearLayout.HORIZONTAL);


        // Create each EditText and put them into a List
        editTexts = new ArrayList<>();

        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                DensityUtilsKt.dpToPx(context, boxWidth),
                DensityUtilsKt.dpToPx(context, boxHeight));
        etParams.setMargins(DensityUtilsKt.dpToPx(context, 8), 0, DensityUtilsKt.dpToPx(context, 8), 0);
        etParams.gravity = Gravity.CENTER;
        // All boxes share one LayoutParams instance, so every box gets the same size and the same
        // 8dp side margins.
        for (int i = 0; i < boxCount; i++) {
            EditText editText = new EditText(context);
            editText.setLayoutParams(etParams);
            editText.setBackgroundResource(selectedBackground);
            editText.setGravity(Gravity.CENTER);
            editText.setPadding(2, 2, 2, 2);
            editText.setTextSize(textSize);
            editText.setFocusable(true);
            editTexts.add(editText);
            entireContainer.addView(editText);
        }
        // make the first edittext has selected
        editTexts.get(0).setBackgroundResource(normalBackground);


        LinearLayout.LayoutParams hiddenParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hiddenInput = new EditText(context);
        hiddenInput.setLayoutParams(hiddenParams);
        hiddenInput.setCursorVisible(false);
        hiddenInput.setBackgroundResource(0);
        hiddenInput.setAlpha(0);
        hiddenInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the hidden text at boxCount, so every start index reported by the
        // watcher is a valid box index.
        hiddenInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(boxCount)});

        // Set focus on the hidden input
        hiddenInput.requestFocus();
        addView(entireContainer);
        addView(hiddenInput);

        // Show the keyboard
        showKeyboard();
    }

    /**
     * Adds the text watcher to the hidden input
     */
    private void addTextWatcher() {
        hiddenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single character added or removed is handled. A paste or a
                // multi-character replacement changes the hidden text without updating the boxes.
                if (before == 0 && count == 1) {
                    // start is the position of the new character, which is also the index of the
                    // box it belongs to.
                    editTexts.get(start).setText(s.subSequence(start, start + 1));
                    editTexts.get(start).setBackgroundResource(selectedBackground);
                    if (start + 1 < editTexts.size()) {
                        editTexts.get(start + 1).setBackgroundResource(normalBackground);
                    } else {
                        InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        systemService.hideSoftInputFromWindow(hiddenInput.getWindowToken(), 0);
                        if (completeListener != null) {
                            completeListener.onComplete(s.toString());
                        }
                    }

                    if (!showPassword) {
                        // With masking on, the new digit is shown in plain text for 500ms and then
                        // masked.
                        editTexts.get(start).postDelayed(() -> maskDigit(start), 500L);
                    }

                    // If the previous digit is still in plain text because its delay has not run
                    // yet, it is masked at once when the next digit arrives.
                    if (!showPassword && start > 0) {
                        if (editTexts.get(start - 1).getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                            editTexts.get(start - 1).setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }

                    // when you del some char
                } else if (before == 1 && count == 0) {
                    // clear this edittext
                    editTexts.get(start).setText("");
                    // The box goes back to plain text so that a digit typed again is visible
                    // before it is masked.
                    editTexts.get(start).setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    // Every box is reset first, so that only the box just cleared is marked as the
                    // next to fill.
                    for (EditText editText : editTexts) {
                        editText.setBackgroundResource(selectedBackground);
                    }

                    editTexts.get(start).setBackgroundResource(normalBackground);
                }
            }

            private void maskDigit(int index) {
                editTexts.get(index).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
    }

    public void setOnCompleteListener(PasswordEditText.OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void hideKeyboard() {
        InputMethodManager systemService = (InputMethodManager) hiddenInput.getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Nothing happens unless isActive() reports an active input method.
        if (systemService.isActive()) {
            systemService.hideSoftInputFromWindow(hiddenInput.getApplicationWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager systemService = (InputMethodManager) hiddenInput.getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (systemService.isActive()) {
            systemService.showSoftInput(hiddenInput, 0);
        }
    }

    public interface OnCompleteListener {
        void onComplete(String content);
    }

}
