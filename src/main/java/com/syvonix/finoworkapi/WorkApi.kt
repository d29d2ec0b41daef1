package com.syvonix.finoworkapi

import com.alibaba.android.arouter.facade.template.IProvider

/** The work module's service, found through the router. */
interface WorkApi : IProvider
