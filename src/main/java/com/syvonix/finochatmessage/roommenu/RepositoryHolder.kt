/*
 * Keeps one AudioReadRepository for the whole process, built on first use from the session
 * manager's application context.
 */
package com.syvonix.finochatmessage.roommenu

import com.syvonix.finochat.services.ServiceFactory

/** The room screens' shared repositories. */
object RepositoryHolder {
    val audioReadRepository: AudioReadRepository by lazy {
        AudioReadRepository(ServiceFactory.getInstance().sessionManager.applicationContext)
    }
}
