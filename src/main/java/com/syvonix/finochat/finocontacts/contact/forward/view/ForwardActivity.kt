/*
 * Screen for choosing where to send a forward payload that arrives in its intent. It lists fixed
 * function rows (new room, contacts, group chats, tag groups, and optionally external), then a
 * header and the favourite rooms loaded off the main thread. Each row opens a picker under its own
 * request code. onActivityResult sends successful picker results to handlers, which write the
 * picked targets into the payload and pass it to ChatPresenter.forward. Results from screens that
 * did the forwarding themselves just finish this screen. The callback given to start lives in the
 * companion and fires once, when the screen finishes.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.model.DividerItem
import com.syvonix.finochat.finocontacts.contact.forward.model.FunctionItem
import com.syvonix.finochat.finocontacts.contact.forward.model.HeaderItem
import com.syvonix.finochat.finocontacts.contact.forward.model.ItemModel
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity
import com.syvonix.finochat.finocontactsapi.ForwardCallback
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelector
import com.syvonix.finochat.services.ServiceFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.finocontacts_activity_forward.*
import org.matrix.androidsdk.data.RoomSummary
import org.matrix.androidsdk.util.JsonUtils

@SuppressLint("CheckResult")
class ForwardActivity : BaseActivity() {
    /**
     * Set in setupRoomList, which onCreate calls before setupItems adds rows to it; swapping those
     * two calls would throw on the uninitialised property.
     */
    private lateinit var recentAdapter: BaseAdapter<Any>
    /**
     * Passed to the pickers as their selection lists, and used as the target list when a result
     * intent lacks the list extra.
     */
    private val selectedChats = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward)

        initToolBar(toolbar)

        searcher.setOnClickListener {
            // The payload is read again on each tap and handed to the search screen; that screen's
            // successful return finishes this one.
            val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
            ForwardSearcherActivity.start(this, REQUEST_CODE_FORWARD_TO_SEARCHER, model)
        }

        // Order matters: setupRoomList creates recentAdapter, which setupItems then fills.
        setupRoomList()
        setupItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when the screen is done (it fired on every destroy, a rotation too), and cleared
        // afterwards, so it fires at most once per start call.
        if (isFinishing) {
            forwardCallback?.onSuccess()
            forwardCallback = null
        }
    }

    /**
     * Builds the function rows in display order and lets applyExternalOption either append the
     * external row or strip the last divider. It then adds the rows to the adapter; favourite
     * rooms are appended later, after a header, once they have loaded.
     */
    private fun setupItems() {
        val context = this
        val items = mutableListOf<ItemModel>().apply {
            // The first row is followed by a separate DividerItem row, which splits it from the
            // rows below.
            add(
                FunctionItem(
                    R.string.fc_forward_to_new_room,
                    false,
                    View.OnClickListener {
                        // The selector service is looked up through ARouter; a successful result
                        // returns as REQUEST_CODE_FORWARD_TO_ROOM and goes to handleRoomCreated.
                        ARouter.getInstance()
                            .navigation(SelectorService::class.java)
                            .selectForResult(
                                context,
                                selectedChats,
                                selectedChats,
                                REQUEST_CODE_FORWARD_TO_ROOM,
                                true,
                                false
                            )
                    }
                )
            )

            add(DividerItem())

            add(
                FunctionItem(
                    R.string.fc_forward_to_contacts,
                    true,
                    View.OnClickListener {
                        // Same selector with a different request code, so its result goes to
                        // handleContactsResult and the payload is sent to the picked users.
                        ARouter.getInstance()
                            .navigation(SelectorService::class.java)
                            .selectForResult(
                                context,
                                selectedChats,
                                selectedChats,
                                REQUEST_CODE_FORWARD_TO_CONTACTS,
                                false
                            )
                    }
                )
            )

            add(
                FunctionItem(
                    R.string.fc_forward_to_group,
                    true,
                    View.OnClickListener {
                        // Picker limited to group chats, with search on; its result goes to
                        // handleGroupResult.
                        ChatSelector.from(context)
                            .userId(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                            .defaultSelectedChats(selectedChats)
                            .allowSearch(true)
                            .title("选择群聊")
                            .onlyGroupChats(true)
                            .build()
                            .startForResult(REQUEST_CODE_FORWARD_TO_ROOM_GROUP)
                    }
                )
            )

            add(
                FunctionItem(
                    R.string.finocontacts_tags_group_forward,
                    true,
                    View.OnClickListener {
                        // Opens the tag types of type TAG_TYPE_GROUP; handleTagsResult turns the
                        // returned tag users into contacts.
                        TagsTypesActivity.start(
                            context,
                            TAG_TYPE_GROUP,
                            REQUEST_CODE_FORWARD_TO_TAGS_GROUP,
                            false
                        )
                    }
                )
            )

            // Must run last: when no external row is added, DividerRemover clears the divider of
            // the tag-group row, which is then the final row.
            applyExternalOption(this)
        }
        recentAdapter.addList(items)

        // Loads favourites on an I/O thread and appends the header and rooms on the main thread,
        // tied to the activity lifecycle. An empty result still adds the header, and an error is
        // only logged, leaving the function rows in place.
        Observable.fromCallable(FavouriteRoomsCallable)
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<RoomSummary>> { rooms ->
                recentAdapter.add(HeaderItem())
                recentAdapter.addList(rooms)
            }, ErrorLogger)
    }

    /**
     * Anything but RESULT_OK is ignored. Picker results go to handlers that forward the payload.
     * Results from screens that forwarded on their own finish this screen, and onDestroy then
     * fires the stored callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            REQUEST_CODE_FORWARD_TO_CONTACTS -> handleContactsResult(data)
            REQUEST_CODE_FORWARD_TO_ROOM -> handleRoomCreated(data)
            REQUEST_CODE_FORWARD_TO_ROOM_GROUP -> handleGroupResult(data)
            REQUEST_CODE_FORWARD_TO_TAGS_GROUP -> handleTagsResult(data)

            REQUEST_CODE_FORWARD_MULTIPLE,
            REQUEST_CODE_FORWARD_TO_EXTERNAL,
            REQUEST_CODE_FORWARD_TO_SEARCHER,
            REQUEST_CODE_FORWARD_CREATE_ROOM -> finish()
        }
    }

    /**
     * Writes the picked user IDs into the intent's payload as contacts and calls
     * ChatPresenter.forward with 1 as the first argument. A null result intent shows a toast and
     * sends nothing.
     */
    private fun handleContactsResult(data: Intent?) {
        if (data == null) {
            Toast
                .makeText(this, "没有已选择联系人，发送失败", Toast.LENGTH_SHORT)
                .show()
            return
        }
        // When the result lacks the list extra, the current selectedChats list is used instead.
        val picked = data.getStringArrayListExtra(EXTRA_RESULT_LIST) ?: selectedChats

        val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
        model.apply {
            contacts = picked
        }

        ChatPresenter.forward(
            1,
            supportFragmentManager,
            model,
            null
        )
    }

    /**
     * Hands the picked IDs and the payload to ForwardCreatingActivity; roomIds is null when the
     * extra is missing. Its success returns as REQUEST_CODE_FORWARD_CREATE_ROOM and finishes this
     * screen.
     */
    private fun handleRoomCreated(data: Intent?) {
        val roomIds = data?.getStringArrayListExtra(EXTRA_RESULT_LIST)
        val model = intent?.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
        ForwardCreatingActivity.acceptRoomId(
            this,
            model!!,
            roomIds,
            REQUEST_CODE_FORWARD_CREATE_ROOM
        )
    }

    /**
     * Same as handleContactsResult, except the picked IDs become the payload's rooms instead of
     * its contacts.
     */
    private fun handleGroupResult(data: Intent?) {
        if (data == null) {
            Toast
                .makeText(this, "没有已选择群聊，发送失败", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val picked = data.getStringArrayListExtra(EXTRA_RESULT_LIST) ?: selectedChats

        val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
        model.apply {
            rooms = picked
        }

        ChatPresenter.forward(
            1,
            supportFragmentManager,
            model,
            null
        )
    }

    /**
     * A missing result or extra ends here without a message. Each tag user maps to its toFcid, and
     * nulls and empty strings are dropped; for example, users whose IDs are "a", null and "" give
     * the single contact "a".
     */
    private fun handleTagsResult(data: Intent?) {
        val users = data?.getParcelableArrayListExtra<TagUser>(EXTRA_TAGS_FOR_RESULT) ?: return
        val contacts = users.asSequence()
            .mapNotNull(TagUserFcidMapper)
            .filter(NonEmptyFilter)
            .toMutableList() as ArrayList<String>

        val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
        model.apply {
            // The explicit this is needed because the local contacts shadows the payload's
            // property inside apply.
            this.contacts = contacts
        }

        ChatPresenter.forward(
            1,
            supportFragmentManager,
            model
        )
    }

    /**
     * Adds the "forward to external" option when sharing outside is enabled and the payload
     * supports it; otherwise the last item loses its divider.
     */
    private fun applyExternalOption(items: MutableList<ItemModel>) {
        val removeDivider = DividerRemover(items)
        // When sharing outside is off, no external row is added and the tag-group row, now last,
        // loses its divider.
        if (ServiceFactory.getInstance().options.appConfig.share.shareToOutside.not()) {
            return removeDivider()
        }

        val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
        val addExternalOption = ExternalOptionAdder(this, items, model)

        // A ForwardContent holds the message as a JSON string, and its message type decides
        // whether the external row is offered.
        if (model is ForwardContent) {
            // If parsing yields null, or several messages (an array), this returns early and the
            // last row keeps its divider.
            val content = gson.fromJson(model.content, JsonElement::class.java) as? JsonObject ?: return
            // Accepts either a whole event whose body sits under content, or the bare body itself;
            // both reach the same type check.
            val contentJson = if (content.has("content")) {
                content.getAsJsonObject("content")
            } else {
                content
            }
            // With no message type, this returns early and the last divider stays.
            val msgType = JsonUtils.getMessageMsgType(contentJson) ?: return
            val enableTypes = listOf("m.text", "m.alert", "m.emote", "m.url", "m.image", "m.video", "m.file")
            // Only these text, media and file types get the external row; any other type, such as
            // m.location, takes the else branch and strips the divider.
            if (msgType in enableTypes) {
                addExternalOption()
            } else {
                return removeDivider()
            }
        } else if (model is ForwardText) {
            // A text payload always gets the external row.
            return addExternalOption()
        } else {
            // Any other payload type gets no external row, and the last divider is cleared.
            return removeDivider()
        }
    }

    /**
     * Registers one row type per item class, each picked by its filter: DividerItem, HeaderItem,
     * FunctionItem and RoomSummary. Function rows and room rows also get a holder factory and a
     * click binder.
     */
    private fun setupRoomList() {
        val adapter = BaseAdapter<Any>()

        with(adapter) {
            item(
                R.layout.finocontacts_item_forward_func_divider,
                DividerBinder,
                filter = DividerFilter
            )

            item(
                R.layout.finocontacts_item_forward_room_list_header,
                HeaderBinder,
                filter = HeaderFilter
            )

            item(
                R.layout.finocontacts_item_forward_func_text,
                FunctionHolderFactory,
                FunctionBinder,
                clickBinder = FunctionClickBinder,
                filter = FunctionFilter
            )

            item(
                R.layout.finocontacts_item_recent_conversation,
                RecentRoomHolderFactory,
                RoomItemBinder,
                clickBinder = { data, _ ->
                    val summary = data as RoomSummary

                    val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
                    model.apply {
                        // The room ID goes into the payload read from the intent, and
                        // ChatPresenter.forward then sends it with 0 as the first argument.
                        room = summary.roomId
                    }

                    ChatPresenter.forward(
                        0,
                        supportFragmentManager,
                        model,
                        null
                    )
                },
                filter = RoomSummaryFilter
            )
        }
        roomList.adapter = adapter
        recentAdapter = adapter

        roomList.setWillNotDraw(false)
        roomList.layoutManager = LinearLayoutManager(this)
        roomList.adapter = recentAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        // Reuses the shared complete menu with its item retitled for multi-select.
        menu.findItem(R.id.complete).title = getString(R.string.multi_select)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens multi-select forwarding; its success returns as REQUEST_CODE_FORWARD_MULTIPLE and
        // finishes this screen.
        if (item.itemId == R.id.complete) {
            invalidateOptionsMenu()
            val model = intent.getParcelableExtra<BaseForwardModel>(EXTRA_KEY_BASE_MODEL)
            ForwardMultipleActivity.start(this, model, REQUEST_CODE_FORWARD_MULTIPLE)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_KEY_BASE_MODEL = "FORWARD_KEY_BASE_MODEL"
        private const val EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST"
        private const val EXTRA_TAGS_FOR_RESULT = "EXTRA_TAGS_FOR_RESULT"

        private const val TAG_TYPE_GROUP = 2

        /**
         * onActivityResult tells results apart by these codes, so every code must stay distinct.
         */
        private const val REQUEST_CODE_FORWARD_TO_CONTACTS = 256
        private const val REQUEST_CODE_FORWARD_TO_ROOM_GROUP = 257
        private const val REQUEST_CODE_FORWARD_TO_TAGS_GROUP = 258
        private const val REQUEST_CODE_FORWARD_TO_ROOM = 259
        private const val REQUEST_CODE_FORWARD_MULTIPLE = 768
        private const val REQUEST_CODE_FORWARD_TO_SEARCHER = 1024
        private const val REQUEST_CODE_FORWARD_CREATE_ROOM = 1280
        /**
         * Internal because ExternalOptionAdder starts the external screen with this code.
         */
        internal const val REQUEST_CODE_FORWARD_TO_EXTERNAL = 1536

        /**
         * Static, so a later start call replaces a callback that has not fired yet; onDestroy
         * fires it and clears it once the screen finishes.
         */
        private var forwardCallback: ForwardCallback? = null

        /**
         * A null context does nothing and leaves any earlier callback in place. A non-activity
         * context needs FLAG_ACTIVITY_NEW_TASK to start the screen.
         */
        fun start(
            context: Context?,
            model: BaseForwardModel,
            cb: ForwardCallback? = null
        ) {
            if (context == null) {
                return
            }
            forwardCallback = cb

            val intent = Intent(context, ForwardActivity::class.java)
            intent.putExtra(EXTRA_KEY_BASE_MODEL, model)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
