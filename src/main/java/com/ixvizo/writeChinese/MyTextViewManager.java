/*
 * Registers a React Native view named "FreeWrite" that stacks a handwriting pad above a row of
 * buttons inflated from a layout. Each createViewInstance call builds a new pad and container.
 * When the pad recognizes text, the result is stored on that pad's container and also broadcast to
 * JS as an app event. The first button clears the pad.
 */
package com.ixvizo.writeChinese;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ixvizo.R;

@ReactModule(name = MyTextViewManager.REACT_CLASS)
public class MyTextViewManager extends SimpleViewManager<CustomLinearLayout> {
    public static final String REACT_CLASS = "FreeWrite";
     /**
      * Holds the container from the latest createViewInstance call.
      */
     CustomLinearLayout linearLayout;
    @Override
    @NonNull
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    @NonNull
    protected CustomLinearLayout createViewInstance(@NonNull final ThemedReactContext reactContext) {
        final WriteChineseTextView    writeChineseTextView=   new WriteChineseTextView(reactContext);
        // The listener fires only after the pad has been added to the container built below, so
        // getParent then returns that CustomLinearLayout.
        writeChineseTextView.setOnResultListener(new OnResultLisenter() {
            @Override
            public void Onresult(String result) {
                // The pad's own container keeps the result, also when the app has several.
                ((CustomLinearLayout) writeChineseTextView.getParent()).setResult(result);
                //发送到RN页面
                // Sent to JS as a global app event named "resultText2" that carries the plain
                // string.
                reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("resultText2",result);
            }
        });
        // The background resource set on the next line replaces this color background.
        writeChineseTextView.setBackgroundColor(reactContext.getResources().getColor(R.color.lightgray));
        writeChineseTextView.setBackgroundResource(R.mipmap.learn_text_bg);
        // The pad is clipped to the outline that TextureVideoViewOutlineProvider(10) supplies, so
        // its strokes stay inside that shape.
        writeChineseTextView.setOutlineProvider(new TextureVideoViewOutlineProvider(10));
        writeChineseTextView.setClipToOutline(true);
        linearLayout= new CustomLinearLayout(reactContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The pad height is fixed at 260 dp; on a screen with density 2.0, dp2px turns that into
        // 520 px.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(reactContext,260));
        writeChineseTextView.setLayoutParams(layoutParams1);
        linearLayout.addView(writeChineseTextView);
        View view= View.inflate(reactContext,R.layout.buttonlayout,null);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These params are the same object already set on the pad, so this margin puts a 10 dp gap
        // above the pad.
        layoutParams1.setMargins(0,dp2px(reactContext,10),0,0);
        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the pad's pending point buffer as well as its drawing, so those strokes
                // are never sent for recognition.
                writeChineseTextView.clearCanvas();
            }
        });
        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearLayout.addView(view);
        return linearLayout;
    }
    /**
     * Converts dp to px by the display density, rounding to the nearest pixel; for example, 10 dp
     * at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public  static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;

        int px = (int) (dpValue * scale + 0.5f);
        Log.i("高度",""+px);
        return px;
    }

}
