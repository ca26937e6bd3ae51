/*
 * Turns each auto-print state code that the printer callback reports into an ordered broadcast, so
 * parts of the app following an automatic print job can react by action name. The listener keeps
 * no state and holds the service only to send through it, so each code yields at most one
 * broadcast whatever came before. Every action shares the com.evbelor.modulemt53.service prefix
 * and carries no extras.
 */
package com.evbelor.modulemt53.service

import android.content.Intent
import callback.AutoPrintCallback

class AutoPrintListener(private val srv: MT53PrintService) : AutoPrintCallback {
    /**
     * The byte is widened to Int for each test, and the codes 0 to 16 each select one action; for
     * example 3 sends ACTION_AUTO_PR_Print_Y and 8 sends ACTION_AUTO_PR_Failed. Any other value,
     * including a negative byte, matches no branch and sends nothing.
     */
    override fun onAutoPrintState(mode: Byte) {
        if (mode.toInt() == 0){
            // The null receiver permission lets any registered receiver get it, and because it is
            // ordered, receivers get it one at a time and any one may abort it.
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Idle"),null)
        }else if (mode.toInt() == 1){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Ready"),null)
        }else if (mode.toInt() == 2){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Start"),null)
        }else if (mode.toInt() == 3){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Print_Y"),null)
        }else if (mode.toInt() == 4){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Print_M"),null)
        }else if (mode.toInt() == 5){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Print_C"),null)
        }else if (mode.toInt() == 6){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Print_P"),null)
        }else if (mode.toInt() == 7){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Finish"),null)
        }else if (mode.toInt() == 8){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Failed"),null)
        }else if (mode.toInt() == 9){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_RibbonFailed"),null)
        }else if (mode.toInt() == 10){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperFailed"),null)
        }else if (mode.toInt() == 11){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperJam"),null)
        }else if (mode.toInt() == 12){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_DataTimeOut"),null)
        }else if (mode.toInt() == 13){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_SMARTSEET"),null)
        }else if (mode.toInt() == 14){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PAPERFEED"),null)
        }else if (mode.toInt() == 15){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PREHEAT"),null)
        }else if (mode.toInt() == 16){
            srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_AUTO_PR_OVERTEMP"),null)
        }


    }
}
