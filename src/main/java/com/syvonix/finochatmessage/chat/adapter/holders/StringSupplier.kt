/*
 * Supplies the fixed text of the link that re-requests decryption keys.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

internal class StringSupplier : () -> String {
        override fun invoke(): String {
            return "重新请求密钥"
        }

        companion object {
            val instance = StringSupplier()
        }

}
