package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model

/** The tags of a list of this type were picked or unpicked: the other lists redraw. */
class OrdinaryTagsAdaptersChanged(val type: String)

/** The tags changed on the server: the lists load them again. */
class RefreshTagsManagerViews
