package presenter

import com.evbelor.modulemt53.ui.id.MT53CardPreviewActivity

/**
 * Presenter of the ID photo sheet preview; the screen does its own drawing.
 */
class CardPresenter(val view: MT53CardPreviewActivity)
