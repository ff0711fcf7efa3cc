/*
 * Shows a dialog that promotes either the first cached native ad or, when no ads are cached, a
 * fixed app listing. The constructor picks the layout, finds the shared button and root by id, and
 * sets the root's minimum width to seven eighths of the screen width. In the ad branch, fillAd
 * fills in the ad's text and cover image and lets the ad handle clicks. In the fallback branch,
 * onClick opens the rating page for a fixed package and closes the dialog.
 */
package com.pridavo.light.view.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.ads.NativeAd;
import com.ralbenex.ads.AdManager;
import com.ralbenex.ads.util.AdUtils;
import com.ralbenex.ads.util.RoundedCornerTransform;
import com.pridavo.light.R;
import com.pridavo.light.utils.Analytics;
import com.pridavo.util.AppUtils;

import java.util.List;

public class VolumeMasterDialog extends Dialog implements View.OnClickListener {
    private TextView googlePlayButton;
    private Context context;
    private int maxWidth;

    public VolumeMasterDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        // Seven eighths of the display width. For example, 1080 px gives 1080 - 135 = 945 px. It
        // sets the root's minimum width and the size of the ad cover.
        maxWidth = width - width / 8;
        List<NativeAd> ads = AdManager.getNativeAds();
        if (ads != null && ads.size() > 0) {
            setContentView(R.layout.dialog_ad);
            // Both layouts must define toGooglePlay and dialog_volume_master_root, since the
            // shared code looks them up by id. In this branch the button gets no click listener,
            // because clicks reach the ad through registerViewForInteraction.
            googlePlayButton = (TextView) findViewById(R.id.toGooglePlay);
            fillAd(ads.get(0));
        } else {
            setContentView(R.layout.dialog_volume_master);
            googlePlayButton = (TextView) findViewById(R.id.toGooglePlay);
            googlePlayButton.setOnClickListener(this);
        }
        findViewById(R.id.dialog_volume_master_root).setMinimumWidth(maxWidth);
    }

    private void fillAd(NativeAd nativeAd) {

        View content = findViewById(R.id.dialog_volume_master_root);
        ImageView coverView = (ImageView) findViewById(R.id.cover);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView descView = (TextView) findViewById(R.id.desc);
        View playStoreView = findViewById(R.id.playStoreView);

        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = maxWidth;
        // The cover keeps a 3:2 ratio, so 945 px wide gives 630 px tall.
        lp.height = (int) (1.0F * maxWidth * 2 / 3);
        coverView.setLayoutParams(lp);

        String adTitle = nativeAd.getAdTitle();
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        googlePlayButton.setText(nativeAd.getAdCallToAction());

        // An empty or blank social context hides the store row; any other text shows it.
        if (AdUtils.isBlank(nativeAd.getAdSocialContext())) {
            playStoreView.setVisibility(View.GONE);
        } else {
            playStoreView.setVisibility(View.VISIBLE);
        }

        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_ad_corner);

        Glide.with(getContext()).load(adCoverImage.getUrl())
                .bitmapTransform(new Transformation[]{new CenterCrop(getContext()),
                        new RoundedCornerTransform(getContext(), radius, 0, RoundedCornerTransform.Position.TOP)})
                .into(coverView);
        nameView.setText(adTitle);
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            descView.setText(nativeAd.getAdSubtitle());
        } else {
            descView.setText(nativeAd.getAdBody());
        }
        // Unregistering first detaches the ad from any view it was bound to before. The whole root
        // then becomes its clickable area.
        nativeAd.unregisterView();
        nativeAd.registerViewForInteraction(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toGooglePlay:
                Analytics.logEvent("VolumeMasterDialog google play click");
                context.startActivity(AppUtils.getRateAppIntent("com.ralbenex.volume.free"));
                dismiss();
                break;
        }
    }
}
