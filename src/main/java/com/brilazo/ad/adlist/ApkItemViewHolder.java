/*
 * Shows one downloadable-app ad in a list row and forwards row clicks and button clicks. bindApk
 * fills every field from an ApkAdInfo. It shows either a progress view or the subtitle and
 * description, depending on whether a download is running, and it picks the button label.
 * updateProgress changes only the parts that move during a download. setIsLastOne and setIsNomore
 * switch the row footer between a divider and a loading spinner, and the click listeners report
 * the adapter position read at click time.
 */
package com.brilazo.ad.adlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.ad.AdManager;
import com.brilazo.ad.R;
import com.brilazo.ad.mode.ApkAdInfo;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.util.PicassoProxy;

public class ApkItemViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    private ImageView ivIcon;
    private LinearLayout viewBtn;
    private ApkButton btnInstall;
    private LinearLayout viewBody;
    private TextView tvName;
    private TextView tvSubtitle;
    private TextView tvDescription;
    private LinearLayout viewProgress;
    private TextView tvProgress;
    private ProgressBar progressbar;
    private View divider;
    private ProgressBar footerProgressbar;

    public ApkItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        this(layoutInflater.inflate(R.layout.apk_item_viewholder, parent, false));
    }

    /**
     * Views are looked up once here. btn_install, tv_name and the progress views must sit inside
     * their named parent layouts; otherwise a parent lookup returns null and the next lookup
     * throws.
     */
    public ApkItemViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content_view);
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        viewBtn = (LinearLayout) itemView.findViewById(R.id.view_btn);
        btnInstall = (ApkButton) viewBtn.findViewById(R.id.btn_install);
        viewBody = (LinearLayout) itemView.findViewById(R.id.view_body);
        tvName = (TextView) viewBody.findViewById(R.id.tv_name);
        tvSubtitle = (TextView) viewBody.findViewById(R.id.tv_subtitle);
        tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        viewProgress = (LinearLayout) viewBody.findViewById(R.id.view_progress);
        tvProgress = (TextView) viewProgress.findViewById(R.id.tv_progress);
        progressbar = (ProgressBar) viewProgress.findViewById(R.id.progressbar);
        divider = itemView.findViewById(R.id.divider);
        footerProgressbar = (ProgressBar) itemView.findViewById(R.id.footer_progressbar);
    }

    public void bindApk(ApkAdInfo apkAdInfo) {
        PicassoProxy.loadImage(itemView.getContext(), apkAdInfo.getImgUrl(), R.drawable.ad_placeholder, ivIcon);
        tvName.setText(apkAdInfo.getApkName());
        tvSubtitle.setText(apkAdInfo.getKbSizeFormat());
        tvDescription.setText(apkAdInfo.getDescription());
        // A download percent of 42 shows as "42%" and sets the bar to 42.
        tvProgress.setText(apkAdInfo.getDownPercent() + "%");
        progressbar.setProgress(apkAdInfo.getDownPercent());
        // A row that is downloading shows the progress view in place of the subtitle and
        // description; any other row shows the reverse.
        if (apkAdInfo.isDownloading()) {
            // Visibility is read first, so a view that is already in the target state is not set
            // again.
            if (viewProgress.getVisibility() != View.VISIBLE) {
                viewProgress.setVisibility(View.VISIBLE);
            }
            if (tvSubtitle.getVisibility() == View.VISIBLE) {
                tvSubtitle.setVisibility(View.GONE);
            }
            if (tvDescription.getVisibility() == View.VISIBLE) {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            if (viewProgress.getVisibility() == View.VISIBLE) {
                viewProgress.setVisibility(View.GONE);
            }

            if (tvSubtitle.getVisibility() != View.VISIBLE) {
                tvSubtitle.setVisibility(View.VISIBLE);
            }
            if (tvDescription.getVisibility() != View.VISIBLE) {
                tvDescription.setVisibility(View.VISIBLE);
            }
        }

        // Label precedence: cancel while downloading; otherwise upgrade or launch when the package
        // is installed, and install when it is not.
        if (apkAdInfo.isDownloading()) {
            btnInstall.setText(R.string.cancel_down);
        } else {
            if (AdUtils.isAppInstalled(itemView.getContext(), apkAdInfo.getPackageName())) {
                String localVersionName = AdUtils.getAppVersionName(itemView.getContext(), apkAdInfo.getPackageName());
                // Version names are compared part by part as numbers, and a remote version newer
                // than the local one shows upgrade.
                if (AdUtils.compareVersion(apkAdInfo.getVersionName(), localVersionName) > 0) {
                    btnInstall.setText(R.string.upgrade);
                } else {
                    btnInstall.setText(R.string.launcher);
                }
            } else {
                btnInstall.setText(R.string.install);
            }
        }


    }

    public ApkButton getBtnInstall() {
        return btnInstall;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    public TextView getTvName() {
        return tvName;
    }

    public TextView getTvProgress() {
        return tvProgress;
    }

    public TextView getTvSubtitle() {
        return tvSubtitle;
    }

    public LinearLayout getViewBody() {
        return viewBody;
    }

    public LinearLayout getViewBtn() {
        return viewBtn;
    }

    public LinearLayout getViewProgress() {
        return viewProgress;
    }

    /**
     * The last row swaps its divider for a footer spinner and every other row gets the divider
     * back, so a recycled holder is reset either way.
     */
    public void setIsLastOne(boolean isLastOne) {
        if (isLastOne) {
            divider.setVisibility(View.GONE);
            footerProgressbar.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            footerProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * This only hides the footer spinner and never shows it, so it must be called after
     * setIsLastOne, which would show the spinner again.
     */
    public void setIsNomore(boolean isNomore) {
        if (isNomore) {
            if (footerProgressbar.getVisibility() == View.VISIBLE) {
                footerProgressbar.setVisibility(View.GONE);
            }
        }
    }

    OnRecycleItemClick onBtnClick;

    /**
     * A non-null listener attaches a new click handler to the install button, and null removes the
     * handler.
     */
    public void setOnButtonClick(OnRecycleItemClick listener) {
        this.onBtnClick = listener;
        if (!(listener == null)) {
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it matches the row's current
                    // place; it is RecyclerView.NO_POSITION while a layout update is pending.
                    onBtnClick.onItemClick(v, getAdapterPosition());
                }
            });
        } else {
            btnInstall.setOnClickListener(null);
        }
    }

    OnRecycleItemClick onItemClick;

    public void setOnItemClick(OnRecycleItemClick listener) {
        this.onItemClick = listener;
        if (!(listener == null)) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports a click on the whole row, using the same position lookup as the
                    // install button.
                    onItemClick.onItemClick(v, getAdapterPosition());
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }
    }

    /**
     * Any type other than AdManager.DOWN_STATE_PROGRESS restores the idle layout but leaves the
     * button label and progress values unchanged.
     */
    public void updateProgress(int notifyType, ApkAdInfo apkAdInfo) {
        // download in progress
        if (notifyType == AdManager.DOWN_STATE_PROGRESS) {
            // Unlike bindApk, this sets visibilities on every progress update without first
            // checking the current state.
            viewProgress.setVisibility(View.VISIBLE);
            tvSubtitle.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            tvProgress.setText(apkAdInfo.getDownPercent() + "%");
            progressbar.setProgress(apkAdInfo.getDownPercent());
            btnInstall.setText(R.string.cancel_down);
        } else {
            viewProgress.setVisibility(View.GONE);
            tvSubtitle.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
        }
    }

}
