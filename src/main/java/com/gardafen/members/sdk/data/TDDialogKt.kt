/*
 * Finds a screen's dialog by exact name, returning the first match or null.
 */
@file:JvmName("TDDialogKt")
package com.gardafen.members.sdk.data

fun dialogByName(screen: Screen, name: String): TDDialog? {
    screen.dialogs.forEach {
        if(it.name == name) {
            return it
        }
    }
    return null
}

@JvmName("dialogNamed")
fun Screen.dialogByName(name: String): TDDialog? = dialogByName(this, name)
