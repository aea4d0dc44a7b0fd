package com.mivomex

import com.google.firebase.messaging.RemoteMessage

/** A push as Crisp sends it through FCM. */
fun crispPush(websiteId: String?): RemoteMessage = RemoteMessage.Builder("crisp@fcm.googleapis.com")
    .addData("sender", "crisp")
    .addData("title", "Crisp")
    .addData("body", "New message")
    .apply { if (websiteId != null) addData("website_id", websiteId) }
    .build()
