package com.obdavex.redpacket.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdavex.redpacket.R;
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse;

/**
 * 版本更新提示
 */

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, CheckUpdateResponse info) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);
        // The dialog ignores the back button and outside touches. With a forced update, where the
        // skip button is hidden, nothing on the dialog itself dismisses it.
        setCancelable(false);
        int width = getDialogWidth(context);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        TextView updateLog = findViewById(R.id.update_log_tv);
        TextView notUpdateTv = findViewById(R.id.not_update_tv);
        TextView updateTv = findViewById(R.id.update_tv);

        updateLog.setText(info.getUpdateLog());
        if (info.isForceUpdate() == 1) {  // 强制更新
            notUpdateTv.setVisibility(View.GONE);
        } else {
            notUpdateTv.setVisibility(View.VISIBLE);
        }
        notUpdateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


    /**
     * The width is 90% of the screen rounded to the nearest pixel, capped at dimen_dp_290. For
     * example, a 1080px screen gives 972, and 290dp at density 3 gives 870, so 870 is used.
     */
    private static int getDialogWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.min((int) (metrics.widthPixels * 0.9f + 0.5f),
                context.getResources().getDimensionPixelSize(R.dimen.dimen_dp_290));
    }

}
