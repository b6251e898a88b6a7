/*
 * Captures a handwritten signature and returns it as a PNG file. actionStart opens the screen for
 * a result, and initView fixes the orientation from the "portrait" extra. SignView collects every
 * stroke into one path. Confirming writes the view to a timestamped PNG under the temp path and
 * returns RESULT_OK with callbackId, the file path and fTag. The title bar's navigation button and
 * back both return result code 4001 with callbackId and fTag only. The caller gets back the
 * callbackId and fTag it passed in.
 */
package com.dravibex.iwop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dravibex.iwop.R;
import com.dravibex.iwop.utils.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名(闪电签章)：在屏幕上签名，保存为 PNG 后把路径返回给页面
 */
public class SignUpActivity extends AppBaseActivity {
    /**
     * The request code under which the result reaches the caller's onActivityResult.
     */
    public static final int REQUEST_CODE = 1036;

    private String mCallbackId;
    private String mFTag;
    private SignView mSignView;

    /**
     * context must be an Activity, or the cast below throws a ClassCastException.
     */
    public static void actionStart(Context context, String callbackId, boolean portrait, String fTag) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("callbackId", callbackId);
        intent.putExtra("portrait", portrait);
        intent.putExtra("fTag", fTag);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
        mCallbackId = getIntent().getStringExtra("callbackId");
        mFTag = getIntent().getStringExtra("fTag");
    }

    @Override
    protected void initView() {
        // Portrait is used when the extra is absent.
        setRequestedOrientation(getIntent().getBooleanExtra("portrait", true)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_sign_up);
        initTitleSecondary("签名").setOnNavigationBtnClickListener(v -> cancel());
        // Added with no layout parameters, so it fills the FrameLayout.
        mSignView = new SignView(mContext);
        ((FrameLayout) findViewById(R.id.fl_sign)).addView(mSignView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_clear).setOnClickListener(v -> mSignView.clear());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> save());
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private void save() {
        // The view is empty when no touch has happened since it was created or last cleared.
        if (mSignView.isEmpty()) {
            toastGo("请先签名");
            return;
        }
        // Timestamped names keep successive saves from overwriting each other.
        File file = new File(FileHandler.getTempPath(), "signature_" + System.currentTimeMillis() + ".png");
        // The result of mkdirs is ignored; if the folder is still missing, the FileOutputStream
        // throws and the failure toast is shown.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            mSignView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            toastGo("签名保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("callbackId", mCallbackId);
        intent.putExtra("signatureUrl", file.getAbsolutePath());
        intent.putExtra("fTag", mFTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        Intent intent = new Intent();
        intent.putExtra("callbackId", mCallbackId);
        intent.putExtra("fTag", mFTag);
        // A custom result code rather than RESULT_CANCELED; the callbackId and fTag are still
        // returned, but no file path.
        setResult(4001, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the title bar's cancel.
        cancel();
    }

    /**
     * 签名板：按下即落笔(点也算)，移动连线
     */
    static class SignView extends View {
        /**
         * All strokes go into one path, so clear removes everything at once.
         */
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mEmpty = true;

        SignView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // 6dp in pixels; for example, 18px at density 3.
            mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(x, y);
                    // A zero-length path draws nothing, so a 0.1px segment lets a single tap leave
                    // a round dot.
                    mPath.lineTo(x + 0.1f, y);
                    mEmpty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each down calls moveTo, so a new stroke is not joined to the previous one.
                    mPath.lineTo(x, y);
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        boolean isEmpty() {
            return mEmpty;
        }

        void clear() {
            mPath.reset();
            mEmpty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // Bitmap.createBitmap rejects zero sizes, so the bitmap is at least 1×1 even before
            // layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            // Draws the view into the bitmap at the same coordinates, so the strokes land on
            // matching pixels.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
