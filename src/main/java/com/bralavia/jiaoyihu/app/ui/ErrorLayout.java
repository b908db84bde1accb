/*
 * A FrameLayout that inflates an error panel holding an image, two text lines and a login button.
 * Callers fill in the image and texts, hook up the button and switch the panel between its
 * logged-in and logged-out looks. Every constructor runs init, so the child views are looked up
 * before any setter can be called.
 */
package com.bralavia.jiaoyihu.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralavia.jiaoyihu.app.R;

public class ErrorLayout extends FrameLayout implements View.OnClickListener {

    private TextView errortv;
    private TextView errortv2;
    private ImageView errorimg;
    protected Context context;
    private Button mLoginBtn;

    public ErrorLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout as a child, which lets initView's
     * findViewById calls find its views, so initView has to come after the inflate.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tiger_error_layout, this);
        initView();
    }

    private void initView() {
        errorimg = (ImageView) findViewById(R.id.id_img_error);
        errortv = (TextView) findViewById(R.id.id_tv_error);
        errortv2 = (TextView) findViewById(R.id.id_tv_error_2);
        mLoginBtn = findViewById(R.id.id_btn_login);
    }

    /**
     * 提供给外部 设置 错误图片
     * */
    public void setErrorimg(int resId) {
        errorimg.setImageResource(resId);
    }

    /**
     * 提供给外部 设置 第一个提示语句
     * */
    public void setErrortv(String title) {
        errortv.setText(title);
    }

    /**
     * 提供给外部 设置 第一个提示语句
     * */
    public void setErrortv(int title) {
        // The int is read as a string resource id, not shown as a number; a value that names no
        // string resource makes setText throw.
        errortv.setText(title);
    }

    /**
     * 提供给外部 设置 第二个提示语句
     * */
    public void setErrortv2(String title) {
        errortv2.setText(title);
    }

    /**
     * 提供给外部 设置 第二个提示语句
     * */
    public void setErrortv2(int title) {
        errortv2.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The listener goes to the login button only; nothing in this class attaches its own onClick
     * to that button.
     */
    public void setLoginBtnOnClick(OnClickListener clickListener) {
        mLoginBtn.setOnClickListener(clickListener);
    }

    /**
     * When logged in, GONE hides the second text line and the login button so that they take up no
     * space; when logged out, both are shown again.
     */
    public void setLoginState(boolean isLogin) {
        if (isLogin) {
            errortv2.setVisibility(GONE);
            mLoginBtn.setVisibility(GONE);
        } else {
            errortv2.setVisibility(VISIBLE);
            mLoginBtn.setVisibility(VISIBLE);
        }
    }
}
