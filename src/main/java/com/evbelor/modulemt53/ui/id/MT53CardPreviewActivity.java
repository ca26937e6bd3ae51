/*
 * Shows a print preview of a photo laid out as one, two or four copies inside dashed guides, on a
 * content area sized 640:960, then saves a snapshot of that area and passes its path on. initView
 * reads the chosen size and photo path from the intent, then waits for the first layout pass to
 * size the content area, build a bitmap-backed canvas shown in a background ImageView, and call
 * drawCardLayout. Each draw method adds ImageViews holding the photo and strokes dashed outlines
 * onto the shared canvas. The print button snapshots the layout, turns a landscape snapshot
 * upright, saves it as JPEG and routes to the connect screen. onDestroy recycles the three
 * bitmaps.
 */
package com.evbelor.modulemt53.ui.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evbelor.base.base.BaseActivity;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.data.model.SelectSize;
import com.qmuiteam.qmui.widget.QMUITopBar;

import download.StoragePaths;

import com.jaeger.library.StatusBarUtil;

import presenter.CardPresenter;

@Route(path = "/mt53/MT53CardPreviewActivity")
public class MT53CardPreviewActivity extends BaseActivity {

    public QMUITopBar topBar;
    public Context context;
    public RelativeLayout contentLayout;
    public String savedPath;
    public String filePath;
    /**
     * Stroke paint shared by every draw method; built in initPaint before any drawing happens.
     */
    public Paint dashPaint;
    /**
     * Backing bitmap for canvas, sized to the content area so canvas coordinates equal content
     * pixels.
     */
    public Bitmap canvasBitmap;
    public Bitmap cacheBitmap;
    /**
     * Photo decoded from filePath; every copy's ImageView in a layout shows this same bitmap.
     */
    public Bitmap previewBitmap;

    public int cardType;
    public float cardWidthMm;
    public float cardHeightMm;

    //内容区尺寸（px）
    public int contentWidth;
    /**
     * Always 1.5 times contentWidth, set in the first layout callback; zero before it.
     */
    public int contentHeight;

    /**
     * Null until the first layout pass, so the draw methods may only run from that callback.
     */
    public Canvas canvas;

    public CardPresenter presenter;

    @Override
    public int getContentView() {
        return R.layout.modulemt53_activity_print_card_preview;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // initTopBar must run first: it sets context and contentLayout, which initPaint and the
        // listener below both use.
        initTopBar();
        presenter = new CardPresenter(this);
        // The intent must carry a SelectSize under "selectsize" and the photo path under
        // "filePath".
        SelectSize selectSize = (SelectSize) getIntent().getSerializableExtra("selectsize");
        cardType = selectSize.getSizeType();
        filePath = getIntent().getStringExtra("filePath");
        initPaint();
        //计算内容区UI宽高
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the sizing and drawing run once; later layout passes
                // would otherwise add another set of views each time.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Example: a 1080 px wide layout at density 3 gives 1080 - 30*2 = 1020, and the
                // height line gives 1020*960/640 = 1530.
                contentWidth = contentLayout.getWidth() - SizeUtils.dp2px(10.0F) * 2;
                contentHeight = contentWidth * 960 / 640;

                // The cast needs contentLayout's parent to be a FrameLayout. The params are
                // changed in place; the addView below requests a new layout, which applies this
                // size.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                params.width = contentWidth;
                params.height = contentHeight;

                canvasBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);

                // Added before the draw methods run, so the dashed guides sit beneath the photo
                // views added later.
                ImageView guideView = new ImageView(context);
                guideView.setImageBitmap(canvasBitmap);
                contentLayout.addView(guideView);

                //根据所选紙張大小排版
                drawCardLayout(cardType);
                // The dashed paths are drawn into the bitmap after it was set on guideView, so a
                // redraw is needed to show them.
                contentLayout.invalidate();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 goes on, forwarding the path last stored by the print
        // button.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            ARouter.getInstance().build("/mt53/MT53PrintActivity").withSerializable("filePath",savedPath).navigation();
        }
    }

    @Override
    public void onDestroy() {
        // The canvas draws into canvasBitmap, so it is dropped with it; the isRecycled checks keep
        // a bitmap from being recycled twice.
        if (canvasBitmap != null && !canvasBitmap.isRecycled()){
            canvas = null;
            canvasBitmap.recycle();
            canvasBitmap = null;
        }

        if (cacheBitmap != null && !cacheBitmap.isRecycled()){
            cacheBitmap.recycle();
            cacheBitmap= null;
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()){
            previewBitmap.recycle();
            previewBitmap= null;
        }

        super.onDestroy();
    }

    public void initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.app_title_bar_color),0);
        StatusBarUtil.setLightMode(this);
        cardWidthMm = 50f;
        cardHeightMm = 76f;
        context = this;

        topBar = findViewById(R.id.topbar);
        contentLayout = findViewById(R.id.layout_content);

        topBar.setTitle(R.string.modulemt53_print_preview);

        View backButton = topBar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MT53CardPreviewActivity.this.finish();
            }
        });

        View printButton = topBar.addRightImageButton(R.drawable.nav_btn_print, R.id.modulemt53_tabbar_btn_print);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //截图UI内容，横图旋转为竖图后保存
                contentLayout.setDrawingCacheEnabled(true);
                contentLayout.buildDrawingCache();
                cacheBitmap = contentLayout.getDrawingCache();
                // Only a landscape snapshot is turned 90 degrees about its centre; for example
                // 1530x1020 becomes 1020x1530.
                if(cacheBitmap!=null && cacheBitmap.getWidth()>cacheBitmap.getHeight()){
                    cacheBitmap = ImageUtils.rotate(cacheBitmap, 90, cacheBitmap.getWidth() / 2f, cacheBitmap.getHeight() / 2f);
                }

                // The millisecond timestamp keeps names apart; savedPath is kept for
                // onActivityResult.
                savedPath = StoragePaths.INSTANCE.getPicDir() + "/mt53_cardprv_" + System.currentTimeMillis() +".jpg";
                ImageUtils.save(cacheBitmap, savedPath, Bitmap.CompressFormat.JPEG);
                ARouter.getInstance().build("/mt53/MT53ConnectActivity")
                        .withSerializable("filePath",savedPath).navigation();

            }
        });

        topBar.setBottomDividerAlpha(0);
    }


    public final void initPaint() {
        dashPaint = new Paint();
        //设置虚线的间隔和点的长度
        DashPathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(ContextCompat.getColor(context,R.color.app_color_dash_gray));
        dashPaint.setStrokeWidth(1f);
        dashPaint.setStyle(Paint.Style.STROKE);//不填充
        dashPaint.setSubpixelText(true);
        dashPaint.setPathEffect(effects);
    }

    /**
     * 名片
     * @param type
     */
    public final void drawSingleCard(int type) {

        float tempW;
        float tempH;
        // Only types 6 and 7 reach here from drawCardLayout, so the 33x48 fallback applies to
        // direct calls only.
        if (type == 6) {
            tempW = 45;
            tempH = 45;
        } else if (type == 7) {
            tempW = 51;
            tempH = 51;
        } else {
            tempW = 33;
            tempH = 48;
        }

        //名片尺寸（单位px）
        float cardWidthPT = 11.8f * contentWidth / 640f;
        float cardHeightPT = 11.8f * contentHeight / 960f;

        //名片尺寸（单位px）
        float cardW = cardWidthPT * tempW;
        float cardH = cardHeightPT * tempH;

        // The photo is decoded scaled down to fit about 640x960, keeping memory bounded.
        previewBitmap = ImageUtils.getBitmap(filePath, 640, 960);

        int margin = SizeUtils.dp2px(10.0F);
        //长方形虚线框
        int startX = (int)(contentWidth-cardW)/2;
        int startY = (int)(contentHeight-cardH)/2;

        ImageView subImg = new ImageView(context);
        // Width is cardH and height cardW; for the square sizes 6 and 7 these are nearly equal,
        // and the view is centred.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) cardH, (int) cardW);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        subImg.setLayoutParams(param);
        subImg.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg);

        Path path = new Path();
        // The frame sits margin/2 outside the card on every side and is symmetric about the
        // content centre.
        path.moveTo(startX-margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,contentHeight-startY+margin/2);
        path.lineTo(startX-margin/2,contentHeight-startY+margin/2);
        path.close();
        canvas.drawPath(path, dashPaint);

    }

    public final void drawDoubleCard(int type) {

        float tempW;
        float tempH;
        // Types 3 and 8 fall to the 33x48 default.
        if (type == 2) {
            tempW = 25;
            tempH = 35;
        } else if (type == 4 || type == 9) {
            tempW = 35;
            tempH = 45;
        } else if (type == 5) {
            tempW = 35;
            tempH = 49;
        } else {
            tempW = 33;
            tempH = 48;
        }

        //名片尺寸（单位px）
        float cardWidthPT = 11.8f * contentWidth / 640f;
        float cardHeightPT = 11.8f * contentHeight / 960f;

        //正轴式名片尺寸（单位px）
        float cardW = cardWidthPT * tempW;
        float cardH = cardHeightPT * tempH;

        previewBitmap = ImageUtils.getBitmap(filePath, 640, 960);
        // The photo is turned 90 degrees so it fills a slot that is cardH wide and cardW tall.
        previewBitmap = ImageUtils.rotate(previewBitmap, 90, (previewBitmap.getWidth()) / 2f, (previewBitmap.getHeight()) / 2f);

        int margin = SizeUtils.dp2px(20.0F);
        //长方形虚线框
        int startX = (int)(contentWidth-cardH)/2;
        // Centres two stacked slots plus the gap. With contentWidth 1020 and type 2: cardW ≈
        // 470.2, margin 60, so (int)(1530 - 940.4 - 60) = 529, and startY = 264.
        int startY = (int)(contentHeight-cardW*2-margin)/2;

        ImageView subImg = new ImageView(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) cardH, (int) cardW);
        // The first copy is placed by topMargin and centred horizontally; the second sits BELOW
        // it, which is why the first needs a generated id.
        param.topMargin = startY;
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subImg.setId(View.generateViewId());
        subImg.setLayoutParams(param);
        subImg.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg);

        ImageView subImg2 = new ImageView(context);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int) cardH, (int) cardW);
        param2.topMargin = margin;
        param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param2.addRule(RelativeLayout.BELOW,subImg.getId());
        subImg2.setLayoutParams(param2);
        subImg2.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg2);

        Path path = new Path();
        path.moveTo(startX-margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,contentHeight-startY+margin/2);
        path.lineTo(startX-margin/2,contentHeight-startY+margin/2);
        path.close();
        // The divider at half height falls in the middle of the gap, because the stack is centred
        // vertically.
        path.moveTo(startX-margin/2,contentHeight/2);
        path.lineTo(contentWidth-startX+margin/2,contentHeight/2);
        canvas.drawPath(path, dashPaint);

    }

    public final void drawQuadCard(int type) {

        // Every type sent here uses the same 22x32 size.
        float tempW = 22;
        float tempH = 32;
        //名片尺寸（单位px）
        float cardWidthPT = 11.8f * contentWidth / 640f;
        float cardHeightPT = 11.8f * contentHeight / 960f;

        //名片尺寸（单位px）
        float cardW = cardWidthPT * tempW;
        float cardH = cardHeightPT * tempH;

        LogUtils.i(cardW+"x"+cardH);

        //长方形虚线框
        previewBitmap = ImageUtils.getBitmap(filePath, 640, 960);
        int margin = SizeUtils.dp2px(10.0F);
        // Centres two columns plus the gap. With contentWidth 1020: cardW ≈ 413.7, margin 30, so
        // (int)(1020 - 827.4 - 30) = 162, and startX = 81.
        int startX = (int)(contentWidth-cardW*2-margin)/2;
        int startY = (int)(contentHeight-cardH*2-margin)/2;

        LogUtils.i("margin == " + margin);
        ImageView subImg = new ImageView(context);
        // Unlike drawDoubleCard, the width here is cardW and the height cardH, because the photo
        // is not rotated.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) cardW, (int) cardH);
        param.leftMargin = startX;
        param.topMargin = startY;
        subImg.setId(View.generateViewId());
        subImg.setLayoutParams(param);
        subImg.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg);

        ImageView subImg2 = new ImageView(context);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int) cardW, (int) cardH);
        // RIGHT_OF plus leftMargin puts the copy one gap to the right of the first; the same
        // startY keeps the row aligned.
        param2.addRule(RelativeLayout.RIGHT_OF,subImg.getId());
        param2.leftMargin = margin;
        param2.topMargin = startY;
        subImg2.setLayoutParams(param2);
        subImg2.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg2);

        ImageView subImg3 = new ImageView(context);
        param2 = new RelativeLayout.LayoutParams((int) cardW, (int) cardH);
        // The second row anchors to the first copy's id, so subImg must have its id before these
        // rules resolve.
        param2.addRule(RelativeLayout.BELOW,subImg.getId());
        param2.leftMargin = startX;
        param2.topMargin = margin;
        subImg3.setId(View.generateViewId());
        subImg3.setLayoutParams(param2);
        subImg3.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg3);

        ImageView subImg4 = new ImageView(context);
        param2 = new RelativeLayout.LayoutParams((int) cardW, (int) cardH);
        // Placed right of the third copy and below the first, giving the bottom-right cell with
        // gaps on both sides.
        param2.addRule(RelativeLayout.RIGHT_OF,subImg3.getId());
        param2.addRule(RelativeLayout.BELOW,subImg.getId());
        param2.leftMargin = margin;
        param2.topMargin = margin;
        subImg4.setLayoutParams(param2);
        subImg4.setImageBitmap(previewBitmap);
        contentLayout.addView(subImg4);

        Path path = new Path();
        path.moveTo(startX-margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,startY-margin/2);
        path.lineTo(contentWidth-startX+margin/2,contentHeight-startY+margin/2);
        path.lineTo(startX-margin/2,contentHeight-startY+margin/2);
        path.close();
        // These two dividers cross at the content centre, splitting the frame into four cells.
        path.moveTo(contentWidth/2,startY-margin/2);
        path.lineTo(contentWidth/2,contentHeight-startY+margin/2);
        path.moveTo(startX-margin/2,contentHeight/2);
        path.lineTo(contentWidth-startX+margin/2,contentHeight/2);
        canvas.drawPath(path, dashPaint);

    }

    public final void drawCardLayout(int cardType) {
        //根据选择的打印大小，调用对应的排版算法
        switch (cardType){
            case 1:
                drawQuadCard(cardType);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
                drawDoubleCard(cardType);
                break;
            case 6:
            case 7:
                drawSingleCard(cardType);
                break;
            default:
                break;
        }
    }

}
