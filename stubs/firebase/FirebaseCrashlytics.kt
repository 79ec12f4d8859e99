/*
 * Stand-in for Firebase Crashlytics, which is not served: the app only takes its instance, and
 * nothing is reported.
 */
package com.google.firebase.crashlytics

/**
 * Unlike Firebase's class, this stub offers nothing to record or log.
 */
class FirebaseCrashlytics private constructor() {
    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
