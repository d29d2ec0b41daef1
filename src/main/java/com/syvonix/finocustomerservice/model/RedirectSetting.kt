package com.syvonix.finocustomerservice.model

/** Where an intention notice leads; nothing reads its fields yet. */
class RedirectSetting
