/*
 * Builds a row with left and right texts, a divider line and a clickable container. The
 * two-argument constructor takes both texts, and whether to hide the divider, from XML attributes.
 * The other constructors leave these as the layout defines them. Callers can later set the texts,
 * the row's background and its click listener.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

public class CustomVerifyTwoText extends RelativeLayout
{

    private TextView tvTop;

    private TextView tvLineOne;

    private TextView tvLineTwo;

    private String topText;

    private String lineThreeText;

    private TextView tvLineThree;

    private int image;

    private LinearLayout llItem;

    private String firstText;

    private String secondText;

    private final static String TAG = "CustomImageTwoTextHome";
    
    /**
     * Read from attribute index 2 with default false, so the divider shows unless the XML sets it.
     */
    private boolean lineGone;

    private View vLine;

    public CustomVerifyTwoText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        View.inflate(context, R.layout.custom_verify_two_text, this);

        tvLineOne = (TextView) findViewById(R.id.tv_first_text);
        tvLineTwo = (TextView) findViewById(R.id.tv_second_text);
        llItem = (LinearLayout) findViewById(R.id.ll_item);
        vLine = findViewById(R.id.v_line);

    }

    /**
     * If reading attributes throws, the texts stay null and lineGone stays false. All three are
     * still applied, so the divider becomes visible.
     */
    public CustomVerifyTwoText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);

        try
        {

            TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomVerifyTwoText);

            firstText = typedArray.getString(0);
            secondText = typedArray.getString(1);
            lineGone= typedArray.getBoolean(2, false);
            typedArray.recycle();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        setLeftText(firstText);
        setRightText(secondText);
        setLine();

    }
    
    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes no layout space.
     */
    private void setLine() {
        if (lineGone)
        {
            vLine.setVisibility(View.GONE);
            
        }
        else {
            vLine.setVisibility(View.VISIBLE);
        }
                
    }

    /**
     * A null listener is ignored, so any earlier listener stays in place instead of being cleared.
     */
    public void setOnItemClick(OnClickListener clickLis)
    {

        if (clickLis != null)
        {
            llItem.setOnClickListener(clickLis);
        }

    };

    private void setTopText(String topText)
    {
        tvTop.setText(topText);
    }

    private void setLineThreeText(String lineThreeText)
    {
        tvLineThree.setText(lineThreeText);
    }

    public void setRightText(String rightText)
    {
        tvLineTwo.setText(rightText);

    }

    public CustomVerifyTwoText(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Replaces the background of the row container, not of the whole view.
     */
    public void setImageBackground(int resId)
    {
        llItem.setBackgroundResource(resId);
    }

    public void setLeftText(String title)
    {
        tvLineOne.setText(title);

    }

}
