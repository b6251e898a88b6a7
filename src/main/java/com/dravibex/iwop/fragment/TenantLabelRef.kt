/*
 * A property reference bound to one NewMainFragment that reads and writes its mTvTenant label
 * through casts on the receiver. It reports that property's name, declaring class and JVM getter
 * signature to Kotlin reflection.
 */
package com.dravibex.iwop.fragment

import android.widget.TextView

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

@Suppress("ReplaceGetOrSet", "SameParameterValue", "NestedLambdaShadowedImplicitParameter")
class TenantLabelRef constructor(fragment: NewMainFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as NewMainFragment).mTvTenant
    }

    /**
     * A non-TextView value, or null, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as NewMainFragment).mTvTenant = value as TextView
    }

    override val name: String
        get() = "mTvTenant"

    override fun getOwner(): KDeclarationContainer {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NewMainFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMTvTenant()Landroid/widget/TextView;"
    }
}
