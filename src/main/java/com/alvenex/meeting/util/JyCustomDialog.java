/*
 * Wraps an AlertDialog built from a two-button layout behind a fluent builder whose setters return
 * this for chaining. createTwoButtonDialog must run first, because it inflates the layout, binds
 * the message, title and button views, and creates the dialog that several setters use without a
 * null check. Showing is deferred through a Handler, and a timed variant also posts a cancel.
 * cancel and cancelAndHideKey drop the dialog reference, so isShowing reports false afterwards.
 */
package com.alvenex.meeting.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenex.meeting.R;

public class JyCustomDialog implements View.OnClickListener{

    private Context mContext;
    private Dialog mDialog;
    private ImageView mImage;
    private TextView mMsg,mLeftText,mRightText,mTitle;
    private View mImageLayout;
    private ImageView mMsgImage;
    private EditText mEditText;
    /**
     * Created in the constructor, so it uses the constructing thread's Looper; both posted
     * runnables run on that thread.
     */
    private Handler mHandler;

    public JyCustomDialog(Context context) {
        this.mContext = context;
        mHandler = new Handler();
    }

    /**
     * Posted by show(long). It cancels the dialog but leaves mDialog set, unlike cancel(), and
     * removes any pending copies of itself.
     */
    Runnable cancelRunnable= new Runnable(){
        @Override
        public void run() {
            if(mDialog != null)
                mDialog.cancel();
            mHandler.removeCallbacks(cancelRunnable);
        }
    };
    /**
     * Nulling mDialog makes a still-pending show runnable do nothing, and setters that touch
     * mDialog then need createTwoButtonDialog again.
     */
    public void cancel() {
        if(mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    /**
     * The keyboard is hidden before cancelling because hideKeyBoard reads its context from
     * mDialog, which is nulled right after.
     */
    public void cancelAndHideKey() {
        if(mDialog != null) {
            hideKeyBoard();
            mDialog.cancel();
            mDialog = null;
        }
    }
    /**
     * Requires mDialog to be non-null; without an edit text there is no keyboard to hide.
     */
    public void hideKeyBoard() {
        if(mEditText == null) return;
        InputMethodManager imm = (InputMethodManager) mDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /*
     * 创建双按钮对话框
     */
    public JyCustomDialog createTwoButtonDialog() {
        // Binds the view fields before the dialog exists; the button setters need these views.
        View layout = View.inflate(mContext, R.layout.dialog_two_button_layout, null);
        mLeftText = layout.findViewById(R.id.bt_cancel);
        mRightText = layout.findViewById(R.id.bt_confirm);
        mMsg = layout.findViewById(R.id.tv_message);
        mTitle = layout.findViewById(R.id.tv_title);
        mDialog = new Dialog(mContext, R.style.custom_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        mDialog = builder.create();
        mDialog.setCancelable(true);
        return this;
    }

    /**
     * mDialog is dereferenced directly, so this needs createTwoButtonDialog first.
     */
    public JyCustomDialog setCancelable(boolean f){
        mDialog.setCancelable(f);
        return this;
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Sets only the listener and keeps the layout's text, size and color.
     */
    public JyCustomDialog setLeftBtnClick(View.OnClickListener click) {
        mLeftText.setOnClickListener(click);
        return this;
    }

    public JyCustomDialog setRightBtnClick(View.OnClickListener click) {
        mRightText.setOnClickListener(click);
        return this;
    }

    /**
     * textsize is a dimension resource id converted to pixels, and 0 or less keeps the layout
     * size. A textColor of 0 keeps the current color, so a fully transparent color cannot be set
     * here.
     */
    public JyCustomDialog setLeftBtnClick(String text, int textsize, int textColor, final View.OnClickListener click) {
        mLeftText.setText(text);
        if (textsize > 0) {
            mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(textsize));
        }
        if(textColor != 0)
            mLeftText.setTextColor(textColor);
        mLeftText.setOnClickListener(click);
        return this;
    }
    /**
     * Passes 0 for size and color, so only the text and listener change.
     */
    public JyCustomDialog setLeftBtnClick(int textid, final View.OnClickListener click) {
        return setLeftBtnClick(mContext.getString(textid), 0, 0, click);
    }

    public JyCustomDialog setRightBtnClick(int textid, final View.OnClickListener click) {
        return setRightBtnClick(mContext.getString(textid), 0, 0, click);
    }

    /**
     * Unlike the left button, a null click installs a listener that cancels the dialog, and the
     * button is forced visible.
     */
    public JyCustomDialog setRightBtnClick(String text, int textsize, int textColor, final View.OnClickListener click) {
        mRightText.setText(text);
        if (textsize > 0) {
            mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(textsize));
        }
        if(textColor != 0)
            mRightText.setTextColor(textColor);
        if(click==null){
            mRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }else{
            mRightText.setOnClickListener(click);
        }
        mRightText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Changes the window type on the existing dialog, so it must follow createTwoButtonDialog and
     * come before the dialog is shown.
     */
    public JyCustomDialog setSystemType() {
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return this;
    }
    /**
     * Checks again at run time because cancel() may have nulled mDialog during the delay, or an
     * earlier post may already have shown it.
     */
    Runnable showRunnable= new Runnable(){
        @Override
        public void run() {
            if(mDialog != null && !mDialog.isShowing())
                mDialog.show();
            mHandler.removeCallbacks(showRunnable);
        }
    };
    /**
     * The post waits 300 ms and isShowing stays false until then, so two quick calls both post;
     * the runnable's own check stops a second show.
     */
    public void show() {
        if(!isShowing()){
            mHandler.postDelayed(showRunnable, 300);
        }
    }

    /**
     * The cancel delay counts from this call, not from display. With showTime 2000 the dialog
     * appears at 300 ms and is cancelled at 2000 ms, so it is visible for about 1700 ms.
     */
    public void show(long showTime) {
        show();
        mHandler.postDelayed(cancelRunnable, showTime);
    }

    public boolean isShowing() {
        if(mDialog == null)
            return false;
        return mDialog.isShowing();
    }

    public JyCustomDialog setMessage(int resid) {
        return setMessage(mContext.getString(resid));
    }
    /**
     * dimenid is a dimension resource id, applied in pixels.
     */
    public JyCustomDialog setMessageTextSize(int dimenid) {
        if(mMsg != null) {
            mMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(dimenid));
        }
        return this;
    }
    public JyCustomDialog setMessage(int resString, int resImageId) {
        return setMessage(mContext.getString(resString), resImageId);
    }
    /**
     * A null or empty msg hides the message view instead of showing blank text.
     */
    public JyCustomDialog setMessage(String msg) {
        if(mMsg != null) {
            if (TextUtils.isEmpty(msg)) {
                mMsg.setVisibility(View.GONE);
            } else {
                mMsg.setText(msg);
                mMsg.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }
    public JyCustomDialog setMessage(String msg, int resImageId) {
        if(mMsg != null) {
            if (TextUtils.isEmpty(msg)) {
                mMsg.setVisibility(View.GONE);
            } else {
                mMsg.setText(msg);
                mMsg.setVisibility(View.VISIBLE);
            }
        }
        if(mImage != null) {
            if (resImageId > 0) {
                mImage.setImageResource(resImageId);
                mImageLayout.setVisibility(View.VISIBLE);
            } else {
                mImageLayout.setVisibility(View.GONE);
            }
        }
        return this;
    }
    /**
     * An id of 0, or a layout without a message image, leaves the image unchanged.
     */
    public JyCustomDialog setImage(int resImageId) {
        if(resImageId != 0 && mMsgImage != null)
            mMsgImage.setImageResource(resImageId);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public JyCustomDialog setTitleVisibility(int visibility){
        if(mTitle !=null){
            mTitle.setVisibility(visibility);
        }
        return this;
    }

    /**
     * A null or empty title hides the title view.
     */
    public JyCustomDialog setTitle(String title) {
        if(mTitle != null) {
            if (TextUtils.isEmpty(title)) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setText(title);
                mTitle.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }
    public TextView getMsg() {
        return mMsg;
    }
    /**
     * Returns an empty string when there is no edit text.
     */
    public String getInputMsg() {
        return mEditText != null ? mEditText.getText().toString() : "";
    }

    public JyCustomDialog setCanceledOnTouchOutside(boolean cancel) {
        if(mDialog != null)
            mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener l){
        mDialog.setOnKeyListener(l);
    };
    public void setmRightTextColor(int color){
        mRightText.setTextColor(color);
    }

    /**
     * An empty content leaves the field's current text as it is.
     */
    public JyCustomDialog setEditText(String content) {
        if(!TextUtils.isEmpty(content) && mEditText != null) {
            mEditText.setText(content);
        }
        return this;
    }
}
