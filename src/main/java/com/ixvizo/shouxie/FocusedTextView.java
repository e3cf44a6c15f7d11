/*
 * A React Native handwriting pad drawn on a transparent surface. Touches build a Path and a flat
 * list of "x,y," integers under the view's lock. The worker thread started in surfaceCreated
 * redraws the path on each pass, with passes at least 80 ms apart. After more than a second with
 * no touch, it takes the list, clears the pad, posts the points as JSON to the recognition server
 * and Base64-decodes the reply. writeLineHandler carries that reply to the thread that built the
 * view, where showResult turns the returned character codes into a "topChange" event carrying
 * resultText. surfaceDestroyed or the back key ends the loop.
 */
package com.ixvizo.shouxie;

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
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.gardanex.HWCloudManager;
import com.gardanex.utils.CurrentInfo;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

public class FocusedTextView extends SurfaceView implements SurfaceHolder.Callback {
    private Canvas canvas;
    private HWCloudManager hwCloudManagerHandSingle;
    /**
     * Loop flag for the worker; cleared by surfaceDestroyed and the back key, and set again in
     * surfaceCreated.
     */
    private boolean isRunning = true;
    /**
     * Vertical band, in view coordinates, in which touches are taken. surfaceCreated sets it to
     * 0..view height, so subtracting top leaves y unchanged.
     */
    private int bottom;
    private int top;
    /**
     * Marks that points were added since the last send; the worker only sends while it is set.
     */
    private boolean start = false;
    /**
     * Times of the latest and the previous accepted touch event; the worker measures the pause
     * from now.
     */
    private long now;
    private long init;
    /**
     * Point list as "x,y," pairs with "-1,0," between strokes; the worker replaces it with a new
     * builder after each send.
     */
    private StringBuilder sbuilder = new StringBuilder();
    private Path path;
    private Paint paint;
    private SurfaceHolder surfaceHolder;

    /**
     * Only this constructor creates the paint and path, registers the surface callback and stores
     * the context the worker needs. The manager creates its views through it.
     */
    public FocusedTextView(Context context) {
        super(context);

        this.contexts = context;

        this.paint = new Paint();
        this.path = new Path();
        this.surfaceHolder = getHolder();
        setZOrderOnTop(true);
        // Together with setZOrderOnTop, the translucent format lets undrawn areas of the surface
        // show through.
        this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        this.surfaceHolder.addCallback(this);

        int[] location = new int[2];
        getLocationOnScreen(location);
        System.out.println(getHeight());
    }

    public FocusedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        this.top = 0;
        this.bottom = 0 + getHeight();
        this.isRunning = true;
        // Each time the surface is created, a new worker thread running wlineThread starts.
        new Thread(this.wlineThread).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("-----------surface Destroyed-----------");
        // The worker finishes its current pass and then leaves its loop.
        this.isRunning = false;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Events outside the band are ignored but still consumed, because true is returned either
        // way.
        if (event.getY() >= this.top && event.getY() <= this.bottom) {
            this.start = true;
            // Every accepted event, lifts included, moves the timestamps, so the one-second pause
            // counts from the last touch of any kind.
            this.init = this.now;
            this.now = System.currentTimeMillis();
            switch (event.getAction()) {
                // Lift events add no points.
                case MotionEvent.ACTION_DOWN:
                    // "-1,0" separates a new stroke from the previous one
                    if (this.now - this.init >= 100 && this.now - this.init <= 1000) {
                        this.sbuilder.append(-1).append(",");
                        this.sbuilder.append(0).append(",");
                    }
                    this.path.moveTo(event.getX(), event.getY() - this.top);
                    // The point list truncates coordinates to ints, while the path keeps float
                    // precision.
                    this.sbuilder.append((int) event.getX()).append(",");
                    this.sbuilder.append((int) (event.getY() - this.top)).append(",");
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.path.lineTo(event.getX(), event.getY() - this.top);
                    this.sbuilder.append((int) event.getX()).append(",");
                    this.sbuilder.append((int) (event.getY() - this.top)).append(",");
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the drawing thread.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.isRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    // Redraws the strokes and, once input has paused for over a second, sends them for recognition
    Runnable wlineThread = new Runnable() {
        @Override
        public void run() {
            while (FocusedTextView.this.isRunning) {
                FocusedTextView.this.drawView();
                // Example: with the last touch at t=5000 ms, the first pass after t=6000 ms sends.
                // Because passes are at least 80 ms apart, the send can trail the pause by about
                // one pass.
                if (FocusedTextView.this.start && System.currentTimeMillis() - FocusedTextView.this.now > 1000) {
                    String points;
                    // The points are taken and the pad cleared under the touch lock, before the
                    // request: writing during it goes to a new buffer and path, and a failed
                    // request is not sent again.
                    synchronized (FocusedTextView.this) {
                        // The trailing "-1,0" closes the last stroke, so a batch reads like
                        // "10,20,12,25,-1,0", with no final comma.
                        points = FocusedTextView.this.sbuilder.append("-1").append(",").append("0").toString();
                        FocusedTextView.this.start = false;
                        FocusedTextView.this.clearCanvas();
                        FocusedTextView.this.sbuilder = new StringBuilder();
                    }
                    Log.i("=======11111==========", "bihua ===" + points);
                    try {
                        JSONObject object = new JSONObject();
                        // The request body is JSON holding the user id, type 1 and the point
                        // string under data.
                        object.put("uid", HWCloudManager.UID);
                        object.put("type", 1);
                        object.put("data", points);
                        String packageName = FocusedTextView.this.contexts.getPackageName();
                        CurrentInfo currentInfo = new CurrentInfo(FocusedTextView.this.contexts);
                        String sign = currentInfo.getAppSignature(packageName);
                        String handKey = "YOUR_GARDANEX_API_KEY";
                        String handCode = FocusedTextView.getHandSingleCode("chns");
                        // The whitelist parameter joins the app signature and the package name
                        // with a semicolon.
                        String url = HWCloudManager.getServer() + "/rt/ws/v1/hand/single?key=" + handKey + "&code=" + handCode + "&whitelist=" + sign + ";" + packageName;
                        String result = HttpClientHelper.postData(url, object.toString());
                        // The server replies in Base64 text; decoding it as UTF-8 yields the JSON
                        // that showResult parses.
                        byte[] resultByte = Base64.decode(result, Base64.DEFAULT);
                        String result2 = new String(resultByte, "UTF-8");
                        Log.i("shouxie-----", "run: " + result2);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("content", result2);
                        msg.setData(bundle);
                        // Handing the reply to the handler makes showResult run on the handler's
                        // thread rather than on this worker.
                        FocusedTextView.this.writeLineHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(80L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    };
    /**
     * With no looper passed, it binds to the looper of the thread that constructs the view. Each
     * message carries the decoded reply under "content".
     */
    Handler writeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = msg.getData().getString("content");
            FocusedTextView.this.showResult(content);
        }
    };
    /**
     * Context stored by the one-argument constructor; the worker uses it for the package name and
     * the app signature.
     */
    Context contexts;

    /**
     * Maps a language code to a fixed request code. "chnt" and "en" have their own codes, while
     * null, empty, "chns" and any other value get the default.
     */
    private static String getHandSingleCode(String lanType) {
        String handSingleCode = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
        if (lanType != null && !lanType.equals("") && !lanType.equals("chns")) {
            if (lanType.equals("chnt")) {
                return "961e5736-ccbf-437b-8cd2-d793b0a8f016";
            } else if (lanType.equals("en")) {
                return "86ad4eac-97a7-483a-ae8e-ab2f7c1f8e7a";
            } else {
                return handSingleCode;
            }
        }
        return handSingleCode;
    }

    private void clearCanvas() {
        // Clears and posts four times, so each buffer the surface cycles through is wiped, not
        // only the one returned by the first lock.
        for (int i = 0; i < 4; i++) {
            try {
                if (this.surfaceHolder != null) {
                    this.canvas = this.surfaceHolder.lockCanvas();
                    // CLEAR mode sets pixels to fully transparent instead of blending over them.
                    this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Resetting the path here, while the worker holds the view's lock, keeps
                    // drawView from drawing the strokes that were just sent.
                    this.path.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If lockCanvas gave null, the clear throws and is caught, and this check then
                // skips unlocking.
                if (this.canvas != null) {
                    this.surfaceHolder.unlockCanvasAndPost(this.canvas);
                }
            }
        }
    }

    /**
     * Redraws the whole path every pass.
     */
    private void drawView() {
        try {
            if (this.surfaceHolder != null) {
                this.canvas = this.surfaceHolder.lockCanvas();
                // The filter turns on anti-aliasing and bitmap filtering for every draw on this
                // canvas.
                this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(16.0f);
                this.paint.setAntiAlias(true);
                this.paint.setStrokeCap(Paint.Cap.ROUND);
                // Drawing under the view's lock keeps touch events from changing the path
                // mid-draw.
                synchronized (this) {
                    this.canvas.drawPath(this.path, this.paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.canvas != null) {
                this.surfaceHolder.unlockCanvasAndPost(this.canvas);
            }
        }
    }

    private void showResult(String content) {
        try {
            System.out.println(content);
            // The reply must carry a string code. "0" means success; any other code shows the
            // whole JSON in a Toast.
            JSONObject object = new JSONObject(content);
            String code = object.getString("code");
            if ("0".equals(code)) {
                String result = object.getString("result");
                if (result == null) {
                    Toast.makeText(getContext(), "请重新出入", Toast.LENGTH_SHORT).show();
                } else {
                    // The result is a comma-separated list of character codes; "0" stands for a comma
                    String[] parts = result.split(",");
                    char[] rets = new char[parts.length];
                    int i = 0;
                    for (String str : parts) {
                        if ("0".equals(str)) {
                            rets[i] = ',';
                            i++;
                        } else {
                            // Every other part is read as a decimal character code and narrowed to
                            // a char; a non-number throws and is caught below.
                            rets[i] = (char) Integer.parseInt(str);
                            i++;
                        }
                    }
                    // The decoded characters are then joined with commas, so "72,0,73" becomes
                    // 'H', ',', 'I' and the text "H,,,I".
                    String text = "";
                    for (int i2 = 0; i2 < rets.length; i2++) {
                        if (i2 == rets.length - 1) {
                            text = text + rets[i2];
                        } else {
                            text = text + rets[i2] + ",";
                        }
                    }
                    // The event goes to JS under this view's id with the name "topChange".
                    WritableMap event = Arguments.createMap();
                    event.putString("resultText", text);
                    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", event);
                }
            } else {
                Toast.makeText(getContext(), object.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
