/*
 * Turns text into pinyin through one shared instance from getInstance(). Each character is looked
 * up with pinyin4j using a format set to lower case without tones.
 */
package com.syvonix.finochat.components.text

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/** Spells Chinese characters in pinyin (lower case, no tones); other characters stay as they are. */
class CharacterParser private constructor() {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    fun getSpelling(text: String): String {
        val spelling = StringBuilder()
        for (c in text) {
            val readings = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // Only the first reading is kept. A character with no reading (a null or empty array),
            // such as a Latin letter or digit, is copied unchanged, so "张a" gives "zhanga".
            spelling.append(if (readings.isNullOrEmpty()) c.toString() else readings[0])
        }
        return spelling.toString()
    }

    companion object {
        private val instance = CharacterParser()

        @JvmStatic
        fun getInstance() = instance
    }
}
