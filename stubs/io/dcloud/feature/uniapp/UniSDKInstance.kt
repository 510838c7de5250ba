// Stand-in for the uni-app host: the page instance that components belong to, with its context.
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context)
