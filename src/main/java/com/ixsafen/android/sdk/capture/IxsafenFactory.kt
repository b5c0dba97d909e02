package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixsafen.android.sdk.capture.ui.IxsafenSplashActivity

class IxsafenFactory private constructor(context: Context) {
    val client: Ixsafen = object : Ixsafen {
        override fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig) {
            val intent = Intent(activity, IxsafenSplashActivity::class.java).putExtra(IxsafenConfig.KEY_CONFIG, config)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = IxsafenFactory(context.applicationContext ?: context)
    }
}
