/*
 * Counts the UTF-8 bytes a range of UTF-16 chars needs, one char or surrogate pair at a time,
 * without encoding; "a€" followed by one emoji surrogate pair gives 1 + 3 + 4 = 8.
 */
package app.text

/**
 * 为UTF-8编码的字符串获取合适的ByteArray数据大小
 *
 * ## Usage
 * 通常情况下，如果不需要进行子字符串的大小获取，则可以直接`string.utf8Size()`
 * @param beginIndex 子字符串开始位置
 * @param endIndex 子字符串结束位置
 * @return 符合条件的UTF-8编码字符串相对应的字节数组大小
 */
internal fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = this.length): Long {
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var result = 0L
    var i = beginIndex
    while (i < endIndex) {
        val c = this[i]
        when {
            c.code < 0x80 -> {
                result++
            }

            c.code < 0x800 -> {
                result += 2
            }

            // Chars up to 0xFFFF that are not surrogates take three bytes.
            c.code !in 0xd800..0xdfff -> {
                result += 3
            }

            else -> {
                // A high surrogate at endIndex - 1 sees char 0 here, so a pair cut by the range
                // end counts as unpaired.
                val low = i.let {
                    if (it + 1 < endIndex) {
                        this[it + 1]
                    } else {
                        0.toChar()
                    }
                }
                // A lone low surrogate or a high one without a following low counts one byte; a
                // valid pair is one code point of four bytes and consumes both chars.
                if (c.code > 0xdbff || low.code !in 0xdc00..0xdfff) {
                    result++
                    i++
                    continue
                } else {
                    result += 4
                    i += 2
                    continue
                }
            }
        }
        i++
    }
    return result
}
