// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the long-image view; shows nothing until given an image, which the app never does.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SubsamplingScaleImageView extends View {

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
