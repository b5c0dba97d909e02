package app.viewcontroller

import android.view.View
import app.screens2.BaseScreen
import app.screens2.ScreenStackController
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.api.RequestParams
import com.gardafen.members.sdk.api.UrlResponse
import com.gardafen.members.sdk.data.Screen

interface VcDataProvider {
    fun getBaseScreen(): BaseScreen
    fun getCurrentScreen(): BaseScreen
    fun getMainActivity(): MainActivity
    fun getMainActivity2(): MainActivity2
    fun getScreenStackController(): ScreenStackController
    fun getScreen(): Screen
    fun getRequest(): RequestParams?
    fun setRequest(request: RequestParams)
    fun getRequestParams(): RequestParams?
    fun getSharedParams(): HashMap<String, Any?>
    fun getUrlResponse(): UrlResponse?
    fun getViewsByName(): LinkedHashMap<String, View>
}
