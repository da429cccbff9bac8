package com.cybetor.obvitro.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A sub-class of {@link LinearLayout} which guesses from its own height
 * whether the soft keyboard is currently shown.
 */
@Deprecated
public class KeyboardAwareLL extends LinearLayout {
    
    private boolean keyboardVisible = false;
    private OnLayoutResizeListener layoutChangeListener;
    int fullheight;

    public KeyboardAwareLL(Context context) {
        super(context);
        init(context);
    }
    
    public KeyboardAwareLL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    @TargetApi(11)
    public KeyboardAwareLL(Context context, AttributeSet attrs, int defStyle) {        
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * The context must be an Activity, or the cast fails. fullheight is the display height minus
     * the status bar. In edit mode it stays 0.
     */
    private void init(Context context) {

        if(!isInEditMode()) {
            WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Rect rectgle= new Rect();
            Window window= ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            // statusBarHeight is the Screen cordinate i.e the height of status bar  
            int statusBarHeight= rectgle.top;
            int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            // titleBarHeight is the height of the title bar
            int titleBarHeight= contentViewTop - statusBarHeight;
            // Display.getHeight covers the whole display, including any title bar.
            int height = display.getHeight();
            //This is the full app height.
            fullheight = height-(statusBarHeight); 
        }

    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reacts only when the bounds changed. The check is posted so the listener runs after this
        // layout pass. A listener must be set before the first changed layout, since it is called
        // without a null check.
        if (changed) {
            final int newHeight = b;
            post(new Runnable() {
                public void run() {
                    // a layout much shorter than the full app height means the keyboard takes the rest
                    if((float)newHeight/fullheight < 0.8f){
                      keyboardVisible = true;
                      layoutChangeListener.keyboardWillShow();
                    }else{
                        keyboardVisible = false;
                        layoutChangeListener.keyboardWillHide();
                    }
                }
            });
        }
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * Callback interface for {@link KeyboardAwareLL#setLayoutResizeListener(OnLayoutResizeListener)}.
     */
    public static interface OnLayoutResizeListener {
       /**
         * Called when the system keyboard was presented to the user.
         */
        void keyboardWillShow();
        /**
         * Called when the system keyboard was hidden from the user.
         */
        void keyboardWillHide();
    }
    
    /**
     * Set a listener to be able to get feedback about the layout's changes.
     * @param listener the listener to notify
     */
    public void setLayoutResizeListener(OnLayoutResizeListener listener) {
        this.layoutChangeListener = listener;
    }
    
    /**
     * @return Returns a {@link Boolean} which tells whether the keyboard is currently visible or not.
     */
    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }
}
