/*
 * A printer picker: a swipeable pager shows one card per printer model, dots track and jump
 * between pages, and an add button takes the colour of the current card. Tapping a card or the add
 * button saves that model through ColorPrintUtil and routes to that model's main screen. The list
 * printerTypes is filled once in initViewPager and read by the adapter, the indicator and both
 * click handlers, so its order defines page order everywhere. initView builds the bar and pager
 * first, then asks for storage permission and closes the screen if it is refused. A two-page
 * first-run guide points at the add button.
 */
package com.evbelor.dophoto.ui

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.dophoto.R
import com.evbelor.dophoto.adapter.ZoomOutPageTransformer
import com.evbelor.lib_colorprt.utils.ColorPrintUtil

import kotlinx.android.synthetic.main.activity_select_printer.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

import com.tbruyelle.rxpermissions2.RxPermissions

@Route(path = "/dophoto/SelectPrinterActivity")
class SelectPrinterActivity : BaseActivity() {
    /**
     * Ordered model names: index i is pager page i and indicator dot i, and the adapter holds this
     * same list object.
     */
    val printerTypes: ArrayList<String> = ArrayList()

    override fun getContentView(): Int {
        return R.layout.activity_select_printer
    }

    override fun initData() {
    }

    fun initTopBar() {
        // The window must draw system bar backgrounds, or the transparent statusBarColor set next
        // has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT


        window.decorView.run {
            // OR-ing keeps any flags already set and adds the one that gives dark status bar icons
            // for a light background.
            systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        // 创建一个 TextView
        val topbarTextView = TextView(baseContext).apply {
            text = "G&G PHOTO"
            setTextColor(ContextCompat.getColor(baseContext, R.color.black))
            textSize = 14f
        }


        topbar.setCenterView(topbarTextView)
        topbar.setBottomDividerAlpha(0)



    }

    override fun initView() {
        initTopBar()
        initViewPager()
        // Runs after the pager is built; the subscriber gets true only if both storage permissions
        // are granted, and false closes the screen.
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                onPermissionResult(
                    granted
                )
            }
    }

    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            finish()
        }
    }

    /**
     * Reads printerTypes.size, so it must run after initViewPager has filled the list; with the
     * four models added there, it draws four dots.
     */
    fun initIndicator() {
        val circleNavigator = CircleNavigator(this)
        circleNavigator.isFollowTouch = true
        circleNavigator.circleCount = printerTypes.size
        circleNavigator.circleColor = Color.GRAY
        circleNavigator.setCircleClickListener { index ->
            selectPage(index)
        }
        magic_indicator.navigator = circleNavigator
        // Binding forwards pager scroll and selection events to the indicator, so the highlighted
        // dot follows swipes.
        ViewPagerHelper.bind(magic_indicator, viewpager)
    }

    fun initViewPager() {
        // The order of these adds is the page order: CP2000 is page 0 and ColorPrintUtil.MT53 is
        // page 3.
        printerTypes.add("CP2000")
        printerTypes.add("CP4000")
        printerTypes.add("CP4000L")
        printerTypes.add(ColorPrintUtil.MT53)
        val pagerAdapter = PrinterAdapter(
            this,
            printerTypes
        )
        // Passing true draws pages from last to first while the zoom-out transform runs.
        viewpager.setPageTransformer(true, ZoomOutPageTransformer())
        // A limit equal to the page count keeps every created card alive, so instantiateItem is
        // not run again when swiping back.
        viewpager.offscreenPageLimit = printerTypes.size
        viewpager.adapter = pagerAdapter
        initIndicator()
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Recolours the add button to match the card of the newly selected model; a name with
            // no branch keeps the previous icon.
            override fun onPageSelected(position: Int) {

                when (printerTypes[position]) {
                    ColorPrintUtil.MT53 -> {
                        iv_add.setImageResource(R.drawable.icon_add_yellow)
                    }
                    "CP4000L" -> {
                        iv_add.setImageResource(R.drawable.icon_add_blue)
                    }
                    "CP2000" -> {
                        iv_add.setImageResource(R.drawable.icon_add_green)
                    }
                    "CP4000" -> {
                        iv_add.setImageResource(R.drawable.icon_add_sky_blue)
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        iv_add.setOnClickListener {

            // The type is saved before routing, even for a name that matches no branch below and
            // so opens nothing.
            ColorPrintUtil.saveType(printerTypes[viewpager.currentItem])
            when (printerTypes[viewpager.currentItem]) {
                ColorPrintUtil.CP2000 -> {
                    ARouter.getInstance().build("/cp2/CP2MainActivity").navigation()
                }
                ColorPrintUtil.CP4000 -> {
                    ARouter.getInstance().build("/cp4/CP4MainActivity").navigation()
                }
                ColorPrintUtil.CP4000L -> {
                    ARouter.getInstance().build("/cp4/CP4LMainActivity").navigation()
                }

                ColorPrintUtil.MT53 -> {
                    ARouter.getInstance().build("/mt53/MT53MainActivity").navigation()
                }
            }
        }
        // Declared before the options so the click lambda can capture it; the lambda only reads it
        // on a click, after the assignment below has run.
        var controller: Controller? = null
        // 点击高亮区域时切换到第二页引导
        val highlightOptions = HighlightOptions.Builder()
            .setOnClickListener { controller?.showPage(1) }
            .build()
        // Page 0 circles the add button beside its tip layout, and a click there advances to page
        // 1, which shows a plain layout. Both pages close on a tap anywhere.
        controller = NewbieGuide.with(this).setLabel("guide_select_printer")
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(iv_add, HighLight.Shape.CIRCLE, 0, 20, highlightOptions)
                    .setLayoutRes(R.layout.view_guide_select_printer_2).setEverywhereCancelable(true)
            )
            .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.view_guide_select_printer).setEverywhereCancelable(true))
            .build()


        controller?.show()
    }

    private fun selectPage(index: Int) {
        viewpager.currentItem = index
    }

    /**
     * items is the same list object as printerTypes, not a copy. Later changes to it show up
     * here only after the ViewPager is told the data changed.
     */
    class PrinterAdapter(private val context: Context, printerTypes: ArrayList<String>) :
        PagerAdapter() {
        private val items: List<String> = printerTypes

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Each page object is the inflated view itself, so the object passed in is the view to
            // detach.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with no parent, so the container's default layout params apply once the
            // view is added below.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_printer, null)
            val rl_item: RelativeLayout = itemView.findViewById(R.id.rl_item)
            val iv_printer: ImageView = itemView.findViewById(R.id.iv_printer)
            val tv_printer_name: TextView = itemView.findViewById(R.id.tv_printer_name)
            val tv_printer_desc: TextView = itemView.findViewById(R.id.tv_printer_desc)
            val btn_buy: Button = itemView.findViewById(R.id.btn_buy)
            // The buy button only shows a short notice and opens nothing.
            btn_buy.setOnClickListener {
                showDevelopingToast(it)
            }

            // position is captured when the page is built and used to index items when the card is
            // clicked.
            rl_item.setOnClickListener {
                onItemClick(position)
            }

            // A name outside these four branches keeps the layout's default background, image and
            // text.
            when (items[position]) {
                "CP2000" -> {
                    rl_item.setBackgroundResource(R.drawable.bg_card_green)
                    iv_printer.setImageResource(R.drawable.cp2_icon_printer)
                    tv_printer_name.setText(R.string.cp2000_name)
                    tv_printer_desc.setText(R.string.cp2000_desc)
                }
                "CP4000" -> {
                    rl_item.setBackgroundResource(R.drawable.bg_card_sky_blue)
                    iv_printer.setImageResource(R.drawable.cp4_icon_printer)
                    tv_printer_name.setText(R.string.cp4000_name)
                    tv_printer_desc.setText(R.string.cp4000_desc)
                }

                "CP4000L" -> {
                    rl_item.setBackgroundResource(R.drawable.bg_card_blue)
                    iv_printer.setImageResource(R.drawable.cp4l_icon_printer)
                    tv_printer_name.setText(R.string.cp4000l_name)
                    tv_printer_desc.setText(R.string.cp4000l_desc)
                }

                ColorPrintUtil.MT53 -> {
                    rl_item.setBackgroundResource(R.drawable.bg_card_redbrown)
                    iv_printer.setImageResource(R.drawable.icon_printer_mt53)
                    tv_printer_name.setText(R.string.mt53_name)
                    tv_printer_desc.setText(R.string.mt53_desc)
                }
            }

            // The view must be attached here and the same instance returned, because
            // isViewFromObject matches pages by identity.
            container.addView(itemView)
            return itemView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        private fun showDevelopingToast(v: View) {
            ToastUtils.showShort(R.string.developing)
        }

        /**
         * Saves the tapped model and then opens its main screen. CP4000 and CP4000L share the cp4
         * route group but open different activities.
         */
        private fun onItemClick(position: Int) {
            ColorPrintUtil.saveType(items[position])
            when (items[position]) {
                ColorPrintUtil.CP2000 -> {
                    ARouter.getInstance().build("/cp2/CP2MainActivity").navigation()
                }
                ColorPrintUtil.CP4000 -> {
                    ARouter.getInstance().build("/cp4/CP4MainActivity").navigation()
                }
                ColorPrintUtil.CP4000L -> {
                    ARouter.getInstance().build("/cp4/CP4LMainActivity").navigation()
                }

                ColorPrintUtil.MT53 -> {
                    ARouter.getInstance().build("/mt53/MT53MainActivity").navigation()
                }
            }
        }

    }


}
