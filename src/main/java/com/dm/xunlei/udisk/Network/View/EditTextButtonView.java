/*
 * Wraps a text field and a side button whose meaning depends on the style given to setStyle: a
 * clear button for styles 0 and 2, or a show-password switch for style 1. curStyle starts at -1,
 * so until setStyle is called the focus listener, the text watcher and the button clicks do
 * nothing style-specific. The button and the area around it both send clicks to selectButtonClick
 * with the current style. The text watcher shows the clear button only while there is text, and it
 * passes every change to an optional listener, so clearing the field also reports an empty string.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

public class EditTextButtonView extends LinearLayout {
    private EditText et_input;
    private ImageButton ib_selected;
    private RelativeLayout rl_selected;
    private Context mContext;
    /**
     * Fetched in every constructor; pullUpKeyboard uses it to show the soft keyboard for et_input.
     */
    private InputMethodManager imm;

    /**
     * -1 matches none of the style constants, so every switch on it falls through with no effect.
     */
    private int curStyle = -1;

    public static final int ExpresslyPasswordStyle = 0;
    public static final int OptionalPasswordStyle = 1;
    public static final int EditTextStyle = 2;

    /**
     * Tracks the show-password switch for style 1; it starts as hidden and flips on each button
     * click.
     */
    private boolean isShowPassword = false;

    public interface onEditTextContentListener {
        public void onChange(String str);
    }

    private onEditTextContentListener contentListener;

    public EditTextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }

    /**
     * defStyle is not passed to the superclass, so this behaves like the two-argument constructor.
     */
    public EditTextButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mContext = context;
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }

    public EditTextButtonView(Context context) {
        super(context);
        this.mContext = context;
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(context);
    }

    public void setOnEditTextContentListener(onEditTextContentListener cListener) {
        this.contentListener = cListener;
    }

    private void initView(Context context) {
        View mView = ViewUtils.getLayoutFromRes(context, R.layout.dm_lib_wifi_edittext_button_layout);
        et_input = (EditText) mView.findViewById(R.id.et_input);
        et_input.setFocusable(true);
        et_input.setFocusableInTouchMode(true);
        rl_selected = (RelativeLayout) mView.findViewById(R.id.rl_selected);
        ib_selected = (ImageButton) mView.findViewById(R.id.ib_selected);
        initButtonClick();
        EditTextWatcher etWatcher = new EditTextWatcher();
        et_input.addTextChangedListener(etWatcher);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Losing focus hides the clear button for styles 0 and 2, so it appears only in the
        // focused field; for style 1 the switch stays visible whatever the focus.
        et_input.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("onFocusChange", "hasFocus = " + hasFocus);
                if (curStyle == EditTextStyle || curStyle == ExpresslyPasswordStyle) {
                    if (hasFocus) {
                        rl_selected.setVisibility(View.VISIBLE);
                        ib_selected.setVisibility(View.VISIBLE);
                    } else {
                        rl_selected.setVisibility(View.GONE);
                        ib_selected.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initButtonClick() {
        rl_selected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButtonClick(curStyle);
            }
        });
        ib_selected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButtonClick(curStyle);
            }
        });
    }

    /**
     * @param style 设置button的style：0、普通密码 1、可选显示密码 2、普通edittext
     */
    public void setStyle(int style) {
        curStyle = style;
        switch (style) {
            case ExpresslyPasswordStyle://普通密码
                // Sets the visible-password variation so the characters show, then moves the
                // cursor to the end because changing the input type can reset it. The button stays
                // hidden until the field gains focus or text is typed.
                et_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_input.setSelection(et_input.getText().length());
                ib_selected
                        .setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.dm_lib_wifi_btn_clear));
                rl_selected.setVisibility(View.GONE);
                ib_selected.setVisibility(View.GONE);
                break;
            case OptionalPasswordStyle://选择密码
                // The text class with the password variation masks the characters; the switch is
                // shown at once with the unselected icon.
                et_input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ib_selected.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.dm_lib_wifi_unselected_image));
                ib_selected.setVisibility(View.VISIBLE);
                break;
            case EditTextStyle://普通editText
                ib_selected
                        .setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.dm_lib_wifi_btn_clear));
                rl_selected.setVisibility(View.GONE);
                ib_selected.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置edittext提示字符串
     *
     * @param str
     */
    public void setEditTextHint(String str) {
        et_input.setHint(str);
    }

    /**
     * 按钮点击事件
     */
    private void selectButtonClick(int style) {
        // Focus is requested first, so clearing or toggling leaves the caret in this field.
        et_input.requestFocus();
        switch (style) {
            case ExpresslyPasswordStyle:
                // Setting empty text fires the watcher, which hides the button and reports an
                // empty string to the listener.
                et_input.setText("");
                break;
            case OptionalPasswordStyle:
                if (!isShowPassword) {
                    isShowPassword = true;
                    ib_selected.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.dm_lib_wifi_selected_image));
                    // After switching to the visible type, the cursor is put back at the end so
                    // typing continues after the existing text.
                    et_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_input.setSelection(et_input.getText().length());

                } else {
                    isShowPassword = false;
                    ib_selected.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.dm_lib_wifi_unselected_image));
                    // With an empty field the visible-password type is kept, so only non-empty
                    // text is masked again.
                    if (!et_input.getText().toString().equals("")) {
                        et_input.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    et_input.setSelection(et_input.getText().length());
                }
                break;
            case EditTextStyle:
                et_input.setText("");
                break;
        }
    }

    /**
     * 设置edittext的文字
     *
     * @param str
     */
    public void setContentText(String str) {
        et_input.setText(str);
    }

    /**
     * 获取Edittext里的内容
     *
     * @return
     */
    public String getContentText() {
        return et_input.getText().toString();
    }

    /**
     * 获取当前edittext对应的style
     *
     * @return
     */
    public int getCurStyle() {
        return curStyle;
    }

    /**
     * 获取焦点
     */
    public void beFocus() {
        et_input.requestFocus();
    }

    /**
     * 拉起键盘
     */
    public void pullUpKeyboard() {
        // The cursor is then placed after the last character, so typed keys add to the existing
        // text.
        imm.showSoftInput(et_input, InputMethodManager.SHOW_IMPLICIT);
        et_input.setSelection(et_input.getText().toString().length());
    }

    public EditText getEditTextView() {
        return this.et_input;
    }

    /**
     * 输入框监听
     *
     */
    private class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str = s.toString();
            switch (curStyle) {
                case ExpresslyPasswordStyle:
                    if (str.equals("")) {
                        // INVISIBLE rather than GONE keeps the button's space in the layout while
                        // the field is empty.
                        ib_selected.setVisibility(View.INVISIBLE);
                    } else {
                        ib_selected.setVisibility(View.VISIBLE);
                    }
                    break;
                // The show-password switch stays visible whatever the text is.
                case OptionalPasswordStyle:
                    break;
                case EditTextStyle:
                    if (str.equals("")) {
                        ib_selected.setVisibility(View.INVISIBLE);
                    } else {
                        ib_selected.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs for every style, including -1 before setStyle, as long as a listener has been
            // set.
            if (contentListener != null) {
                contentListener.onChange(str);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
