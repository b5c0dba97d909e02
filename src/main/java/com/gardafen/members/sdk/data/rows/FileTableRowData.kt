/*
 * Exposes a Base64File as a table row, handing TableRowData its filename, an empty string, its raw
 * data and the controller.
 */
package com.gardafen.members.sdk.data.rows

import app.screens2.BaseScreen
import com.gardafen.members.sdk.data.Base64File

class FileTableRowData(val file: Base64File, controller: BaseScreen) : TableRowData(file.filename, "", file.rawData, controller)
