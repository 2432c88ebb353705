/*
 * Shows a list of image URLs as a grid of ImageViews, with the grid shape and cell size depending
 * on how many URLs there are. setUrls copies the URLs into the view's own list, works out rows and
 * colums, and requests layout. onMeasure turns the available width into one cell size (grideWidth
 * x grideHeight). onLayout then creates any missing ImageView through the ImageCreator, loads its
 * URL, places it by index and hides any leftover children. The calls must run in that order,
 * because each step reads state written by the one before, and clicks report the cell index to
 * OnItemClickListener.
 */
package com.eldero.luolong.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:    微信九宫格图片View
 */

public class NineGrideView extends ViewGroup {
    private final String TAG = "NineGrideView";
    private static final int MAX_COUNT = 9;//最多九张 否则没有意义
    private final int SINGLE_IMAGE_MODE_RELATIVE_TO_SELF = 1;//单图模式 图片大小相对于自身
    private final int SINGLE_IMAGE_MODE_SPECIFIED_RATIO = 2;//指定单图显示的大小比
    private final float DEFAULTWIDTHRELATIVETOPARENT = 0.6666667f; // 单张图片并且SINGLE_IMAGE_MODE = SINGLE_IMAGE_MODE_SPECIFIED_RATIO 时，单图显示的大小比
    private static final int DEFAULT_SPACING = 2;//默认图片之间的间隙
    private OnItemClickListener onItemClickListener;
    private ImageCreator imageCreator;
    private Context context;
    private int rows;
    private int colums;
    /**
     * Fraction of the usable width a single image takes; for example, 900 px usable gives a 600 px
     * wide image.
     */
    private float widthRatioToParent = DEFAULTWIDTHRELATIVETOPARENT;  //单图时相对于父容器的宽度比例
    private int singleImageMode = SINGLE_IMAGE_MODE_SPECIFIED_RATIO;//默认按照指定比例显示
    private int space = 0;
    /**
     * Cell size written by onMeasure and read by onLayout, so it is valid only after a measure
     * pass.
     */
    private int grideWidth = 0, grideHeight = 0;
    /**
     * Final and filled only through setUrls, which copies elements in rather than keeping the
     * caller's list.
     */
    private final List<String> urls;
    /**
     * Height-to-width ratio of a lone image in specified-ratio mode; 1 makes it square.
     */
    private float singleImageHeightRatio = 1;// 单张图片的高：宽


    public NineGrideView(Context context) {
        super(context);
        urls = new ArrayList<>();
        initView(context, null);
    }

    public NineGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        urls = new ArrayList<>();
        initView(context, attrs);
    }

    public NineGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        urls = new ArrayList<>();
        initView(context, attrs);
    }

    @TargetApi(21)
    public NineGrideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        urls = new ArrayList<>();
        initView(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * 获取到imageview对象的处理类，方便分开加载（如网络，本地）
     */
    public void setImageCreator(ImageCreator imageCreator) {
        this.imageCreator = imageCreator;
    }

    /**
     * 初始化view
     */
    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;
        // The 2 dp default gap is converted to pixels once here and used for both column and row
        // gaps.
        this.space = CsUtil.dp2px(DEFAULT_SPACING);
        this.singleImageHeightRatio = 1;
        this.singleImageMode = SINGLE_IMAGE_MODE_SPECIFIED_RATIO;
        this.widthRatioToParent = DEFAULTWIDTHRELATIVETOPARENT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (urls == null) {
            setVisibility(GONE);
            return;
        } else {
            int count = urls.size();
            int gw = 0, gh = 0;
            int width = 0, height = 0;
            int suggestWidth = getSuggestedMinimumWidth();
            // Padding is added before resolving against the spec, so the result is the full view
            // width; under EXACTLY or AT_MOST the parent's size decides it, and the next line
            // removes padding to get the usable width.
            suggestWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + suggestWidth, widthMeasureSpec, 0);
            width = suggestWidth - getPaddingLeft() - getPaddingRight();
            //单图的宽高处理
            if (count == 1) {//单图模式，宽度为控件可用宽度乘以widthRatioToParent
                // Example: usable width 900 gives gw = 600 and, with ratio 1, gh = 600.
                gw = (int) (width * widthRatioToParent);
                gh = (int) (gw * singleImageHeightRatio);
                // Children are created only in onLayout, so on the first measure getChildAt(0) is
                // null and the ratio-based size above is kept.
                if (singleImageMode == SINGLE_IMAGE_MODE_RELATIVE_TO_SELF) {
                    //读取默认的第一张图片的宽高
                    ImageView iv = (ImageView) getChildAt(0);

                    if (iv != null) {
                        Rect rect = iv.getDrawable().getBounds();
                        gw = rect.width();
                        gh = rect.height();
                        //根据已经拥有的缓存图片的宽高显示，
                        if (gw >= suggestWidth) {
                            // Scales a too-wide drawable down to the view width while keeping its
                            // aspect: 1200x800 with suggestWidth 900 becomes 900x600.
                            int sh = gh;
                            int sw = gw;
                            gw = suggestWidth;
                            //按比例缩放高度
                            gh = gw * sh / sw;
                        }
                    }
                }
            } else if (count < 5) {//二到四张图片，按2列宽度显示,每个图片的大小都一样
                // colums is 2 for three or four images but 3 for two images, so the gap subtracted
                // differs: with width 900 and space 6, four images give (900-6)/2 = 447 and two
                // give (900-12)/2 = 444.
                gw = (width - space * (colums - 1)) / 2;
                gh = gw;

            } else {//其他情况都按照3*3平铺模式
                // Example: width 900 and space 6 give (900-12)/3 = 296 per cell.
                gw = (width - space * (colums - 1)) / 3;
                gh = gw;
            }
            //最后处理
            grideWidth = gw;
            grideHeight = gh;
            height = grideHeight * rows + (rows - 1) * space + getPaddingTop() + getPaddingBottom();
            // Both dimensions are set to the resolved width, so the view measures as a square.
            setMeasuredDimension(suggestWidth, suggestWidth);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = urls.size();
        if (count != 0) {
            int width = grideWidth;
            int height = grideHeight;
            int cCount = getChildCount();
            for (int i = 0; i < count; i++) {
                // Copied into a final local so each click listener keeps its own index.
                final int position = i;
                final String url = urls.get(i);
                // Existing children are reused by index, so a view is created only when the list
                // has grown past the current child count.
                ImageView imageView = (ImageView) getChildAt(i);
                //补充view
                if (imageView == null) {
                    if (imageCreator == null) {
                        // Falls back to the shared default creator and stores it, so later loads
                        // use the same one.
                        imageCreator = DefaultImageCreator.getInstance();
                    }
                    imageView = imageCreator.createImageView(context);
                    addView(imageView);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onClickItem(position, v);
                            }
                        }
                    });

                }
                //更新url加载
                imageCreator.loadImage(context, url, imageView);
                //显示出来
                imageView.setVisibility(View.VISIBLE);
                //计算显示的位置
                int widthLayout = Math.abs((getSuggestedMinimumWidth() - width) / 2);
                // Column is i % colums and row is i / colums; with colums 3, i = 4 lands in column
                // 1, row 1, offset by one cell plus one gap each way.
                int left = (i % colums) * (space + width) + getPaddingLeft();
                int top = (i / colums) * (space + height) + getPaddingTop();
                int right = left + width;
                int bottom = top + height;
                // A lone image is shifted down and right by half of widthLayout; for example, a
                // minimum width of 0 and a 600 px cell give widthLayout 300 and an offset of 150.
                if (count == 1) {
                    left = left + widthLayout / 2;
                    top = top + widthLayout / 2;
                    right = right + widthLayout / 2;
                    bottom = bottom + widthLayout / 2;

                } else if (count == 2) {
                    // The two cells take the width less one gap; that gap is split on both sides.
                    left = left + space / 2;
                    top = top + widthLayout / 2;
                    right = right + space / 2;
                    bottom = bottom + widthLayout / 2;

                } else if (count == 3) {
                    // With three images colums is 2, so the third sits alone in row 1, column 0
                    // and is pushed right by widthLayout.
                    if (i == 2) {
                        left = left + widthLayout;
                        right = right + widthLayout;
                    }
                }
                //确定显示位置
                imageView.layout(left, top, right, bottom);
            }

            // Surplus children are hidden rather than removed, so a later, longer list can reuse
            // them.
            for (int i = count; i < cCount; i++) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化行列数
     */
    private void initRowAndColum(int count) {
        //y轴有几列
        rows = (count - 1) / 3 + 1;
        //最后一排有多少个图片
        colums = (count - 1) % 3 + 1;
        //最多3列
        //如果是2列3行显示，如果是四个显示到2*2
        if (count == 4 || count == 3) {
            // Three or four images form a 2x2 grid; every other count uses 3 columns with rows =
            // (count-1)/3+1, e.g. 7 gives 3 rows and 2 gives 1 row.
            colums = 2;
            rows = 2;
        } else {
            colums = 3;
        }
    }

    public void setUrls(List<String> urls) {
        // A null or empty list becomes a single empty URL so one placeholder cell is still shown;
        // a non-null empty list passed in gets that entry added to it.
        if (urls == null || urls.isEmpty()) {
            if (urls == null) {
                urls = new ArrayList<>();
            }
            //防止最少有一个加载的 占位
            urls.add("");
        }
        setVisibility(VISIBLE);
        // Skips the copy when given the view's own list, since clearing it first would also empty
        // the source.
        if (this.urls != urls) {
            this.urls.clear();
            this.urls.addAll(urls);
            // Rows and columns must be set before the layout pass, because onMeasure and onLayout
            // both read them.
            initRowAndColum(urls.size());
            requestLayout();
        }
    }

    /**
     * description ：创建ImageView，加载图片，亦可以创建多样式view，不过记得在onMeasure和onLayout弄好宽高
     */
    public interface ImageCreator {

        /**
         * 创建imageview
         */
        ImageView createImageView(Context context);

        /**
         * 加载图片
         */
        void loadImage(Context context, String url, ImageView imageView);
    }

    public static class DefaultImageCreator implements ImageCreator {
        private static DefaultImageCreator defaultImageCreator;

        private DefaultImageCreator() {

        }

        /**
         * Lazily creates one shared instance on first use.
         */
        public static DefaultImageCreator getInstance() {
            if (defaultImageCreator == null) {
                defaultImageCreator = new DefaultImageCreator();
            }
            return defaultImageCreator;
        }

        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Loads the URL into the view with Glide and shows the default_avatar resource if
            // loading fails.
            Glide.with(context).load(url).error(R.mipmap.default_avatar).into(imageView);

        }
    }

    /**
     * 图片点击事件
     */
    public interface OnItemClickListener {
        /**
         * 点击
         *
         * @param position   ImageView的位置
         * @param imageView: ImageView对象
         */
        void onClickItem(int position, View imageView);
    }

}
