/*
 * A dialog with a title, body text and one, two or three buttons, all given through the
 * constructor and laid out in onCreate. Texts are applied only when non-empty, so an empty button
 * text keeps whatever the layout defines. Empty title or body text hides that view. type chooses
 * which button views and extra views stay visible and which listener goes on which view. A null
 * listener is replaced by one that only dismisses. disableBackKey stops the back key from closing
 * the dialog.
 */
package com.lorlenix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class CustomMyDialog extends Dialog {
    private String title;
    private String content;
    private String button1Text;
    private String button2Text;
    /**
     * A copy of button2Text, shown on the second button view that only the three-button layout
     * uses.
     */
    private String button2BackText;
    private String button3Text;
    private View.OnClickListener button1Listener;
    private View.OnClickListener button2Listener;
    private View.OnClickListener button3Listener;
    /**
     * The default is always replaced by the constructor. A value other than 1, 2 or 3 matches no
     * branch in onCreate, so the layout stays as inflated and no click listeners are attached.
     */
    private int type = 2;//1：一个按钮，2：两个按钮，3：三个按钮


    public CustomMyDialog(int type, Context context, String title, String content,
                          View.OnClickListener button1Listener,
                          View.OnClickListener button2Listener,
                          View.OnClickListener button3Listener,
                          String button1Text,
                          String button2Text,
                          String button3Text
    ) {
        // Every instance uses the style found under the name wy_my_dialog.
        super(context, SdkUtils.getResourceId("wy_my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.button1Text = button1Text;
        this.button2Text = button2Text;
        this.button2BackText = button2Text;
        this.button3Text = button3Text;
        this.button1Listener = button1Listener;
        this.button2Listener = button2Listener;
        this.button3Listener = button3Listener;
        this.type = type;
    }

    public void disableBackKey() {
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed. Dialog cancels on that key-up, so
                // swallowing it keeps the dialog open. The key-down and all other keys return
                // false and go on as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        return true;
                    }
                }
                return false;
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(SdkUtils.getResourceId("wy_custom_my_dialog", "layout"));
        TextView title_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_title_tv", "id"));
        TextView content_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_content_tv", "id"));
        TextView button1_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button1_tx", "id"));
        TextView button2_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_tx", "id"));
        TextView button2_back_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_back_tx", "id"));
        TextView button3_tv = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button3_tx", "id"));
        View button1_view = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button1_view", "id"));
        View button2_view = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_view", "id"));
        View button3_view = this.findViewById(SdkUtils.getResourceId("wy_my_dialog_button3_view", "id"));
        // Lets long body text scroll inside its view.
        content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        if(!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
        }else{
            title_tv.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(content)) {
            content_tv.setText(content);
        }else{
            content_tv.setVisibility(View.GONE);
        }
        // Each text is applied only when non-empty, so an empty or null text keeps the layout's
        // own text.
        if(!TextUtils.isEmpty(button1Text)) {
            button1_tv.setText(button1Text);
        }
        if(!TextUtils.isEmpty(button2Text)) {
            button2_tv.setText(button2Text);
        }
        if(!TextUtils.isEmpty(button2BackText)) {
            button2_back_tv.setText(button2BackText);
        }
        if(!TextUtils.isEmpty(button3Text)) {
            button3_tv.setText(button3Text);
        }
        // One button: only button1_tv stays among the buttons, and all three extra views are
        // hidden.
        if(type == 1){
            button1_view.setVisibility(View.GONE);
            button2_view.setVisibility(View.GONE);
            button3_view.setVisibility(View.GONE);
            button2_tv.setVisibility(View.GONE);
            button2_back_tv.setVisibility(View.GONE);
            button3_tv.setVisibility(View.GONE);
            // A caller's listener replaces the dismiss-only default, so that listener must call
            // dismiss itself if the dialog should close.
            button1_tv.setOnClickListener(button1Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button1Listener);
            button1_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
        }else if(type == 2){
            button2_view.setVisibility(View.GONE);
            button3_view.setVisibility(View.GONE);
            button2_back_tv.setVisibility(View.GONE);
            button3_tv.setVisibility(View.GONE);
            button1_tv.setOnClickListener(button1Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button1Listener);
            button2_tv.setOnClickListener(button2Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button2Listener);
            button1_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
            button2_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
        }else if(type == 3){
            button1_view.setVisibility(View.GONE);
            button2_tv.setVisibility(View.GONE);
            button1_tv.setOnClickListener(button1Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button1Listener);
            button2_back_tv.setOnClickListener(button2Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button2Listener);
            button3_tv.setOnClickListener(button3Listener == null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : button3Listener);
            button1_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
            button2_back_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
            // Each branch gives the same square-button background to the buttons it keeps visible.
            button3_tv.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
        }
    }
}
