/*
 * Captures finger strokes on a translucent SurfaceView, draws them, and sends their points for
 * handwriting recognition once writing pauses. onTouchEvent adds each point both to a path and to
 * a text buffer. A loop thread started in surfaceCreated redraws the path every cycle, and once
 * more than 1000 ms have passed since the last touch, it takes the buffer and posts it as JSON to
 * the recognition server. The Base64 reply goes through a Handler to showResult, which rebuilds
 * the characters, calls the result listener and fires a React "topChange" event on the parent
 * view. The buffer is shared between threads and swapped under the view's lock, which onTouchEvent
 * also holds.
 */
package com.ixvizo.writeChinese;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.gardanex.HWCloudManager;
import com.gardanex.utils.CurrentInfo;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

public class WriteChineseTextView extends SurfaceView implements SurfaceHolder.Callback {
    private Paint paint;
    private Canvas canvas;
    /**
     * Loop flag: surfaceCreated sets it, while surfaceDestroyed and the back key clear it.
     */
    private boolean isRunning = true;
    private Path path;
    /**
     * Set by every accepted touch and cleared when the buffer is sent or cleared; the loop checks
     * for the pause only while this is true.
     */
    private boolean start = false;
    /**
     * Times of the latest and previous touch events, in ms; their gap decides where stroke
     * separators go, and the latest time alone sets when the buffer is sent.
     */
    private long now;
    private long init;
    /**
     * Point buffer made of "x,y," pairs. "-1,0" separates strokes, and one more "-1,0" ends the
     * data before it is sent. The touch thread and the worker both use it, under the view's lock.
     */
    private StringBuilder sbuilder = new StringBuilder();
    private SurfaceHolder surfaceHolder;
    private HWCloudManager hwCloudManagerHandSingle;//手写
    /**
     * Vertical bounds of the accepted touch area in view coordinates, set in surfaceCreated.
     */
    private int top, bottom;

    public WriteChineseTextView(Context context) {
        super(context);
        this.contexts = context;
        paint = new Paint();
        path = new Path();
        surfaceHolder = getHolder();
        // The surface sits above the window with a translucent format so the strokes show over the
        // view's background, and the surface callbacks start and stop the loop.
        setZOrderOnTop(true);//置于窗口最上层
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);//设置透明背景
        surfaceHolder.addCallback(this);//监听 surface 的创建与销毁
        int[] location = new int[2];
        this.getLocationOnScreen(location);//getLocationOnScreen()这个方法获取出来的是View显示区域的绝对坐标
        //  getLocationOnScreen()(0,0)  的位置是在整个手机屏幕的最左上角。   如果页面标题为蓝色条，那么就已经不算0了
        System.out.println(getHeight());
    }
    public WriteChineseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public WriteChineseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {  //拦截返回true
        // Touches outside the area are still consumed so they don't reach other views, but they
        // add no points and don't count as activity.
        if (event.getY() < top || event.getY() > bottom) {
            return true;
        }
        start = true;
        // init takes the previous event's time before now is refreshed, so now - init is the gap
        // since the last accepted event of any kind, including ACTION_UP.
        init = now;
        now = System.currentTimeMillis();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            /*
            记录按下的x，y；与上一笔间隔在100到1000毫秒之间时先写入笔画分隔符
            * */
                if (now - init >= 100 && now - init <= 1000) {
                    // Example: lifting and touching again 400 ms later writes "-1,0," between the
                    // two strokes, while a gap under 100 ms adds no separator.
                    sbuilder.append("-1").append(",").append("0").append(",");
                }
                // Y is shifted by top so points are relative to the accepted area; the buffer
                // keeps X and Y truncated to int, while the path keeps floats.
                path.moveTo(event.getX(), event.getY() - top);
                sbuilder.append((int) event.getX()).append(",").append((int) (event.getY() - top)).append(",");
                break;
            case MotionEvent.ACTION_MOVE:
              /*
                * 获取滑动过程中的x，y放入集合*/
                path.lineTo(event.getX(), event.getY() - top);
                sbuilder.append((int) event.getX()).append(",").append((int) (event.getY() - top)).append(",");
                break;
        }
        // Returning true for every event keeps this view receiving the whole gesture; ACTION_UP
        // changes only the timing.
        return true;
    }

    /**
     * Each cycle draws the path and then checks for a pause. Errors from the request are logged
     * and the loop goes on, and an interrupt only skips that cycle's sleep.
     */
    Runnable wlineThread = new Runnable() {
        public void run() {
            while (isRunning) {
                try {
                    drawView();
                    if (start) {
                        long nowtime = System.currentTimeMillis();
                        // Because now holds the last touch time, the send fires between about 1000
                        // and 1080 ms after writing stops, plus drawing time.
                        if (nowtime - now > 1000) {
                            String points;
                            // The buffer is taken whole before the request, so writing during it
                            // goes to a new one, and a failed request is not sent again.
                            synchronized (WriteChineseTextView.this) {
                                // Example: a single stroke "10,20,11,22," becomes
                                // "10,20,11,22,-1,0", and the final pair has no trailing comma.
                                points = sbuilder.append("-1").append(",").append("0").toString();
                                start = false;
                                sbuilder = new StringBuilder();
                            }
                            Log.i("=======11111==========", "bihua ===" + points);
                            try {
                                JSONObject jsonRequest = new JSONObject();
                                jsonRequest.put("uid", HWCloudManager.UID);
                                jsonRequest.put("type", 1);
                                jsonRequest.put("data", points);
                                String textToRecognize = jsonRequest.toString();
                                String packageName = contexts.getPackageName();
                                // The package name and the app signature go into the whitelist
                                // query parameter.
                                String sign = new CurrentInfo(contexts).getAppSignature(packageName);
                                String key = "YOUR_GARDANEX_API_KEY";
                                // Uses the server code for simplified Chinese.
                                String code = getHandSingleCode("chns");
                                String serverUrl = HWCloudManager.getServer() + "/rt/ws/v1/hand/single?key=" + key + "&code=" + code + "&whitelist=" + sign + ";" + packageName;
                                String resultJson = HttpClientHelper.postData(serverUrl, textToRecognize);
                                // The reply body is Base64 text that decodes to the UTF-8 JSON
                                // that showResult parses.
                                String resultText = new String(Base64.decode(resultJson, Base64.DEFAULT), "UTF-8");
                                Log.i("shouxie-----", "run: " + resultText);
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putString("content", resultText);
                                msg.setData(data);
                                // The Handler carries the text to the thread that built the view,
                                // so the listener, the Toast and the React event don't run on this
                                // loop thread.
                                writeLineHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An 80 ms sleep gives roughly 12 cycles per second for both drawing and the
                    // pause check.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);  //getLocationOnScreen()(0,0)  的位置是在整个手机屏幕的最左上角。   如果页面标题为蓝色条，那么就已经不算0了
        // With top at 0, the accepted area is the view's full height as it was when the surface
        // was created.
        top = 0;
        bottom = 0 + this.getHeight();
        // Resetting the flag lets a recreated surface run again; each call starts one new thread.
        isRunning = true;
        new Thread(wlineThread).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 在surface的大小发生改变时触发
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 在Surface被销毁时触发
        System.out.println("-----------surface Destroyed-----------");
        // The loop stops at its next check, once the current cycle, including any request in
        // flight, has finished.
        isRunning = false;
    }

    /**
     * Maps a language to a fixed server code: null, empty and "chns" share the default, "chnt" and
     * "en" each have their own, and any other value falls back to the default.
     */
    private static String getHandSingleCode(String language) {
        String code = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
        if (language == null || language.equals("") || language.equals("chns")) {
            code = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
        } else if (language.equals("chnt")) {
            code = "961e5736-ccbf-437b-8cd2-d793b0a8f016";
        } else if (language.equals("en")) {
            code = "86ad4eac-97a7-483a-ae8e-ab2f7c1f8e7a";
        }
        return code;
    }

    /**
     * Empties the point buffer and start flag, resets the path and wipes the surface to
     * transparent in four lock-clear-post passes, after which the loop draws only the empty path.
     */
    public void clearCanvas() {
        // The cleared strokes are not sent for recognition either.
        synchronized (this) {
            start = false;
            sbuilder = new StringBuilder();
        }
        for (int i = 0; i < 4; i++) {

            try {
                if (surfaceHolder != null) {
                    canvas = surfaceHolder.lockCanvas();  //创建画板
                    /*------清楚上一次的drawing的内容-----*/
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    path.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each successful lockCanvas needs a matching unlockCanvasAndPost, so the post
                // sits in finally.
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);// 完成绘制,这个方法可以将我们绘制的缓存数据交给系统生成一帧
            }

        }
    }

    /*
     * 绘制笔迹
     * */
    private void drawView() {
        // The paint is reset every frame to a black, anti-aliased, round-capped stroke 16 px wide.
        try {
            if (surfaceHolder != null) {
                canvas = surfaceHolder.lockCanvas();  //创建画板
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                paint.setColor(Color.BLACK); // 设置画笔颜色
                paint.setStyle(Paint.Style.STROKE); // 设置风格为描边
                paint.setStrokeWidth(16); // 设置画笔的宽度
                paint.setAntiAlias(true); // 指定是否使用抗锯齿功能
                paint.setStrokeCap(Paint.Cap.ROUND); // 设置笔触效果
                // The path is read under the view's lock so onTouchEvent cannot extend it in the
                // middle of a draw.
                synchronized (this) {
                    canvas.drawPath(path, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas);// 完成绘制,这个方法可以将我们绘制的缓存数据交给系统生成一帧
        }

    }

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * view.
     */
    Handler writeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle dataBundle = msg.getData();
            String content = dataBundle.getString("content");
            showResult(content);
        }
    };
    /**
     * Expects JSON with "code" and "result": code "0" means success, and any other reply is shown
     * whole in a Toast.
     */
    private void showResult(String content) {
        try {
            System.out.println(content);
            JSONObject jsonObj = new JSONObject(content);
            if ("0".equals(jsonObj.getString("code"))) {
                String result = jsonObj.getString("result");
                if (result == null) {
                    Toast.makeText(getContext(), "请重新出入", Toast.LENGTH_SHORT).show();
                } else {
                    String[] results = result.split(",");
                    char[] results2 = new char[results.length];
                    int i = 0;
                    for (String s : results) {
                        // An item "0" becomes a comma, and every other item is parsed as a decimal
                        // code and cast to char; a non-numeric item throws, which drops the whole
                        // result.
                        if ("0".equals(s)) {
                            results2[i] = ',';
                            i++;
                        } else {
                            results2[i] = (char) Integer.parseInt(s);
                            i++;
                        }
                    }
                    // The characters are joined with commas again, so for example "20320,0,22909"
                    // gives "你,,,好".
                    String _result = "";
                    for (int j = 0; j < results2.length; j++) {
                        if (j == results2.length - 1) {
                            _result = _result + results2[j];
                        } else {
                            _result = _result + results2[j] + ",";
                        }
                    }
                    // If no listener is set, the exception skips the RN event.
                    onresultLisenter.Onresult(_result);
                    //发送到RN页面
                    WritableMap event = Arguments.createMap();
                    // The text travels under "resultText2" in a "topChange" event aimed at the
                    // parent container's view id, which is the view React created.
                    event.putString("resultText2", _result);
                    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(((View) getParent()).getId(),"topChange",event);
                }
            } else {
                Toast.makeText(getContext(), jsonObj.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Context from the one-argument constructor; the loop uses it for the package name and the
     * signature.
     */
    Context contexts;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key stops the loop, and the key is still passed on to the superclass.
                isRunning=false;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by the view manager and called by showResult on each successful recognition.
     */
    OnResultLisenter onresultLisenter;
    public void setOnResultListener(OnResultLisenter onresultLisenter) {
          this.  onresultLisenter=onresultLisenter;
        }
    @Override
    public boolean isFocused() {
        return true;
    }
}
