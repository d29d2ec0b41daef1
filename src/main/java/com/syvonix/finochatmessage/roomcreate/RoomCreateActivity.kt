/*
 * Drives group creation through RoomCreateViewModel: the model is filled from the intent, and the
 * screen closes if that fails. The members, a loading indicator and the encryption box are each
 * bound to a model LiveData. Creation runs in stages. The done button sets the options and calls
 * createRoom. A successful roomAdded hands the check boxes' choices to applyRoomSettings.
 * topicUpdated then finishes with the created room's id. A failed roomAdded or an empty
 * errorMessage only toasts, so the user can try again. The contacts picker opens at start or from
 * a button, and its result goes to setMembersFromResult.
 */
package com.syvonix.finochatmessage.roomcreate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.roomcreate.model.RoomCreateOptions

/**
 * Creating a group with RoomCreateViewModel. Extras: userId, members (the creator among them),
 * roomId (the room it is made from, optional), isGroup, pick (open the contacts picker first).
 * Done: result extra ROOM_ID (a friend's existing direct room for one friend); the room opens
 * when no screen waits for the result.
 */
class RoomCreateActivity : BaseActivity() {
    /**
     * Set first thing in onCreate; every observer and listener below relies on it.
     */
    private lateinit var model: RoomCreateViewModel
    /**
     * Kept as a field because the roomAdded observer reads its state and visibility after creation
     * succeeds.
     */
    private lateinit var encryption: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory can build a model that needs the Application, and ViewModelProvider returns
        // the same instance when the activity is recreated.
        model = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(RoomCreateViewModel::class.java)
        // A false result closes the screen before any layout or observer is set up.
        if (!model.initFromIntent(intent)) {
            finish()
            return
        }
        setContentView(R.layout.activity_room_create)
        setTitle(R.string.room_create_title)
        val members = findViewById<TextView>(R.id.room_create_members)
        val loading = findViewById<View>(R.id.room_create_loading)
        val secret = findViewById<CheckBox>(R.id.room_create_secret)
        encryption = findViewById(R.id.room_create_encryption)
        // Only visibility depends on the model; the box's checked state is still read when done is
        // tapped.
        secret.visibility = if (model.isSecurityChatOff()) View.GONE else View.VISIBLE
        // Shows each member id as its display name, joined with "、": ids for A and B appear as
        // "A、B".
        model.members.observe(this) { ids -> members.text = ids.joinToString("、") { RemarkManager.globalDisplayName(it) } }
        model.loading.observe(this) { loading.visibility = if (it) View.VISIBLE else View.GONE }
        model.encryptEnabled.observe(this) { encryption.visibility = if (it) View.VISIBLE else View.GONE }
        // A friend's direct room comes back through errorMessage: that room is the result.
        model.errorMessage.observe(this) { roomId -> if (roomId.isNullOrEmpty()) failed() else done(roomId) }
        model.roomAdded.observe(this) { added ->
            if (!added) {
                failed()
                return@observe
            }
            // Arguments follow applyRoomSettings' order. Encryption is requested only if its box
            // is both checked and visible, so a check left on a hidden box is ignored.
            model.applyRoomSettings(check(R.id.room_create_invite_only), check(R.id.room_create_restrict_events),
                check(R.id.room_create_history), encryption.isChecked && encryption.visibility == View.VISIBLE)
        }
        // The emitted value is not used; nothing happens if the model has no created room.
        model.topicUpdated.observe(this) { model.createdRoom?.let { done(it.roomId) } }
        // The whitelist check runs only when the license enables end-to-end encryption; otherwise
        // encryptEnabled keeps whatever the model starts with.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isE2EEncryption) model.checkE2eWhiteList()

        findViewById<View>(R.id.room_create_pick).setOnClickListener { pick() }
        findViewById<View>(R.id.room_create_done).setOnClickListener {
            // Options are set again before each createRoom call: kind 1 plus the secret box's
            // state.
            model.roomOptions = RoomCreateOptions(1, secret.isChecked)
            val name = findViewById<EditText>(R.id.room_create_name).text.toString().trim()
            // A blank name is passed as null.
            model.createRoom(this, name.ifEmpty { null }, intent.getBooleanExtra("isGroup", false))
        }
        // The savedInstanceState check opens the picker only on first creation, not again when the
        // activity is recreated.
        if (savedInstanceState == null && intent.getBooleanExtra("pick", false)) pick()
    }

    /**
     * Reads one option check box by its view id.
     */
    private fun check(id: Int) = findViewById<CheckBox>(id).isChecked

    /** The contacts picker, with the members chosen so far (the creator can't be picked). */
    private fun pick() {
        // Removes the creator from the preselection, so members [me, a, b] with userId me gives
        // [a, b].
        val chosen = ArrayList(model.members.value.orEmpty().filter { it != model.userId })
        // PICK is the request code that onActivityResult matches.
        ARouter.getInstance().navigation(SelectorService::class.java)
            .selectForResult(this, chosen, arrayListOf(), PICK, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancels and other request codes leave the members unchanged.
        if (requestCode == PICK && resultCode == Activity.RESULT_OK) model.setMembersFromResult(data)
    }

    private fun failed() = Toast.makeText(this, R.string.room_create_failed, Toast.LENGTH_SHORT).show()

    private fun done(roomId: String) {
        // The result is set before finishing, so a caller waiting for a result receives ROOM_ID.
        setResult(Activity.RESULT_OK, Intent().putExtra("ROOM_ID", roomId))
        // callingActivity is null when the screen was not started for a result; only then is the
        // room opened through the router.
        if (callingActivity == null) {
            ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(this)
        }
        finish()
    }

    companion object {
        /**
         * Request code for the contacts picker.
         */
        private const val PICK = 1

        /** The screen's intent: members start with the creator; roomId may be null. */
        fun intent(context: Context, userId: String, members: List<String>, roomId: String?, isGroup: Boolean, pick: Boolean): Intent =
            Intent(context, RoomCreateActivity::class.java)
                .putExtra("userId", userId)
                .putStringArrayListExtra("members", ArrayList(members))
                .putExtra("roomId", roomId)
                .putExtra("isGroup", isGroup)
                .putExtra("pick", pick)
    }
}
