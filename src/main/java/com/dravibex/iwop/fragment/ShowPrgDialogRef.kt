/*
 * Gives reflective get and set access to the mDialog field of one bound NewMainFragment, and
 * reports the property's name, owning class and getter signature.
 */
package com.dravibex.iwop.fragment

import com.dravibex.iwop.widget.ProgressDialog

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

@Suppress("ReplaceGetOrSet", "SameParameterValue", "PropertyName", "NestedLambdaShadowedImplicitParameter")
class ShowPrgDialogRef constructor(fragment: NewMainFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as NewMainFragment).mDialog
    }

    /**
     * A null value or one of another type fails this cast with an exception instead of being
     * stored.
     */
    override fun set(value: Any?) {
        (receiver as NewMainFragment).mDialog = value as ProgressDialog
    }

    override val name: String
        get() = "mDialog"

    override fun getOwner(): KDeclarationContainer {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NewMainFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMDialog()Lcom/dravibex/iwop/widget/ProgressDialog;"
    }
}
