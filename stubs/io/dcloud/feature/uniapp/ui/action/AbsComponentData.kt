// Stand-in for the uni-app host: the data a component is created from (its props as the page gives them).
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>(val attrs: Map<String, Any?> = emptyMap())
