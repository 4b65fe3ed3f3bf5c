/*
 * List footer that inflates its layout, then shows either a hint text or a progress view depending
 * on setState. hide and show switch the content height between 0 and wrap_content. The margin
 * getter and setter read and write the content's LinearLayout params.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.flashlight.R;

public class XListViewFooter extends LinearLayout {
    
    private View contentView;
    private View loadingView;
    private TextView hintText;
    private Context context;
    
    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Params are set on moreView after addView so it spans the full width. The three child views
     * are looked up once here and reused by every other method.
     */
    private void init(Context context) {
        this.context = context;
        LinearLayout moreView = (LinearLayout) 
                LayoutInflater.from(context).inflate(R.layout.pull_layout_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.footer_content);
        loadingView = moreView.findViewById(R.id.footer_progress);
        hintText = (TextView)moreView.findViewById(R.id.footer_hint_text);
    }
    
    public void hide(){
        // The cast means footer_content's parent in the layout has to be a LinearLayout.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }
    
    public void show(){
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
    
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }
    
    public void setBottomMargin(int height) {
        // Negative values are ignored and the previous margin stays; for example,
        // setBottomMargin(-10) changes nothing.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }
    
    /**
     * Both views are hidden first so only the one for the new state ends up visible. A state of 1
     * shows the start-load hint, 2 shows the progress view, and any other value, including 0,
     * shows the normal hint.
     */
    public void setState(int state) {
        hintText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_startload);
        } else if (state == 2) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
