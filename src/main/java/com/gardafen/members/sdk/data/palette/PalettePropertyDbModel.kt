/*
 * ActiveAndroid table row storing one palette property as a key/value pair linked to its palette
 * through paletteId; the empty constructor lets the ORM build rows, the three-argument one fills
 * all columns.
 */
package com.gardafen.members.sdk.data.palette

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "palette_property")
class PalettePropertyDbModel() : Model() {

    @Column(name = "key") var key: String = ""
    @Column(name = "value") var value: String = ""
    @Column(name = "palette_id") var paletteId: String = ""

    constructor(key: String, value: String, paletteId: String) : this() {
        this.key = key
        this.value = value
        this.paletteId = paletteId
    }

}
