/*
 * Wraps an image TIMMessage, either received from the SDK or built from a local file path for
 * sending. showMessage draws the picture into the sender's bubble, and getSummary gives the revoke
 * notice or a fixed image label for the conversation list.
 */
package com.h916904335.mvh.im;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    //发送本地图片
    public ImageMessage(String path) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        if (checkRevoke(viewHolder)) {
            return;
        }
        clearView(viewHolder);
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        // The local file if this device has it, else the thumbnail of the uploaded image.
        String source = elem.getPath();
        // Falls back when the path is empty or no longer on disk.
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            for (TIMImage image : elem.getImageList()) {
                // If several thumbnails exist, the last one wins. If none exists, source keeps the
                // unusable path and Glide receives it as is.
                if (image.getType() == TIMImageType.Thumb) {
                    source = image.getUrl();
                }
            }
        }
        // Caps the image at 120 dp in pixels. For example, density 2.0 gives 240 px on each side.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(size);
        imageView.setMaxHeight(size);
        Glide.with(context).load(source).into(imageView);
        getBubbleView(viewHolder).addView(imageView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String str = getRevokeSummary();
        if (str != null) {
            return str;
        }
        return BaseApplication.getInstance().getString(R.string.summary_image);
    }

    @Override
    public void save() {

    }
}
