/*
 * A white overlay that switches between a loading state with an animated shadow and a
 * network-error state. showLoading and showError switch between the two wrappers and start or stop
 * the animation. clearViews tears the overlay down and drops its child references.
 */
package com.pridavo.light.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridavo.light.R;

public class LoadingView extends FrameLayout {

    private OnRefreshListener refreshListener;
    private Context context;
    LinearLayout loadingWrapper;
    LinearLayout errorWrapper;
    ImageView shadowView;
    TextView messageView;
    Button refreshButton;
    TextView errorView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        setBackgroundResource(R.color.white);
        shadowView = (ImageView) findViewById(R.id.view_loading_shadow);
        messageView = (TextView) findViewById(R.id.view_loading_message);
        errorView = (TextView)findViewById(R.id.errorMessage);
        loadingWrapper = (LinearLayout) findViewById(R.id.view_loading_wrapper);
        refreshButton = (Button) findViewById(R.id.view_refresh_btn);
        errorWrapper = (LinearLayout) findViewById(R.id.view_net_error_wrapper);
    }

    /**
     * Shows the overlay itself as well as the loading wrapper and hides the error wrapper. Each
     * call restarts the shadow animation from a freshly loaded resource.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        errorWrapper.setVisibility(GONE);
        loadingWrapper.setVisibility(VISIBLE);
        shadowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_data_anim));
    }

    public void setLoadingMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The null check makes this a no-op after clearViews, which nulls errorWrapper.
     */
    public void showError() {
        if (errorWrapper != null) {
            setVisibility(VISIBLE);
            errorWrapper.setVisibility(VISIBLE);
            loadingWrapper.setVisibility(GONE);
            shadowView.clearAnimation();
        }
    }

    /**
     * Stops the animation before the views are removed, then hides the overlay and clears its
     * children. showError checks for this state and returns without change.
     */
    public void clearViews(){
        shadowView.clearAnimation();
        setVisibility(GONE);
        removeAllViews();
        errorWrapper = null;
        loadingWrapper = null;
        shadowView = null;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        refreshListener = listener;
    }

    public interface OnRefreshListener {
    }


}
