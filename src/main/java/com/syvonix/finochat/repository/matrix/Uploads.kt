package com.syvonix.finochat.repository.matrix

import android.content.Context
import android.net.Uri
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.listeners.IMXMediaUploadListener

/**
 * Uploads the picture at uri to the chat server's content repository under name: done gets its
 * mxc:// address and mime type, failed the server's message.
 */
fun Context.uploadPicture(uri: Uri, name: String, done: (url: String?, mime: String) -> Unit, failed: (String?) -> Unit) {
    val input = contentResolver.openInputStream(uri) ?: return
    val mime = contentResolver.getType(uri) ?: "image/jpeg"
    ServiceFactory.getInstance().sessionManager.mediaCache.uploadContent(input, name, mime, uri.toString(), object : IMXMediaUploadListener {
        override fun onUploadComplete(uploadId: String?, contentUri: String?) {
            input.close()
            done(contentUri, mime)
        }

        override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
            input.close()
            failed(serverErrorMessage)
        }
    })
}
