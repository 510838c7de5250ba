// Stand-in for the uni-app host: the container a component is mounted in.
package io.dcloud.feature.uniapp.ui.component

import android.view.ViewGroup

open class AbsVContainer<T : ViewGroup>(val hostView: T? = null)
