/*
 * Shows a room's QR code. The room is looked up from the "roomId" extra in the current session,
 * and the screen closes if it can't be found. Otherwise it shows the room's display name above a
 * 480 by 480 pixel code. content() decides the encoded text and is open, so a subclass can reuse
 * the whole screen with different text. qrBitmap turns that text into black and white pixels using
 * ZXing.
 */
package com.syvonix.finochatmessage.detail.view

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getRoomType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R

/** A room's QR code (extra "roomId"): scanned in the app, it leads into the room. */
open class RoomQRCodeActivity : BaseActivity() {

    /** What the code holds. */
    protected open fun content(roomId: String): String =
        Uri.Builder().scheme("finochat").authority("room").appendQueryParameter("roomId", roomId).build().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val roomId = intent.getStringExtra("roomId")
        // This is null when there is no session, no data handler, or no room with that id.
        val room = session?.dataHandler?.getRoom(roomId)
        if (room == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_room_qrcode)
        title = "${room.getRoomType()}二维码"
        findViewById<TextView>(R.id.room_qrcode_name).text = RoomUtils.getRoomDisplayName(this, session, room)
        // The id comes from the resolved room, not straight from the extra.
        val code = content(room.roomId)
        findViewById<ImageView>(R.id.room_qrcode_image).apply {
            setImageBitmap(qrBitmap(code, 480))
            // The encoded text also serves as the image's accessibility description.
            contentDescription = code
        }
    }

    private fun qrBitmap(text: String, size: Int): Bitmap {
        // Produces a size by size BitMatrix, where set bits are the dark modules.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Fills the pixels row by row: index i maps to x = i % size and y = i / size. With size
        // 480, index 481 is x 1, y 1.
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        // Copies the colour array into an ARGB_8888 bitmap of the same dimensions.
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
