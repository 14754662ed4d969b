/*
 * Pages through a list of image paths from the intent in a ViewPager, with an "n/total" counter
 * kept in step by onPageSelected. The "from" extra picks the mode. "rob" hides delete and shows
 * save, and "chat" hides delete and shows a sure button that returns the first path. Any other
 * mode allows deleting and returns the trimmed list on leaving. Delete and save open the same
 * two-button dialog, and doWhat decides what its take button does. Saving loads the bitmap with
 * Glide on a worker thread, writes a JPEG to external storage and asks the media scanner to index
 * it.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.utils.TipsUtils;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TextView back, delete, imgNum, save,sure;
    private ViewPager showImg;
    private ArrayList<String> photos = null;
    /**
     * Index of the page on screen. onPageSelected and deletes set it, and delete and save read it.
     */
    private int mPosition = 0;
    private LayoutInflater inflater;
    /**
     * Labels given to showVideoDialog for both delete and save.
     */
    private String[] strings = {"", "确认", "取消"};
    private SimpleFragmentAdapter simpleFragmentAdapter;
    /**
     * Holds "rob", "chat" or another mode. It chooses the buttons shown and what setIntent
     * returns.
     */
    private String from = null;
    private int doWhat = 0;//做的事 0 删除 1 保存


    @Override
    public int getLayoutID() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void initViews() {
        StatusBarCompat.setStatusBarLightMode(this);
        inflater = LayoutInflater.from(this);
        back = findViewById(R.id.activity_preview_tv_back);
        delete = findViewById(R.id.activity_preview_tv_delete);
        imgNum = findViewById(R.id.activity_preview_tv_imgNum);
        showImg = findViewById(R.id.activity_preview_vp_showImg);
        save = findViewById(R.id.activity_preview_tv_save);
        sure = findViewById(R.id.activity_preview_tv_sure);
        Bundle bundle = getIntent().getExtras();
        // The extras must hold "photos" and "from". Since from is compared with equals, it can't
        // be null, and a missing position reads as 0.
        photos = bundle.getStringArrayList("photos");
        from = bundle.getString("from");
        int position = bundle.getInt("position");
        // With doWhat set to 1, the dialog's take button saves instead of deleting.
        if (from.equals("rob")){
            delete.setVisibility(View.GONE);//隐藏删除按钮
            save.setVisibility(View.VISIBLE);//显示保存按钮
            doWhat=1;
        }
        if (from.equals("chat")){
            delete.setVisibility(View.GONE);//隐藏删除按钮
            sure.setVisibility(View.VISIBLE);//显示确定按钮
            doWhat=1;
        }
        mPosition = position;
        // The counter is one-based: position 2 of five photos shows 3/5.
        imgNum.setText((position + 1) + "/" + photos.size());
        simpleFragmentAdapter = new SimpleFragmentAdapter();
        showImg.setAdapter(simpleFragmentAdapter);
        showImg.setCurrentItem(position);

    }

    @Override
    public void registerListener() {
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        showImg.addOnPageChangeListener(this);
        save.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        switch (view.getId()) {
            case R.id.activity_preview_tv_back:
                setIntent();
                break;
            case R.id.activity_preview_tv_delete://删除按钮
                // Delete and save open the same dialog; doWhat decides what its take button does.
                DialogFragmentHelper.showVideoDialog(getSupportFragmentManager(), true, this, strings);
                break;
            case R.id.activity_preview_tv_save:
                DialogFragmentHelper.showVideoDialog(getSupportFragmentManager(), true, this, strings);
                break;
            case R.id.activity_preview_tv_sure:
                Intent intent=new Intent();
                intent.putExtra("isOri",false);
                // Returns the first path, not the page on screen, with isOri set to false.
                intent.putExtra("path",photos.get(0));
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.dialog_video_tv_take:
                DialogFragmentHelper.dismissDialog();
                if (doWhat==0){//删除
                    // Example: with three photos at index 2, removing it leaves two, mPosition
                    // becomes 1 and the counter reads 2/2. At index 0, the index stays 0.
                    if (photos.size() > 1) {
                        photos.remove(mPosition);
                        if (mPosition > 0) {
                            mPosition--;
                        }
                        // This works because getItemPosition returns POSITION_NONE, so every page
                        // is rebuilt from the shortened list.
                        simpleFragmentAdapter.notifyDataSetChanged();
                        showImg.setCurrentItem(mPosition);
                        // Deleting at 0 selects no new page, so the counter is set here.
                        imgNum.setText((mPosition + 1) + "/" + photos.size());
                    } else {
                        // Removing the only photo leaves an empty list, which setIntent hands back
                        // in the default mode.
                        photos.remove(mPosition);
                        setIntent();
                    }
                }else {
                    savePic();
                }
                break;
            case R.id.dialog_video_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
        }
    }

    /**
     * Glide's submit().get() blocks, so the load runs on a new thread, and writing the file is
     * posted back to the UI thread. A failed load closes the progress and shows the error toast.
     */
    private void savePic(){

        // The progress stays up until saveImageToGallerys or the failure path below closes it.
        DialogFragmentHelper.showProgress(getSupportFragmentManager(),"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FutureTarget<Bitmap> target = Glide
                            .with(ImagePreviewActivity.this)
                            .asBitmap()//强制Glide返回一个Bitmap对象
                            .load(photos.get(mPosition))
                            .submit();
                    // Blocks this worker thread until Glide has the bitmap or throws.
                    final Bitmap imageBitmap = target.get();
                    // The bitmap is handed to the UI thread, where the file is written and the
                    // toast is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveImageToGallerys(imageBitmap);//保存图片
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogFragmentHelper.dismissDialog();
                            TipsUtils.showToast(ImagePreviewActivity.this,getString(R.string.save_error));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Three exits. "rob" empties the list and finishes with no result. "chat" finishes with no
     * result. Any other mode returns the current list under fromPre with RESULT_OK.
     */
    private void setIntent() {
        if (from.equals("rob")) {
            from = null;
            photos.clear();
            finish();
        }else if (from.equals("chat")){
            finish();
        } else {
            from = null;
            Intent intent = new Intent();//创建Intent
            Log.i("<<<<img preview", "<photos>>" + photos.toString());
            // The ArrayList goes through the Serializable overload of putExtra.
            intent.putExtra("fromPre", photos);//图片地址返回
            setResult(RESULT_OK, intent);//设置结果
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i("<<<<<", "in onPageSelected");
        // Kept so that delete and save act on the page on screen.
        mPosition = position;
        imgNum.setText((position + 1) + "/" + photos.size());//动态改变图片数量
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A null bitmap only shows the error toast. Otherwise the picture is written as a JPEG at
     * quality 100 into a Wanmi folder under external storage, named by the current time in
     * milliseconds. Any exception shows the error toast, closes the progress and returns before
     * the scanner is told.
     */
    public void saveImageToGallerys(Bitmap bmp) {
        if (bmp == null) {
            TipsUtils.showToast(this,getString(R.string.save_error));
        }else {
            //生成路径
            File appDir = new File(Environment.getExternalStorageDirectory(), "Wanmi");
            if (!appDir.exists()) {
                // mkdir creates only this last folder level.
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                TipsUtils.showToast(this,getString(R.string.save_error));
                e.printStackTrace();
                DialogFragmentHelper.dismissDialog();
                return;
            } catch (IOException e) {
                TipsUtils.showToast(this,getString(R.string.save_error));
                e.printStackTrace();
                DialogFragmentHelper.dismissDialog();
                return;
            } catch (Exception e) {
                TipsUtils.showToast(this,getString(R.string.save_error));
                e.printStackTrace();
                DialogFragmentHelper.dismissDialog();
                return;
            }
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            TipsUtils.showToast(this,getString(R.string.save_success));
            DialogFragmentHelper.dismissDialog();
        }
    }

    /**
     * Back goes through setIntent so the right result is returned. Other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当点击后退按钮时
            setIntent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The page count follows photos live, so deletes change it once notifyDataSetChanged runs.
     */
    public class SimpleFragmentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its own view, so removing it from the container is enough.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Pages are rebuilt on every change, so a deleted picture's page doesn't stay.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh. Glide caches on disk and shows welcome_bg if the path
            // fails to load.
            View contentView = inflater.inflate(R.layout.picture_image_preview, container, false);
            PhotoView imageView = contentView.findViewById(R.id.preview_image);
            SubsamplingScaleImageView longImg = contentView.findViewById(R.id.longImg);
            String path = photos.get(position);
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.welcome_bg);
            Glide.with(ImagePreviewActivity.this)
                    .load(path)
                    .apply(options)
                    .into(imageView);
            container.addView(contentView, 0);
            return contentView;
        }
    }
}
