/*
 * Shows a web page on a screen with a top bar. initView sets the bar title, wires the back button,
 * then loads url into an AgentWeb view that is built lazily on first use. The url and title fields
 * are filled from the launching intent by the matching Autowired injector, and an empty title
 * falls back to a string resource.
 */
package com.evbelor.lib_colorprt.ui.web

import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.just.agentweb.AgentWeb
import com.qmuiteam.qmui.widget.QMUITopBar

@Route(path = "/colorprt/WebActivity")
class WebActivity : BaseActivity() {

    @Autowired(name = "url")
    @JvmField
    var url: String? = null

    @Autowired(name = "title")
    @JvmField
    var title: String? = null

    /**
     * Built on first access, so the layout holding web_container must already be inflated by then;
     * in this class the first access is the loadUrl call in initView.
     */
    private val agentWeb: AgentWeb by lazy{
        val web = AgentWeb.with(this@WebActivity)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.web_container),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(ContextCompat.getColor(this@WebActivity, R.color.colorprt_app_color))
            .setMainFrameErrorView(R.layout.colorprt_web_view_error, -1)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .get()
        // Pinch zoom is allowed but the on-screen zoom buttons are hidden, pages keep DOM storage
        // and form data, and mixed HTTP content on HTTPS pages is handled in compatibility mode.
        web.agentWebSettings.webSettings.apply {
            setSupportZoom(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            blockNetworkImage = false
            domStorageEnabled = true
            saveFormData = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        web.webCreator.webView.requestFocusFromTouch()
        web
    }

    override fun getContentView(): Int = R.layout.colorprt_activity_web

    override fun initData() {

    }

    override fun initView() {
        // A null or empty title, for example when no "title" extra was passed, becomes the user
        // guide string.
        if (title.isNullOrEmpty()) title = baseContext.getString(R.string.colorprt_user_guide)
        findViewById<QMUITopBar>(R.id.topbar)!!.setTitle(title)
        findViewById<QMUITopBar>(R.id.topbar)
            .addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back)
            .setOnClickListener{
                onBackPressed()
            }
        agentWeb.urlLoader.loadUrl(url)
    }
}
