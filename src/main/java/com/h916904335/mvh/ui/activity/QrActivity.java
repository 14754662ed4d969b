/*
 * Builds the user's invitation link from the stored userId and draws it as a QR bitmap two thirds
 * as wide as the screen. initData reads the id, encrypts it into the link and hands the link to
 * createQr, which turns ZXing's bit matrix into black and white pixels. An encoding failure ends
 * in the default server-error toast.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.h916904335.mvh.R;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's invitation link as a QR code.
 */
public class QrActivity extends BaseActivity {

    private LinearLayout back;
    private TextView title;
    private ImageView qrCode;

    @Override
    public int getLayoutID() {
        return R.layout.activity_qr;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        back = findViewById(R.id.common_title_ll_leftView);
        title = findViewById(R.id.common_title_tv_title);
        qrCode = findViewById(R.id.activity_qr_iv_code);
        title.setText(getResources().getString(R.string.qr_title));
    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        // A missing userId reads as 0, so the link then carries the encrypted text "0".
        String userId = "" + sharedPreferences.getInt("userId", 0);
        // The same link ShareFragment shares to WeChat.
        String url = "http://share.example/wxRegiester2Web?wx_id=" + Tools.encrypt(userId);
        // On a 1080-pixel-wide screen this gives 1080 * 2 / 3 = 720, so the code is 720 x 720.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        try {
            qrCode.setImageBitmap(createQr(url, size));
        } catch (WriterException e) {
            e.printStackTrace();
            TipsUtils.showToast(this);
        }
    }

    private Bitmap createQr(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet border is one module wide instead of the library's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // The width and height are read back from the matrix rather than reused from size, because
        // the bitmap is built from whatever dimensions the encoder returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // This is a row-major ARGB buffer: pixel (x, y) sits at y * width + x, so (3, 2) in a
        // 720-wide matrix is at index 1443.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_ll_leftView:
                finish();
                break;
            default:
                break;
        }
    }
}
