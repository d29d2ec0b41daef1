/*
 * Fills the "me" tab from the current session: the avatar loaded by user id, the display name and
 * user id, and two rows that start the staff profile and settings screens.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.mine.StaffProfileActivity
import org.jetbrains.anko.startActivity

/**
 * The "me" tab: who is signed in, and the way to the staff's card and to the settings.
 */
class MineFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fc_fragment_mine, container, false)
        // Needs a signed-in session, because the !! throws while there is none; this tab must only
        // be created after sign-in.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        ImageLoaders.userAvatarLoader().loadByUserId(requireContext(), session.myUserId, view.findViewById<ImageView>(R.id.mine_avatar))
        view.findViewById<TextView>(R.id.mine_name).text = session.myUser.displayname
        view.findViewById<TextView>(R.id.mine_id).text = session.myUserId
        // Both rows start their screens from the fragment's context, with no extras.
        view.findViewById<View>(R.id.mine_staff_profile).setOnClickListener { requireContext().startActivity<StaffProfileActivity>() }
        view.findViewById<View>(R.id.mine_setting).setOnClickListener { requireContext().startActivity<SettingActivity>() }
        return view
    }
}
