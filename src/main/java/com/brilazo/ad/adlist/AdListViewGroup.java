/*
 * Builds a panel in code: a white 44dp header with a centred title and a right-aligned close icon,
 * an AdList laid out below the header, and a full-size loading overlay and error text added after
 * it. Its OnAdListLoad listener, handed to the AdList, shows the overlay only while the first page
 * loads and shows the error text when a load fails. Tapping the error text retries through
 * AdList.retryLoad. The close click is forwarded to whatever listener setOnCloseClick last stored.
 */
package com.brilazo.ad.adlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.ad.R;
import com.brilazo.ad.svg.SvgUtils;
import com.brilazo.ad.util.AdUtils;

public class AdListViewGroup extends RelativeLayout {
    AdList adList;
    TextView tvTitle, tvError;
    ImageView ivClose;
    RelativeLayout headView;
    View.OnClickListener onCloseClick;
    RelativeLayout loadingView;
    OnAdListLoad onAdListLoad =new OnAdListLoad() {
        @Override
        public void onLoadListFinish(boolean isSuccess, int code, String message) {
            loadingView.setVisibility(GONE);
            if(isSuccess){
                // On success the title becomes the server message, replacing any text set through
                // setTitle.
                tvTitle.setText(message);
            }else {
                tvError.setVisibility(VISIBLE);
                tvError.setText(message);
                // Adds a second line prompting the user to tap, which matches the click handler on
                // tvError set in init.
                tvError.append("\n");
                tvError.append("点击屏幕重试!");
            }
        }

        @Override
        public void onStartLoad(int currListCount) {
            // The overlay covers only the first load, when no rows exist yet; later pages load
            // while the list stays visible.
            if(currListCount==0) {
                loadingView.setVisibility(VISIBLE);
            }
            // Hides the error from an earlier failed load each time a new load starts.
            tvError.setVisibility(GONE);
        }
    };


    public AdListViewGroup(Context context) {
        super(context);
        init();
    }

    public AdListViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdListViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        setBackgroundColor(Color.parseColor("#fafafa"));
        loadingView =new RelativeLayout(getContext());
        loadingView.setBackgroundColor(Color.WHITE);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(ALIGN_PARENT_TOP);
        rlp.addRule(ALIGN_PARENT_BOTTOM);
        ProgressBar bar=new ProgressBar(getContext());
        LayoutParams rlpbar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlpbar.addRule(CENTER_IN_PARENT);
        loadingView.addView(bar,rlpbar);

        tvError = new TextView(getContext());
        tvError.setBackgroundColor(Color.WHITE);
        tvError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        tvError.setTextColor(Color.parseColor("#757575"));
        tvError.setGravity(Gravity.CENTER);
        tvError.setVisibility(GONE);
        LayoutParams rlerrorp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        headView = new RelativeLayout(getContext());
        // The id lets the AdList be placed BELOW the header through R.id.adlist_head_id.
        headView.setId(R.id.adlist_head_id);
        headView.setBackgroundColor(Color.WHITE);

        LayoutParams rlph = new LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.getDimensFromDip(getContext(), 44));
        tvTitle = new TextView(getContext());
        tvTitle.setTextColor(Color.parseColor("#212121"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams rlpt = new LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.getDimensFromDip(getContext(), 44));
        ivClose = new ImageView(getContext());
        int imgSize=AdUtils.getDimensFromDip(getContext(),24);
        SvgUtils.setImageSvgDrawable(getContext(), ivClose, R.raw.ic_cancel_24px, Color.BLACK, Color.parseColor("#b2b2b2"), imgSize, imgSize);
        ivClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 44dp square touch target holds the 24dp icon, which CENTER_INSIDE keeps centred.
        LayoutParams rlpc = new LayoutParams(AdUtils.getDimensFromDip(getContext(), 44), AdUtils.getDimensFromDip(getContext(), 44));
        rlpc.addRule(ALIGN_PARENT_RIGHT);
        headView.addView(tvTitle, rlpt);
        headView.addView(ivClose, rlpc);

        addView(headView, rlph);


        adList = new AdList(getContext());
        adList.setOnAdListLoad(onAdListLoad);

        LayoutParams rlpb = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlpb.addRule(BELOW, R.id.adlist_head_id);

        // Children added later draw on top in a RelativeLayout, so the loading overlay and error
        // text cover the list when they are visible.
        addView(adList, rlpb);
        addView(loadingView, rlp);
        addView(tvError, rlerrorp);
        // Reads the field at click time, so setOnCloseClick works whether it is called before or
        // after init.
        ivClose.setOnClickListener((v)->{
            if(onCloseClick!=null){
                onCloseClick.onClick(v);
            }
        });

        // tvError fills the whole panel, so a tap anywhere on the error state retries.
        tvError.setOnClickListener((v)->{
            adList.retryLoad();
        });
    }

    /**
     * The hosting Activity calls this with its permission result so that the adapter can continue
     * the download it put on hold.
     */
    public void onReadExternalStoragePermissionResult(boolean isSucess) {
        adList.onReadExternalStoragePermissionResult(isSucess);
    }


    public void setCloseShow(boolean isShow) {
        ivClose.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setTitleShow(boolean isShow) {
        tvTitle.setVisibility(isShow?VISIBLE:GONE);
    }
    public void setHeadShow(boolean isShow) {
        headView.setVisibility(isShow?VISIBLE:GONE);
    }

    public void setOnCloseClick(View.OnClickListener onCloseClick) {
        this.onCloseClick = onCloseClick;
    }


    public void setTitle(CharSequence title){
        tvTitle.setText(title);
    }
}
