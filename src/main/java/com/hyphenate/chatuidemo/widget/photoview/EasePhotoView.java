package com.hyphenate.chatuidemo.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A zoomable ImageView (see PhotoViewAttacher): pinch or double-tap to zoom, drag when zoomed,
 * tap for the OnPhotoTapListener, long press for the OnLongClickListener. Each new picture is
 * shown whole and centred.
 */
public class EasePhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public EasePhotoView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
    }

    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public EasePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    // ImageView 的构造方法里就可能设置图片，那时 attacher 还没有
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    /** 没有位置的点击（键盘、无障碍服务）算作点在图片中间 */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return attacher.tapCenter() || handled;
    }
}
