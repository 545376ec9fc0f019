/*
 * Builds a non-cancelable dialog from a DialogParams model. The constructor inflates a layout,
 * finds its views by resource name, and applies the title, content and button settings, each only
 * when that part of the model is non-null. Each part takes its background from a remote image
 * loaded with Glide, otherwise from a color string, otherwise from a drawable, checked in that
 * order. A click on either button is tracked and then runs that button's action: it dismisses,
 * opens the link through an optional OpenLinkAction or WebViewUtil, or ends the process. The
 * button settings stay in fields because onClick reads them long after construction.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * Custom dialog which displays title, content, confirm button and cancel button
 * all configured by DialogParams
 */
public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CustomDialog";

    /**
     * This is kept for Glide loads, resource color lookups and for passing on to the link handlers
     * when a button is clicked.
     */
    private Activity activity;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnConfirm;
    private TextView btnCancel;

    private RelativeLayout rlContentContainer;

    private ImageView ivTitleBg;
    private ImageView ivContentBg;

    /**
     * onClick reads these later. A null value means the button only dismisses the dialog.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;

    private View view;

    private OpenLinkAction openLinkAction;

    /**
     * All configuration happens here, so the look cannot be changed afterwards. Only
     * setOpenLinkAction can be set after construction, and it must be set before a click for that
     * click to use it.
     */
    public CustomDialog(final Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;

        setBackgroundAlpha(0.4f);
        initView(activity, params);
    }

    private void initView(final Activity activity, DialogParams paramsModel) {
        view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_custom_dialog_layout"), null);
        setContentView(view);
        // The back key and outside touches cannot close the dialog, so it closes only through a
        // button.
        setCancelable(false);

        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        tvContent = view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        btnCancel = view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));

        rlContentContainer = view.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));

        ivTitleBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        ivContentBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Together with the max height set below, long content scrolls inside the TextView instead
        // of growing the dialog. The scrollbar stays visible so users can tell there is more text.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setScrollbarFadingEnabled(false);

        // 设置最大高度为屏幕的一半
        int deviceHeight = DisPlayUtil.isScreenPortrait(activity) ? DisPlayUtil.getDeviceHeight(activity) : DisPlayUtil.getDeviceWidth(activity);
        // The value used is the screen height in portrait and the screen width otherwise. For
        // example, on a portrait 1080 x 2340 screen, content is capped at 2340 / 2 = 1170 px.
        tvContent.setMaxHeight(deviceHeight / 2);

        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The line count is only known after layout, so it is checked on the first
                // pre-draw, and the listener is removed at once so the check runs a single time.
                // Content of zero or one line is centered; longer text keeps the layout's gravity.
                // Returning true lets that frame draw.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tvContent.getLineCount() < 2) {
                    tvContent.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });

        // A null model leaves the layout's defaults in place. Any exception, such as
        // Color.parseColor rejecting a malformed color string, stops the remaining settings, so a
        // bad title color also skips content and buttons. The button fields are assigned before
        // that point, so clicks still use them.
        if (paramsModel != null) {
            try {
                final TitleParams titleParams = paramsModel.getTitleParams();
                final ContentParams contentParams = paramsModel.getContentParams();
                confirmParams = paramsModel.getConfirmBtnParams();
                cancelParams = paramsModel.getCancelBtnParams();

                if (titleParams != null) {
                    setTitle(titleParams);
                }

                if (contentParams != null) {
                    setContent(contentParams);
                }

                if (confirmParams != null) {
                    setConfirmBtn(confirmParams);
                }

                if (cancelParams != null) {
                    setCancelBtn(cancelParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCancelBtn(BtnParams params) {
        // The cancel button is shown only here. Without cancel settings, it keeps whatever
        // visibility the layout gives it.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            btnCancel.setTextColor(Color.parseColor(params.getTextColor()));
        }

        if (!TextUtils.isEmpty(params.getBgUrl())) {
            // If the image fails to load, Glide's error() shows this resource color instead. The
            // confirm button uses r1_custom_dialog_confirm_color for the same purpose.
            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_color");

            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(defaultColor)))
                    .into(new ViewBackgroundTarget(btnCancel));
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            btnCancel.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            btnCancel.setBackground(params.getBgDrawable());
        }
    }

    /**
     * Unlike setCancelBtn, this does not change visibility, so the confirm button relies on the
     * layout to be shown.
     */
    private void setConfirmBtn(BtnParams params) {
        btnConfirm.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            btnConfirm.setTextColor(Color.parseColor(params.getTextColor()));
        }

        if (!TextUtils.isEmpty(params.getBgUrl())) {
            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_confirm_color");
            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(defaultColor)))
                    .into(new ViewBackgroundTarget(btnConfirm));
        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            btnConfirm.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            btnConfirm.setBackground(params.getBgDrawable());
        }

    }

    private void setContent(final ContentParams params) {
        tvContent.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            tvContent.setTextColor(Color.parseColor(params.getTextColor()));
        }

        if (!TextUtils.isEmpty(params.getBgUrl())) {

            // This work is posted so it runs after layout. During the constructor, before show(),
            // the container's width and height are still 0. The image is sized to the container
            // and center-cropped to cover it, with white shown on a load error.
            ivContentBg.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) ivContentBg.getLayoutParams();
                    bgLayoutParams.width = rlContentContainer.getWidth();
                    bgLayoutParams.height = rlContentContainer.getHeight();
                    ivContentBg.setLayoutParams(bgLayoutParams);

                    int defaultColor = Color.WHITE;
                    RequestOptions requestOptions = new RequestOptions()
                            .error(new ColorDrawable(defaultColor))
                            .centerCrop();

                    Glide.with(activity)
                            .load(params.getBgUrl())
                            .apply(requestOptions)
                            .into(ivContentBg);
                }
            });

        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            rlContentContainer.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            rlContentContainer.setBackground(params.getBgDrawable());
        } else {
            // Only the content area gets a fallback background. The title and buttons keep the
            // layout's background when nothing is given.
            rlContentContainer.setBackgroundColor(Color.WHITE);
        }
    }

    private void setTitle(TitleParams params) {
        tvTitle.setText(params.getText());

        if (!TextUtils.isEmpty(params.getTextColor())) {
            tvTitle.setTextColor(Color.parseColor(params.getTextColor()));
        }

        if (!TextUtils.isEmpty(params.getBgUrl())) {
            // The dialog root and the title are made transparent so the image loaded into
            // ivTitleBg shows behind the title text. The color and drawable cases instead paint
            // tvTitle itself.
            view.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setBackgroundColor(Color.TRANSPARENT);

            int defaultColor = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity)
                    .load(params.getBgUrl())
                    .apply(new RequestOptions().error(new ColorDrawable(defaultColor)))
                    .into(ivTitleBg);

        } else if (!TextUtils.isEmpty(params.getBgColor())) {
            tvTitle.setBackgroundColor(Color.parseColor(params.getBgColor()));
        } else if (params.getBgDrawable() != null) {
            tvTitle.setBackground(params.getBgDrawable());
        }
    }

    private void executeAction(Activity activity, BtnParams params) {
        // 按钮未配置参数时只关闭弹窗
        if (params == null) {
            dismiss();
            return;
        }

        String action = params.getAction();
        String link = params.getLink();
        // The dialog is dismissed before any action runs, so a null action, "close" or any unknown
        // string only closes it. The link is passed on unchecked and may be null.
        dismiss();

        if (action == null) {
            return;
        }

        switch (action) {
            // "openWebview" passes isBrowser false and "openBrowser" passes true to the callback.
            // When no callback is set, they fall back to WebViewUtil's web view or browser.
            case "openWebview":
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, link, false);
                } else {
                    WebViewUtil.openWebView(activity, link);
                }
                break;

            case "openBrowser":
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, link, true);
                } else {
                    WebViewUtil.openBrowser(activity, link);
                }
                break;

            case "exit":
                exit();
                break;

            case "close":
                break;

            default:
                break;

        }
    }

    private void exit() {
        // This runs on a TaskExecutor thread so the UI thread is not blocked during the one-second
        // wait. System.exit sits in finally, so the process ends even if the sleep is interrupted.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is recorded before the action runs, because the action dismisses the dialog
        // and may end the process.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnConfirm)) {
            executeAction(activity, confirmParams);
        } else if (v.equals(btnCancel)) {
            executeAction(activity, cancelParams);
        }
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * call back to open link
     */
    public interface OpenLinkAction {
        /**
         * open link
         *
         * @param activity  current activity
         * @param url       link to open
         * @param isBrowser true to open in an external browser, false to open in a web view
         */
        void openLink(Activity activity, String url, boolean isBrowser);
    }

    /**
     * This returns the dialog so calls can be chained after the constructor. Passing null brings
     * back the WebViewUtil fallback.
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
        return this;
    }

}
