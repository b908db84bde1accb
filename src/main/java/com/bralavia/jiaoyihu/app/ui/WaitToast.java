/*
 * Shows a centred toast whose inflated view carries a message plus either a spinning progress bar
 * or a success or warning icon, chosen by the type constant. A Timer cancels the toast after one
 * second, which is shorter than the long duration the toast is given.
 */
package com.bralavia.jiaoyihu.app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavia.jiaoyihu.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaitToast {
    public static final int WAIT_TOAST_NORMAL = 0;
    public static final int WAIT_TOAST_SUCCESS = 1;
    public static final int WAIT_TOAST_WARNING = 2;

    public static void show(Context context, String msg, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View waitView = inflater.inflate(R.layout.view_wait_toast, null);
        TextView content = waitView.findViewById(R.id.waiting_tv);
        ImageView iconImg = waitView.findViewById(R.id.waiting_icon);
        ProgressBar progressBar = waitView.findViewById(R.id.id_progressbar);

        // Joining msg to the empty string turns a null msg into the text "null" instead of
        // throwing.
        content.setText("" + msg);
        switch (type) {
            // The default branch covers WAIT_TOAST_NORMAL and any unknown type, so a type of 5
            // still shows the progress bar and hides the icon.
            default:
                iconImg.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case WAIT_TOAST_SUCCESS:
                iconImg.setVisibility(View.VISIBLE);
                iconImg.setImageResource(R.drawable.ic_share_success);
                progressBar.setVisibility(View.GONE);
                break;
            case WAIT_TOAST_WARNING:
                iconImg.setVisibility(View.VISIBLE);
                iconImg.setImageResource(R.drawable.ic_share_fail);
                progressBar.setVisibility(View.GONE);
                break;
        }

        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(waitView);
        toast.show();

        /* 1秒后关闭Toast */
        final Timer timer = new Timer();
        // After 1000 ms the task cancels the toast and then the timer itself, so the timer thread
        // ends rather than lingering.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, 1000);
    }
}
