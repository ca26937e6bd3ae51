/*
 * Holds the feedback screen's state and runs a two-step upload. First the picked images' real
 * paths go to uploadQiNiu. The string it returns is then passed to realUpload along with the
 * device model, SDK version name and app version name. Each step publishes Resource loading,
 * success or error values on feedbackEvent, which the fragment observes.
 */
package com.evbelor.lib_colorprt.ui.feedback.content

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.utils.PathUtil
import com.evbelor.lib_colorprt.data.repository.ColorPrtRepository
import com.evbelor.lib_colorprt.ext.action
import com.evbelor.lib_colorprt.ext.async
import com.luck.picture.lib.entity.LocalMedia
import resource.Resource

class FeedbackContentViewModel(private val colorPrtRepository: ColorPrtRepository):ViewModel() {

    //图片列表
    val feedbackImageList = MutableLiveData<ArrayList<LocalMedia>>()

    /**
     * Loading is posted once per step as each subscribes; success is posted only after the second
     * step returns code 200.
     */
    val feedbackEvent = MutableLiveData<Resource<Any>>()

    init {
        // Set at construction so the fragment's non-null reads of value hold from the start.
        feedbackImageList.value = ArrayList()
    }

    /**
     * A reply with code 200 posts success with null data. Any other code posts the reply's msg as
     * the error. A failed call posts its own error.
     */
    private fun realUpload(appId:String,feedBackType:Int,contacts:String,content: String, images:String){
        val mContent = StringUtils.null2Length0(content)
        val feedbackUpload = colorPrtRepository.feedbackUpload(
            appId, contacts,contacts, feedBackType, mContent,
            Build.MODEL, DeviceUtils.getSDKVersionName(), AppUtils.getAppVersionName(), images
        ).async().doOnSubscribe {
                feedbackEvent.value = Resource.loading(R.string.colorprt_commit_ing)
            }
        feedbackUpload.action({
            if(it.code == 200){
                feedbackEvent.value = Resource.success(null)
            }else{
                feedbackEvent.value = Resource.error(it.msg!!,null)
            }
        },{
            feedbackEvent.value = Resource.error(it,null)
        })
    }


    /**
     * Paths keep the list order. An empty image list still calls uploadQiNiu, with an empty path
     * list.
     */
    fun commit(feedBackType:Int,contacts: String,content: String){
        val imagePaths = ArrayList<String>()
        feedbackImageList.value?.let {media ->
                    media.forEach { localMedia ->
                        imagePaths.add(PathUtil.getRealPath(localMedia))
                    }
        }

        colorPrtRepository.uploadQiNiu(imagePaths).async().doOnSubscribe {
            feedbackEvent.value = Resource.loading(R.string.colorprt_commit_ing)
        }.action({ images ->
            // 开发者的appId
            realUpload("YOUR_APP_ID",feedBackType,contacts,content,images)
        },{
            feedbackEvent.value = Resource.error(it,null)
        })
    }

    /**
     * Contacts must be non-null and not blank, while content only needs to be non-null and
     * non-empty. So ("  ", "x") gives false, and ("123", " ") gives true.
     */
    fun enableCommit(contacts:String?,content:String?):Boolean{
        contacts?: return false
        contacts.isBlank().let {
            if(it){
                return false
            }
        }

        content?: return false
        if(content.length == 0) return false
        return true
    }

}
