/*
 * A TextView that turns inline image tags in a string into image spans, first showing placeholders
 * and then bitmaps loaded with Glide. setRichText removes each tag, records its character position
 * and URL in mImgList, and sizes each entry from size hints in the URL. showLoadingImgs then walks
 * the list one entry at a time using mIndex. URLs that loaded before are fetched in order, and the
 * rest get a drawn placeholder. When the walk finishes, showImgs fetches the uncached URLs. URLs
 * that loaded successfully are recorded in SharedPreferences, so a later display fetches them in
 * the first, ordered pass.
 */
package com.mitevan.lib_basic.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mitevan.lib_basic.R;
import com.mitevan.lib_basic.Utils;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.mitevan.lib_basic.volley.ServerSetting;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class YaoguoRichTextView extends AppCompatTextView {

    /**
     * Used as the fallback width and height when a URL has no usable size hint, as the minimum
     * height for normal images, and as the side of the square that unrecognised images are scaled
     * to.
     */
    private static final int DEFAULT_SIZE = 100;
    private static final String FLAG_NORMAL = "normal";
    private static final String FLAG_FORMULA = "formula";

    private static final String TAG_IMG_START = "<img=";
    private static final String TAG_IMG_END = "></img>";

    private static final String CACHE_NAME = "yaoguo_rich_textview";
    private Context mContext;
    /**
     * Rebuilt on every setRichText call. Load callbacks compare their entry against the current
     * list, so results from an earlier text are dropped.
     */
    private List<ImgBean> mImgList;
    /**
     * Cursor for the sequential pass in showLoadingImgs. It is reset to 0 for each new text.
     */
    private int mIndex;
    private boolean mImgClickable = true;
    /**
     * Zero means no limit has been set yet. setRichText fills it from the window width only when
     * the context is an Activity.
     */
    private int mMaxWidth;

    interface OnLoadListener {
        void onComplete();
    }

    /**
     * Image span that centres its bitmap vertically on the text line instead of sitting on the
     * baseline.
     */
    protected class YaoguoImageSpan extends ImageSpan {

        public String url;
        public boolean clickable;

        YaoguoImageSpan(Context context, Bitmap b) {
            super(context, b);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {

            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // (y + descent + y + ascent) / 2 is the vertical middle of the glyphs around baseline
            // y. Subtracting half the drawable height centres the image on that middle.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();

        }

        /**
         * Widens the line metrics so the line is tall enough for the drawable. The return value is
         * the drawable width, which is used as the horizontal advance.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect bounds = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = (fmPaint.bottom - fmPaint.top) / 2;
                int drHeight = bounds.bottom - bounds.top;
                // With a 100 px drawable and a font whose bottom - top is 40, fontHeight is 20.
                // The ascent becomes -60 and the descent 40, so the line spans exactly 100 px.
                int centerY = drHeight / 2 - fontHeight / 2;
                fm.ascent = -drHeight / 2 - fontHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY;
                fm.descent = centerY;
            }
            return bounds.right;
        }

    }

    /**
     * One image found in the text. start/end cover the single placeholder "." character, and
     * width/height are display pixels set by sizeImgBean. illegal marks a URL that contains
     * neither size flag.
     */
    private class ImgBean {
        public String url;
        public int start;
        public int end;
        public int width;
        public int height;
        boolean clickable = true;
        boolean illegal;
    }

    public YaoguoRichTextView(Context context) {
        super(context);
        this.mContext = context;
    }

    public YaoguoRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public YaoguoRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * 设置自定义标式的文字，以"<img="开始，以"></img>"结束
     *
     * @param text
     * @param maxWidth
     */
    public void setRichText(String text, int maxWidth) {

        mMaxWidth = maxWidth;
        setRichText(text);

    }

    /**
     * 自定义maxWidth 默认大小Utils.getWindowWidth - dip(16) * 2 - 24
     *
     * @param text
     */
    public void setRichText(String text) {

        if (text != null) {

            // Example: window width 1080, dip2px(16) = 48, so the limit is 1080 - 96 - 24 = 960.
            if (mMaxWidth == 0 && mContext instanceof Activity) {
                mMaxWidth = Utils.getWindowWidth((Activity) mContext) - Utils.dip2px(mContext, 16f) * 2 - 24;
            }

            mIndex = 0;
            mImgList = new ArrayList<>();

            // Each pass handles the first remaining tag and replaces it with " .". Later positions
            // are therefore measured in the already-shortened text and match the final string.
            while (text.contains(TAG_IMG_START)) {
                int imgPos = text.indexOf(TAG_IMG_START);
                int endPos = text.indexOf(TAG_IMG_END);
                String url = text.substring(imgPos + TAG_IMG_START.length(), endPos).trim();

                ImgBean imgBean = new ImgBean();
                // For "ab<img=u></img>cd", imgPos is 2 and the text becomes "ab .cd". The span
                // range 3..4 covers the ".".
                imgBean.start = imgPos + 1;
                imgBean.end = imgBean.start + 1;
                imgBean.url = url;
                mImgList.add(imgBean);

                text = text.substring(0, imgPos) + " ." +
                        text.substring(endPos + TAG_IMG_END.length(), text.length());
            }

            // The plain text must be set before the image steps, because drawLoadingImg and load
            // copy getText() and add their spans to it.
            setText(text);
            setImgSize();
            showLoadingImgs();
            // LinkMovementMethod is needed for the ClickableSpans added in load to receive taps.
            if (mImgClickable && mImgList != null && mImgList.size() > 0) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

    /**
     * 确定图片宽高
     */
    private void setImgSize() {
        // Sizes every entry in place. sizeImgBean also appends the scale suffix to the URL, and
        // that suffixed URL is later used as the cache key.
        if (mImgList != null) {
            int listSize = mImgList.size();
            for (int i = 0; i < listSize; i++) {
                ImgBean imgBean = sizeImgBean(mImgList.get(i));
                mImgList.set(i, imgBean);
            }
        }
    }

    /**
     * 是否为公式图片
     *
     * @param url
     * @return
     */
    private boolean isFormula(String url) {
        // Plain substring checks. A URL containing both flags is treated as a formula, because
        // sizeImgBean tests this one first.
        return url != null && url.contains(FLAG_FORMULA);
    }

    /**
     * 是否为普通图片
     *
     * @param url
     * @return
     */
    private boolean isNormal(String url) {
        return url != null && url.contains(FLAG_NORMAL);
    }

    /**
     * 获取图片的长宽
     *
     * @param imgType
     * @param url
     * @return
     */
    private int[] getSize(String imgType, String url) {

        // The size hint is read as the text after the flag and one separator character, up to the
        // next "_", split at "x". For flag "normal" and "img/normal_640x480_a.png", the parsed
        // string is "640x480", which gives 640 and 480.
        int size[] = new int[]{DEFAULT_SIZE, DEFAULT_SIZE};

        if (imgType != null && imgType.length() != 0 &&
                url != null && url.length() != 0 && url.contains(imgType)) {

            String str = url.substring(url.indexOf(imgType) + imgType.length() + 1, url.length());
            if (str.contains("_")) {
                str = str.substring(0, str.indexOf("_"));
                if (str.contains("x")) {
                    int position = str.indexOf("x");
                    String width = str.substring(0, position);
                    String height = str.substring(position + 1, str.length());
                    try {
                        size[0] = Integer.parseInt(width);
                        size[1] = Integer.parseInt(height);
                    } catch (NumberFormatException e) {
                        // A malformed number resets both values, so a partly parsed pair is never
                        // returned.
                        size = new int[]{DEFAULT_SIZE, DEFAULT_SIZE};
                    }
                }
            }
        }

        return size;
    }

    /**
     * 显示过的图片URL将被保存
     *
     * @param url
     * @return
     */
    private boolean isUrlCached(String url) {
        // Only the presence of the key matters; cacheUrl stores an empty string as the value.
        return url != null &&
                mContext.getSharedPreferences(CACHE_NAME,
                        Context.MODE_PRIVATE).contains(url);
    }

    /**
     * 缓存该URL
     *
     * @param url
     */
    private void cacheUrl(String url) {
        if (url != null) {
            SharedPreferences sp = mContext.
                    getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(url, "");
            editor.apply();
        }
    }

    /**
     * 画loading图片
     *
     * @param bean 按其宽高绘制loading图片，并设置到对应位置的span里
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void drawLoadingImg(ImgBean bean) {
        if (bean != null) {
            // 初始化画布图片，指定图片宽高和配置
            Bitmap drawImg = Bitmap.createBitmap(bean.width, bean.height, Bitmap.Config.RGB_565);
            if (isFormula(bean.url)) {
                // 如果是formula的画，就把原图片画大小画一张白色的，没有loading图片
                Canvas canvas = new Canvas(drawImg);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(drawImg, 0, 0, null);
            } else {
                // 如果是其它的画，看情况判断loading图片是大还是小了，原则是不拉伸和显示最大范围
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeResource(
                        mContext.getResources(), R.drawable.loading_img, options);

                double scale = 1;
                // The icon is shrunk only when it is larger than the box in either dimension,
                // using the larger ratio. A 200x100 icon in a 100x100 box gives ratios 2 and 1, so
                // scale 2 and a 100x50 icon.
                if (bean.width < options.outWidth || bean.height < options.outHeight) {
                    double absWidth = (double) options.outWidth / bean.width;
                    double absHeight = (double) options.outHeight / bean.height;
                    if (absWidth > absHeight) {
                        // 以宽为准
                        scale = absWidth;
                    } else {
                        // 以高为准
                        scale = absHeight;
                    }
                }

                options.inScaled = true;
                // Setting inDensity to scale times the target density makes the decoder downscale
                // the resource by that factor while decoding.
                options.inDensity = (int) (getResources().getDisplayMetrics().densityDpi * scale);
                options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
                options.inJustDecodeBounds = false;
                Bitmap loadingBitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.loading_img, options);

                // 画loading图片
                Canvas canvas = new Canvas(drawImg);
                canvas.drawColor(Color.parseColor("#DFDFDF"));
                canvas.drawBitmap(drawImg, 0, 0, null);
                // Centres the icon on the grey box.
                canvas.drawBitmap(loadingBitmap, bean.width / 2f - loadingBitmap.getWidth() / 2f, bean.height / 2f - loadingBitmap.getHeight() / 2f, null);
            }

            // 将画好的数据设置到span里面去
            SpannableString spannableString = new SpannableString(getText());
            ImageSpan span = new YaoguoImageSpan(mContext, drawImg);
            spannableString.setSpan(span, bean.start, bean.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
    }

    /**
     * 清空URL缓存
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // Removes every recorded URL, so the next display of any image draws a placeholder and
        // loads it again.
        SharedPreferences sp = context.
                getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 设定图片长宽，并压缩
     *
     * @param imgBean
     * @return
     */
    private ImgBean sizeImgBean(ImgBean imgBean) {

        // Returns null for a null entry or URL. setImgSize then stores that null in the list, and
        // the later loops skip null entries.
        ImgBean newBean = null;

        if (imgBean != null && imgBean.url != null) {

            int[] size = new int[]{DEFAULT_SIZE, DEFAULT_SIZE};
            int scale = 0;

            if (isFormula(imgBean.url)) {

                // 长度缩小至55%
                scale = 55;
                // Formula images are never clickable and are shown at 55% of their hinted size.
                // For example, 200x80 becomes 110x44 with scale 55.
                imgBean.clickable = false;
                size = getSize(FLAG_FORMULA, imgBean.url);
                size[0] = size[0] * 55 / 100;
                size[1] = size[1] * 55 / 100;

            } else if (isNormal(imgBean.url)) {

                size = getSize(FLAG_NORMAL, imgBean.url);
                // Short normal images are scaled up to a height of 100. A 50x40 hint gives scale
                // 250 and a size of 125x100.
                if (size[1] < DEFAULT_SIZE) {
                    // 高度小于DEFAULT_SIZE时按比例放大到DEFAULT_SIZE，并算出缩放比例
                    scale = (int) ((double) DEFAULT_SIZE / (double) size[1] * 100);
                    size[0] = size[0] * DEFAULT_SIZE / size[1];
                    size[1] = DEFAULT_SIZE;
                }

            } else {
                // illegal picture
                imgBean.illegal = true;
            }

            // 如果宽度大于maxwidth则需要缩放到maxwidth
            if (mMaxWidth > 0 && size[0] > mMaxWidth) {
                // The width scale is combined with any earlier scale by multiplying the
                // percentages. A 600x200 image with a limit of 300 gets scale 50 and becomes
                // 300x100.
                int widthScale = (int) (((double) mMaxWidth / (double) size[0]) * 100);
                if (scale > 0) {
                    scale = scale * widthScale / 100;
                } else {
                    scale = widthScale;
                }
                size[1] = mMaxWidth * size[1] / size[0];
                size[0] = mMaxWidth;
            }

            // The percentage is appended only once, so a URL that already carries "!/scale/" is
            // left unchanged.
            if (scale > 0 && !imgBean.url.contains("!/scale/")) {
                imgBean.url = imgBean.url + "!/scale/" + scale;
            }

            imgBean.width = size[0];
            imgBean.height = size[1];
            newBean = imgBean;

        }

        return newBean;
    }

    /**
     * Advances through mImgList recursively. Cached entries wait for their async load to finish
     * before moving on, and the others get a placeholder synchronously. When the cursor passes the
     * end, the remaining uncached images are fetched.
     */
    private void showLoadingImgs() {

        if (mImgList != null && mImgList.size() != 0) {
            if (mIndex >= mImgList.size()) {
                showImgs();
                return;
            }
            final ImgBean bean = mImgList.get(mIndex);
            if (bean != null && bean.url != null) {
                // A cached URL is fetched immediately instead of drawing a placeholder. Its
                // listener advances the cursor on success or failure.
                if (isUrlCached(bean.url)) {
                    load(bean, new OnLoadListener() {
                        @Override
                        public void onComplete() {
                            mIndex++;
                            showLoadingImgs();
                        }
                    });
                } else {
                    drawLoadingImg(bean);
                    mIndex++;
                    showLoadingImgs();
                }
            } else {
                mIndex++;
                showLoadingImgs();
            }
        }

    }

    /**
     * Fetches the (scaled) URL after passing it through ServerSetting.apply. On success it
     * replaces the placeholder with the bitmap, adds a tap handler if allowed, and records the
     * URL.
     */
    private void load(final ImgBean imgBean, final OnLoadListener onLoadListener) {

        if (imgBean != null) {
            Glide.with(mContext).load(ServerSetting.apply(imgBean.url)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // Stops if setRichText has since replaced the list, so an old image is not
                    // placed into new text.
                    if (mImgList == null || !mImgList.contains(imgBean)) {
                        return;
                    }

                    Bitmap bitmap = resource;
                    int oldW = bitmap.getWidth();
                    int oldH = bitmap.getHeight();

                    if (imgBean.illegal) {
                        // illegal picture
                        Matrix matrix = new Matrix();
                        // Unrecognised images have no size hint, so the bitmap is stretched to the
                        // 100x100 box that sizeImgBean left for them.
                        matrix.postScale((float) DEFAULT_SIZE / (float) oldW, (float) DEFAULT_SIZE / (float) oldH);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldW, oldH, matrix, true);
                    }

                    SpannableString spannableString = new SpannableString(getText());
                    YaoguoImageSpan span = new YaoguoImageSpan(mContext, bitmap);
                    span.clickable = imgBean.clickable;
                    span.url = imgBean.url;
                    spannableString.setSpan(span, imgBean.start, imgBean.end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (mImgClickable && imgBean.clickable) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The trace engine enter and exit calls bracket the click, which
                                // opens ScaleImageActivity with the scaled URL.
                                NBSEventTraceEngine.onClickEventEnter(widget, this);
                                Intent intent = new Intent(mContext, ScaleImageActivity.class);
                                intent.putExtra("imgUrl", imgBean.url);
                                mContext.startActivity(intent);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        },
                                imgBean.start, imgBean.end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    setText(spannableString);

                    // Recording the URL makes later displays fetch it in the ordered first pass
                    // instead of drawing a placeholder.
                    cacheUrl(imgBean.url);
                    if (onLoadListener != null) {
                        onLoadListener.onComplete();
                    }

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (mImgList == null || !mImgList.contains(imgBean)) {
                        return;
                    }
                    // Only the sequential pass supplies a listener. Its failed entry gets a
                    // placeholder and the walk continues, while failures from showImgs leave the
                    // existing placeholder as it is.
                    if (onLoadListener != null) {
                        drawLoadingImg(imgBean);
                        onLoadListener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Runs after the sequential pass. It starts all uncached loads at once and without a listener,
     * so they finish in any order.
     */
    private void showImgs() {

        if (mImgList != null && mImgList.size() != 0) {
            for (ImgBean imgBean : mImgList) {
                if (imgBean != null && imgBean.url != null && !isUrlCached(imgBean.url)) {
                    // 加载还未缓存过的图片
                    load(imgBean, null);
                }
            }
        }

    }

    /**
     * TextView的自动分行，以列为基准做的自动排版
     *
     * @param tv
     * @return
     */
    public String autoSplitText(TextView tv) {
        // Works on any TextView passed in, not on this view. It rebuilds the text with explicit
        // line breaks wherever the measured width would overflow.
        String rawText = tv.getText().toString(); //原始文本
        Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // Uses the current laid-out width, so it needs to run after layout.
        float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");

        StringBuilder sbNewText = new StringBuilder();
        //循环处理每行
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;

                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    //测试式移动到下一个字符  
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;

                    // The lineWidth == chWidth case accepts a character that is too wide on its
                    // own at the start of a line. Without it, the loop would break and retry that
                    // character forever.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        //如果移动后超过了tvWidth，则记该字符之前手动换行，并把游标移回到该字符，继续循环  
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back makes the loop's ++cnt measure the same character again,
                        // now at the start of the new line.
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        //将文本末尾多余的换行去掉  
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    /**
     * 设置Span文字缩进
     */
    public void setTextIndent() {
        SpannableString spannableString = new SpannableString(getText());
        // Indents the first line of each paragraph by twice the text size and leaves the other
        // lines flush. It wraps getText() so existing image spans are kept.
        LeadingMarginSpan.Standard roundCorners = new LeadingMarginSpan.Standard((int) (this.getTextSize() * 2), 0);
        spannableString.setSpan(roundCorners, 0, getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setText(spannableString);
    }

    /**
     * Checked by setRichText when choosing the movement method, and by each load callback when it
     * completes. A change therefore affects only callbacks that complete afterwards.
     */
    public void setImgClickable(boolean imgClickable) {
        mImgClickable = imgClickable;
    }

}
