/*
 * Builds a row with a name label and a price edit field; tapping anywhere on the row toggles the
 * field's focus and the soft keyboard. The two-argument constructor fills both from XML
 * attributes, and the others leave them as the inflated layout defines them. Callers get the field
 * and the label through their getters.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

public class CustomTwoTextEdit extends RelativeLayout
{

    private EditText etPrice;

    private LinearLayout llItem;

    private final static String TAG = CustomTwoTextEdit.class.getSimpleName();

    private TextView etPriceName;

    private String etPrice1;

    private String mPriceName;

    /**
     * Only delegates to RelativeLayout, so touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    public CustomTwoTextEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * context is final so the click listener can fetch the input method service at tap time.
     */
    private void initView(final Context context)
    {
        View.inflate(context, R.layout.custom_two_text_edit, this);

        etPrice = (EditText) findViewById(R.id.et_price);
        etPriceName = (TextView) findViewById(R.id.tv_first_text);

        llItem = (LinearLayout) findViewById(R.id.ll_item);

        llItem.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                InputMethodManager im =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // If the field already has focus, the tap drops focus and hides the keyboard.
                // Otherwise it focuses the field, shows the keyboard and puts the cursor after the
                // last character, for example at position 4 for "1200".
                if (etPrice.hasFocus())
                {
                    etPrice.clearFocus();
                    im.hideSoftInputFromWindow(etPrice.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else
                {
                    etPrice.requestFocus();
                    // toggleSoftInput flips the keyboard's current state, then showSoftInput asks
                    // for it on etPrice directly.
                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    im.showSoftInput(etPrice, 0);
                    etPrice.setSelection(etPrice.getText().toString().length());

                }

            }
        });

    }

    public CustomTwoTextEdit(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Index 0 of the styleable is the price text and index 1 the name. Any exception is swallowed,
     * which leaves both null before they are applied.
     */
    public CustomTwoTextEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);

        try
        {

            TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomTwoTextEdit);

            etPrice1 = typedArray.getString(0);
            mPriceName = typedArray.getString(1);
            typedArray.recycle();

        }
        catch (Exception e)
        {

        }

        setPrice(etPrice1);
        setPriceName(mPriceName);

    }

    private void setPrice(String etPrice1)
    {
        etPrice.setText(etPrice1);
    }

    private void setPriceName(String name)
    {
        etPriceName.setText(name);
    }

    public void setOnFocus(OnClickListener lis)
    {

    }

    public EditText getEtPrice()
    {
        return etPrice;
    }

    public TextView getEtPriceName()
    {
        return etPriceName;
    }

    

}
