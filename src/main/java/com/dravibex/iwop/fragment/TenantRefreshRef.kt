/*
 * Bound to one NewMainFragment, this reference gets and sets its mRefresh layout through casts on
 * the receiver. It gives the property's name, owner class and getter signature for Kotlin
 * reflection.
 */
package com.dravibex.iwop.fragment

import android.support.v4.widget.SwipeRefreshLayout

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

@Suppress("ReplaceGetOrSet", "SameParameterValue", "NestedLambdaShadowedImplicitParameter")
class TenantRefreshRef constructor(fragment: NewMainFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as NewMainFragment).mRefresh
    }

    /**
     * Storing null or anything other than a SwipeRefreshLayout throws at this cast.
     */
    override fun set(value: Any?) {
        (receiver as NewMainFragment).mRefresh = value as SwipeRefreshLayout
    }

    override val name: String
        get() = "mRefresh"

    override fun getOwner(): KDeclarationContainer {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NewMainFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMRefresh()Landroid/support/v4/widget/SwipeRefreshLayout;"
    }
}
