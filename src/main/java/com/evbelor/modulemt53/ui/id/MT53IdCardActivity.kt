/*
 * A screen where the user picks a photo size from two tabbed lists, common sizes and passport or
 * visa sizes, and then picks one gallery image to open the resize screen with. initData builds the
 * two SelectSize lists, wraps each in a TabContentFragment, and links a ViewPager and TabLayout to
 * them. onPageSelected keeps currentTab in step with the shown page. The next button reads the
 * chosen size from the fragment for currentTab, opens the picker, and routes the picked file
 * onward. sizeFragment and visaFragment are set only in initData and are read with !!, so initData
 * must have run before any page change or tap on next.
 */
package com.evbelor.modulemt53.ui.id

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.utils.MySandboxFileEngine
import com.evbelor.lib_colorprt.utils.PathUtil
import com.evbelor.lib_colorprt.utils.PictureSelectorProxy
import com.evbelor.lib_colorprt.utils.PictureSelectorUICreator
import com.evbelor.lib_colorprt.widget.GlideEngine
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.data.model.SelectSize
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/mt53/MT53IdCardActivity")
class MT53IdCardActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * Both stay null until initData builds them, and every later use dereferences them with !!.
     */
    private var sizeFragment: TabContentFragment? = null
    private var visaFragment: TabContentFragment? = null
    private var pagerAdapter: ContentPagerAdapter? = null
    /**
     * 0 is the common-size page and 1 the passport or visa page. Only onPageSelected changes it,
     * so it stays 0 until the user changes page. It is also sent as cardType.
     */
    private var currentTab = 0
    /**
     * The next button fills this and selectedSize from the active fragment just before opening the
     * gallery, and both are passed to the resize screen.
     */
    var size = 0
    var selectedSize: SelectSize? = null
    /**
     * Kept parallel with tabTitles: the adapter takes the page count from tabTitles and the pages
     * from this list by the same index, so both need the same length and order.
     */
    private var fragments = ArrayList<Fragment>()
    private var tabTitles = ArrayList<String>()
    private var sizeList = ArrayList<SelectSize>()

    /**
     * Holds the entries for the second tab. initData replaces it with a fresh list before filling
     * it.
     */
    private var visaSizeList = ArrayList<SelectSize>()

    // The tabs' fragments take their lists and the preview in their constructor, so the fragment
    // manager cannot rebuild them: the screen starts afresh and initData makes new ones.
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_idcard
    }

    /**
     * Each SelectSize pairs a list icon, title and background with sizeType and width and height
     * numbers. The subtitle is built by ColorPrintUtil from getIdCard(n), where n mostly equals
     * sizeType. The common list holds sizeTypes 1 to 5 in this order.
     */
    override fun initData() {
        sizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_small_one_inch,
                title = resources.getString(R.string.modulemt53_small_inch),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(1)),
                bg = R.drawable.pic_small_one_inch,
                sizeType = 1,
                width = 22.0f,
                height = 32.0f,
                cropImage = R.drawable.pic_crop_box_small_one_inch
            )
        )
        sizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_one_inch,
                title = resources.getString(R.string.modulemt53_inch),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(2)),
                bg = R.drawable.mt53_pic_one_inch,
                sizeType = 2,
                width = 25.0f,
                height = 35.0f,
                cropImage = R.drawable.pic_crop_box_one_inch
            )
        )

        sizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_big_one_inch,
                title = resources.getString(R.string.modulemt53_big_inch),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(3)),
                bg = R.drawable.pic_big_one_inch,
                sizeType = 3,
                width = 33.0f,
                height = 48.0f,
                cropImage = R.drawable.pic_crop_box_big_one_inch
            )
        )
        sizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_small_two_inches,
                title = resources.getString(R.string.modulemt53_small_two_inch),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(4)),
                bg = R.drawable.pic_small_two_inches,
                sizeType = 4,
                width = 35.0f,
                height = 45.0f,
                cropImage = R.drawable.pic_crop_box_small_two_inches
            )
        )
        sizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_two_inches,
                title = resources.getString(R.string.modulemt53_two_inch),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(5)),
                bg = R.drawable.pic_two_inches,
                sizeType = 5,
                width = 35.0f,
                height = 49.0f,
                cropImage = R.drawable.pic_crop_box_two_inches
            )
        )

        //=====================================sizeList end=================================================

        visaSizeList = java.util.ArrayList<SelectSize>()
        // The passport entry, sizeType 8, reuses the big one-inch background and crop box and has
        // the same 33 by 48 numbers as sizeType 3.
        visaSizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_passport,
                title = resources.getString(R.string.modulemt53_passport),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(8)),
                bg = R.drawable.pic_big_one_inch,
                sizeType = 8,
                width = 33.0f,
                height = 48.0f,
                cropImage = R.drawable.pic_crop_box_big_one_inch
            )
        )

        // The only square entry, 45 by 45, with its own crop box.
        visaSizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_japan_visa,
                title = resources.getString(R.string.modulemt53_japan_visa),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(6)),
                bg = R.drawable.pic_japan_visa,
                sizeType = 6,
                width = 45.0f,
                height = 45.0f,
                cropImage = R.drawable.pic_crop_box_japan_american_visa
            )
        )
        // sizeType 9 takes its subtitle from getIdCard(4) and reuses the small two-inch drawables
        // and 35 by 45 numbers, so it looks the same as sizeType 4 but routes with its own type.
        visaSizeList.add(
            SelectSize(
                img = R.drawable.cp4_icon_other_country_visa,
                title = resources.getString(R.string.modulemt53_other_visa),
                subTitle = ColorPrintUtil.getIdCardSize(ColorPrintUtil.getIdCard(4)),
                bg = R.drawable.pic_small_two_inches,
                sizeType = 9,
                width = 35.0f,
                height = 45.0f,
                cropImage = R.drawable.pic_crop_box_small_two_inches
            )
        )

        //=====================================visaSizeList end=================================================

        tabTitles = java.util.ArrayList<String>()
        // Title order sets page order: index 0 is the common sizes, matching sizeFragment added
        // first below.
        tabTitles.add(resources.getString(R.string.modulemt53_common_size))
        tabTitles.add(resources.getString(R.string.modulemt53_passport_size))
        fragments = java.util.ArrayList()
        // Both fragments get the same preview ImageView from this activity's layout.
        sizeFragment = TabContentFragment(sizeList, findViewById<ImageView>(R.id.iv_iamge))
        visaFragment = TabContentFragment(visaSizeList, findViewById<ImageView>(R.id.iv_iamge))
        fragments.add(sizeFragment!!)
        fragments.add(visaFragment!!)
        // The adapter hands back the already built instances from fragments instead of creating
        // pages itself.
        pagerAdapter = ContentPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_content).adapter = pagerAdapter
        // Registers this activity so that onPageSelected keeps currentTab updated.
        findViewById<ViewPager>(R.id.vp_content).setOnPageChangeListener(this)
        findViewById<TabLayout>(R.id.tl_tab).tabMode = TabLayout.MODE_SCROLLABLE
        // Normal and selected text are both black, so only the indicator colour set next marks the
        // selected tab.
        findViewById<TabLayout>(R.id.tl_tab).setTabTextColors(
            ContextCompat.getColor(this, R.color.black),
            ContextCompat.getColor(this, R.color.black)
        )
        findViewById<TabLayout>(R.id.tl_tab).setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                R.color.app_color
            )
        )
        ViewCompat.setElevation(findViewById<TabLayout>(R.id.tl_tab), 10f)
        // Creates the tabs from the adapter's page titles, so it has to come after the adapter is
        // set on the pager.
        findViewById<TabLayout>(R.id.tl_tab).setupWithViewPager(findViewById(R.id.vp_content))
    }

    /***
     * 统一的标题栏
     */
    fun initTopBar() {
        // Tints the status bar to match the title bar. setLightMode then asks for dark status bar
        // icons on that background.
        StatusBarUtil.setColor(
            this,
            ContextCompat.getColor(this, R.color.app_title_bar_color), 0
        )
        StatusBarUtil.setLightMode(this)

        findViewById<QMUITopBar>(R.id.topbar).run {
            setTitle(R.string.modulemt53_select_type)
            // 后退
            addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back)
                .setOnClickListener {
                    finish()
                }
            // 进入编辑界面，打开图库
            addRightImageButton(R.drawable.ic_nav_btn_next, R.id.modulemt53_tabbar_btn_next)
                .setOnClickListener {
                    // Only pages 0 and 1 exist. Any other value would leave size and selectedSize
                    // as they were from an earlier tap.
                    when (currentTab) {
                        0 -> {
                            size = sizeFragment!!.getSize()
                            selectedSize = sizeFragment!!.getSelectSize()
                        }
                        1 -> {
                            size = visaFragment!!.getSize()
                            selectedSize = visaFragment!!.getSelectSize()
                        }
                    }
                    // Limits the picker to images, portrait, and a single selection that returns
                    // on the first tap, so onResult receives one item.
                    PictureSelector
                        .create(this@MT53IdCardActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createEngine())
                        .setSandboxFileEngine(MySandboxFileEngine.createEngine())
                        .setQueryFilterListener {
                            // Which gallery entries are listed is left to PictureSelectorProxy.
                            PictureSelectorProxy.queryFilter(
                                it
                            )
                        }
                        .setSelectorUIStyle(PictureSelectorUICreator.get(baseContext))
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(selectList: ArrayList<LocalMedia>) {
                                // Index 0 is the only item under single-selection mode. Its real
                                // path, the chosen size, the tab index and the SelectSize go to
                                // the resize screen.
                                ARouter.getInstance()
                                    .build("/mt53/MT53ResizeCardActivity")
                                    .withString("filePath", PathUtil.getRealPath(selectList[0]))
                                    .withInt("size", size)
                                    .withInt("cardType", currentTab)// 0是证件照 1是签证
                                    .withSerializable("selectsize", selectedSize)
                                    .navigation()
                            }

                            // Cancelling keeps the user on this screen, and the values read on
                            // this tap stay in size and selectedSize.
                            override fun onCancel() {}
                        })
                }
            // Hides the divider line under the top bar.
            setBottomDividerAlpha(0)
        }
    }

    /**
     * Only the top bar is built here. The tabs and pager are wired in initData.
     */
    override fun initView() {
        initTopBar()
    }

    /**
     * Scroll state and offsets are not used; only onPageSelected matters here.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Runs when the user swipes or taps a tab to a new page. It records the page for the next
     * button and refreshes that page's fragment.
     */
    override fun onPageSelected(position: Int) {
        currentTab = position
        when (position) {
            //0 证件照
            0 -> {
                sizeFragment!!.refresh()
            }
            //1 签证
            1 -> {
                visaFragment!!.refresh()
            }
        }
    }


    /**
     * Inner so that it reads the activity's fragments and tabTitles lists directly.
     */
    inner class ContentPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            // The count comes from tabTitles while getItem indexes fragments, so a title without a
            // matching fragment would fail when its page is requested.
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position]
        }

    }
}
